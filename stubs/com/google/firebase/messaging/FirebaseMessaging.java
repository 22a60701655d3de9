/*
 * Stand-in for Firebase Messaging, whose servers and Play services are not here: one instance that
 * holds the auto-init flag and a token, and deletes the token through a real Task that completes.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
  private boolean autoInitEnabled = true;
  private String token = UUID.randomUUID().toString();

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public void setAutoInitEnabled(boolean enabled) {
    autoInitEnabled = enabled;
  }

  public Task<Void> deleteToken() {
    token = null;
    return Tasks.forResult(null);
  }
}
