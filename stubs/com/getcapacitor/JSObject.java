/*
 * Stand-in for Capacitor's JSON object that plugins fill and the bridge sends to the page.
 */
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
  public JSObject() {
  }

  public JSObject(String json) throws JSONException {
    super(json);
  }
}
