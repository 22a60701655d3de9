/*
 * Stand-in for Capacitor's bridge: a WebView with JavaScript on, shown as the activity's content,
 * and one instance of each registered plugin. The page posts calls to the JavaScript interface
 * "androidBridge"; answers and events go back through window.Capacitor.fromNative on the UI thread.
 */
package com.getcapacitor;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Bridge {
  final Activity activity;
  final Map<String, Plugin> plugins = new HashMap<>();
  private final WebView webView;

  Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) {
    this.activity = activity;
    webView = new WebView(activity);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(this, "androidBridge");
    activity.setContentView(webView);
    try {
      for (Class<? extends Plugin> pluginClass : pluginClasses) {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.bridge = this;
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public WebView getWebView() {
    return webView;
  }

  /**
   * Takes {"callbackId","pluginId","methodName","options"} and calls that @PluginMethod method.
   */
  @JavascriptInterface
  public void postMessage(String json) throws Exception {
    JSObject message = new JSObject(json);
    Plugin plugin = plugins.get(message.getString("pluginId"));
    Method method = plugin.getClass().getMethod(message.getString("methodName"), PluginCall.class);
    if (!method.isAnnotationPresent(PluginMethod.class)) {
      throw new IllegalArgumentException("Not a plugin method: " + method.getName());
    }
    method.invoke(plugin, new PluginCall(this, message));
  }

  void send(JSONObject message) {
    activity.runOnUiThread(() -> webView.evaluateJavascript("window.Capacitor.fromNative(" + message + ")", null));
  }
}
