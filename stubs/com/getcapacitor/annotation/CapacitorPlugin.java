/*
 * Stand-in for Capacitor's plugin annotation: names the plugin that the page calls by pluginId.
 */
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
  String name();
}
