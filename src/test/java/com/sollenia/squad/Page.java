package com.sollenia.squad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app as its launcher starts it, and the web page's side of the bridge. */
final class Page {
  private static final String FROM_NATIVE = "window.Capacitor.fromNative(";
  final ActivityController<? extends Activity> controller;
  final MainActivity activity;
  final WebView webView;
  private int calls;

  Page() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    controller = Robolectric.buildActivity(launcher, launch).setup();
    activity = (MainActivity) controller.get();
    webView = activity.getBridge().getWebView();
  }

  /** Posts a call as the page does and waits for its answer. */
  JSONObject call(String pluginId, String methodName, JSONObject options) throws Exception {
    String callbackId = String.valueOf(++calls);
    ((Bridge) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(new JSONObject()
        .put("callbackId", callbackId).put("pluginId", pluginId).put("methodName", methodName)
        .put("options", options).toString());
    for (int wait = 0; wait < 1000; wait++) {
      JSONObject message = lastMessage();
      if (callbackId.equals(message.optString("callbackId"))) return message;
      Thread.sleep(10);
    }
    throw new AssertionError("No answer to " + methodName);
  }

  /** The last message that reached window.Capacitor.fromNative. */
  JSONObject lastMessage() throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    String script = shadowOf(webView).getLastEvaluatedJavascript();
    assertTrue(script, script.startsWith(FROM_NATIVE));
    return new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1));
  }
}
