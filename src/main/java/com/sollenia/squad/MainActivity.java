/*
 * Sets up the Capacitor host activity. It registers the two custom plugins, draws edge to edge
 * with one dark background behind the system bars, and pads the content root by the bar and cutout
 * insets. The back button goes to the web page first, and the default back behavior runs only when
 * the page does not claim the press.
 */
package com.sollenia.squad;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Plugins are registered before super.onCreate, which builds the bridge, so that
		// JavaScript can reach them.
		registerPlugin(SquadPushLifecyclePlugin.class);
		registerPlugin(SquadAppUpdatePlugin.class);
		super.onCreate(savedInstanceState);
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		View contentRoot = findViewById(android.R.id.content);
		int nativeBackground = Color.parseColor("#11151c");
		getWindow().getDecorView().setBackgroundColor(nativeBackground);
		contentRoot.setBackgroundColor(nativeBackground);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		ViewCompat.setOnApplyWindowInsetsListener(contentRoot, (view, insets) -> {
			int required = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
			Insets safe = insets.getInsets(required);
			view.setPadding(safe.left, safe.top, safe.right, safe.bottom);
			// Consumes the bar and cutout insets that were applied as padding, so child views do
			// not pad for them a second time.
			return new WindowInsetsCompat.Builder(insets).setInsets(required, Insets.NONE).build();
		});
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				getBridge().getWebView().evaluateJavascript(
					"Boolean(window.squadHandleAndroidBack && window.squadHandleAndroidBack())",
					result -> {
						// The Boolean() wrapper makes the JSON result exactly true or false, so a
						// missing or falsy handler falls through to default back handling.
						if ("true".equals(result)) return;
						// The callback is disabled before re-dispatching so the press reaches the
						// next handler instead of looping back here, then re-enabled for the next
						// press.
						setEnabled(false);
						getOnBackPressedDispatcher().onBackPressed();
						setEnabled(true);
					}
				);
			}
		});
		// Forces a first inset pass so the padding is applied without waiting for a layout change.
		ViewCompat.requestApplyInsets(contentRoot);
	}
}
