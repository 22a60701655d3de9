/*
 * Stand-in for Capacitor's host activity: collects the plugin classes registered before onCreate,
 * builds the Bridge over them, and tells each plugin when the activity resumes.
 */
package com.getcapacitor;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends ComponentActivity {
  private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
  private Bridge bridge;

  public void registerPlugin(Class<? extends Plugin> pluginClass) {
    pluginClasses.add(pluginClass);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bridge = new Bridge(this, pluginClasses);
  }

  public Bridge getBridge() {
    return bridge;
  }

  @Override
  protected void onResume() {
    super.onResume();
    for (Plugin plugin : bridge.plugins.values()) {
      plugin.handleOnResume();
    }
  }
}
