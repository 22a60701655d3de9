/*
 * Stand-in for Capacitor's call from the page: reads the call's options and sends its one answer,
 * {"callbackId","pluginId","methodName","success"} with "data" or "error", back through the bridge.
 */
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginCall {
  private final Bridge bridge;
  private final JSObject message;

  PluginCall(Bridge bridge, JSObject message) {
    this.bridge = bridge;
    this.message = message;
  }

  public String getString(String key) {
    return message.optJSONObject("options").optString(key, null);
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    answer(true, "data", data);
  }

  public void reject(String text, String code, Exception error) {
    try {
      JSObject details = new JSObject();
      details.put("message", text);
      details.put("code", code);
      answer(false, "error", details);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private void answer(boolean success, String key, JSONObject value) {
    try {
      JSObject reply = new JSObject();
      for (String name : new String[] {"callbackId", "pluginId", "methodName"}) {
        reply.put(name, message.get(name));
      }
      reply.put("success", success);
      reply.put(key, value);
      bridge.send(reply);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
