/*
 * Lets JavaScript reset push messaging. Turning off auto-init stops a new token from being created
 * automatically; the current token is then deleted. The call resolves or rejects from the
 * deletion's completion result. Synchronous failures, such as getting the instance, reject with
 * the same message and code.
 */
package com.sollenia.squad;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.messaging.FirebaseMessaging;

@CapacitorPlugin(name = "SquadPushLifecycle")
public class SquadPushLifecyclePlugin extends Plugin {
  @PluginMethod
  public void resetToken(PluginCall call) {
    try {
      FirebaseMessaging messaging = FirebaseMessaging.getInstance();
      messaging.setAutoInitEnabled(false);
      messaging.deleteToken().addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          call.resolve();
        } else {
          call.reject(
            "La réinitialisation des notifications n’a pas pu être confirmée.",
            "SQUAD_PUSH_RESET_FAILED",
            task.getException()
          );
        }
      });
    } catch (Exception error) {
      call.reject(
        "La réinitialisation des notifications n’a pas pu être confirmée.",
        "SQUAD_PUSH_RESET_FAILED",
        error
      );
    }
  }
}
