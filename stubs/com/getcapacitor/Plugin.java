/*
 * Stand-in for Capacitor's plugin base class: reaches the host activity through the bridge and
 * sends events to the page's listeners.
 */
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONException;

public class Plugin {
  Bridge bridge;

  public Context getContext() {
    return bridge.activity;
  }

  public Activity getActivity() {
    return bridge.activity;
  }

  protected void notifyListeners(String eventName, JSObject data) {
    try {
      JSObject event = new JSObject();
      event.put("pluginId", getClass().getAnnotation(CapacitorPlugin.class).name());
      event.put("eventName", eventName);
      event.put("data", data);
      bridge.send(event);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  protected void handleOnResume() {
  }
}
