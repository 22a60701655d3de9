/*
 * Exposes the installed version and a release check to the web layer. checkRelease fetches a small
 * JSON release manifest over HTTPS and checks its package name. It reports a download only when
 * announcements are on, the advertised version code is above the installed one, and a HEAD request
 * shows the APK exists with a plausible type and size. openDownload repeats the URL and
 * availability checks for a URL sent from JavaScript, then hands it to a browser on the UI thread.
 * Network work runs on separate named threads, and every failure ends in a reject with a code.
 */
package com.sollenia.squad;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

@CapacitorPlugin(name = "SquadAppUpdate")
public class SquadAppUpdatePlugin extends Plugin {
  private static final String HOST = "release-host.example";
  private static final String RELEASE = "https://" + HOST + "/android-release.json";
  private static final int TIMEOUT_MS = 5000;

  /**
   * Reads package info for this app itself; flags 0 requests no extra fields.
   */
  private PackageInfo installed() throws Exception {
    return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
  }

  @PluginMethod
  public void getInfo(PluginCall call) {
    try {
      PackageInfo info = installed();
      JSObject result = new JSObject();
      result.put("id", getContext().getPackageName());
      result.put("version", info.versionName);
      // Build is sent as a string of the long version code, which combines versionCode with
      // versionCodeMajor.
      result.put("build", String.valueOf(PackageInfoCompat.getLongVersionCode(info)));
      call.resolve(result);
    } catch (Exception e) {
      call.reject("Version Android indisponible.", "APP_INFO_UNAVAILABLE", e);
    }
  }

  /**
   * Accepts only https on the fixed host, with no port other than 443 and no credentials, query or
   * fragment, and a single path segment ending in .apk. For example, /squad-1.2.apk passes, while
   * /dir/app.apk and /app.apk?x=1 are rejected.
   */
  private URL officialApk(String value) throws Exception {
    URL url = new URL(value);
    if (!"https".equals(url.getProtocol())
        || !HOST.equalsIgnoreCase(url.getHost())
        || url.getPort() != -1 && url.getPort() != 443
        || url.getUserInfo() != null
        || url.getQuery() != null
        || url.getRef() != null
        || !url.getPath().matches("/[A-Za-z0-9_.-]+\\.apk")) {
      throw new IllegalArgumentException("Seul un APK du site officiel SQUAD est autorisé.");
    }
    return url;
  }

  private HttpURLConnection connection(URL url, String method) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    // Redirects are not followed, so a 3xx answer fails the 200 check instead of leading to
    // another host.
    connection.setInstanceFollowRedirects(false);
    connection.setRequestMethod(method);
    connection.setRequestProperty("Cache-Control", "no-cache");
    return connection;
  }

  private JSONObject readManifest() throws Exception {
    HttpURLConnection connection = connection(new URL(RELEASE), "GET");
    connection.setRequestProperty("Accept", "application/json");
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IllegalStateException("Configuration de publication indisponible.");
      }
      try (InputStream input = connection.getInputStream();
          ByteArrayOutputStream output = new ByteArrayOutputStream()) {
        byte[] buffer = new byte[2048];
        for (int size; (size = input.read(buffer)) != -1; ) {
          output.write(buffer, 0, size);
          // Caps the body at 64 KiB; because the check runs after each chunk, up to one buffer
          // past the cap is read before failing.
          if (output.size() > 64 * 1024) throw new IllegalStateException("Configuration de publication invalide.");
        }
        // Decodes the whole body as UTF-8; a body that is not a JSON object makes the constructor
        // throw.
        return new JSONObject(output.toString(StandardCharsets.UTF_8.name()));
      }
    } finally {
      connection.disconnect();
    }
  }

  private boolean available(URL url, long expectedBytes) throws Exception {
    HttpURLConnection connection = connection(url, "HEAD");
    try {
      // Anything but 200, including a redirect, counts as unavailable.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
      String type = connection.getContentType();
      if (type == null) return false;
      type = type.toLowerCase(Locale.ROOT);
      // Accepts the APK MIME type or a generic octet-stream, ignoring case and any parameters.
      if (!type.contains("android.package-archive") && !type.contains("octet-stream")) return false;
      long actual = -1;
      try {
        // A missing or non-numeric Content-Length leaves actual at -1.
        actual = Long.parseLong(connection.getHeaderField("Content-Length"));
      } catch (Exception ignored) {
      }
      // An unknown length is accepted; otherwise it must exceed 1 KiB and match the expected size when one is given.
      return actual < 0 || actual > 1024 && (expectedBytes <= 0 || actual == expectedBytes);
    } finally {
      connection.disconnect();
    }
  }

  @PluginMethod
  public void checkRelease(PluginCall call) {
    new Thread(() -> {
      try {
        JSONObject manifest = readManifest();
        if (!"com.sollenia.squad".equals(manifest.optString("package"))) {
          throw new IllegalArgumentException("Application de publication invalide.");
        }
        // The order matters: the URL check and HEAD request run only when announcements are on and
        // the version is newer. With latestVersionCode 12 and installed 12, the flag is false
        // after the manifest fetch alone, and an invalid apkUrl is never examined.
        boolean downloadAvailable = manifest.optBoolean("announcementEnabled", false)
            && manifest.optLong("latestVersionCode", 0) > PackageInfoCompat.getLongVersionCode(installed())
            && available(officialApk(manifest.optString("apkUrl")), manifest.optLong("apkBytes", 0));
        JSObject result = new JSObject();
        // The full manifest is returned alongside the flag.
        result.put("manifest", manifest);
        result.put("downloadAvailable", downloadAvailable);
        call.resolve(result);
      } catch (Exception e) {
        call.reject("La vérification de mise à jour est momentanément indisponible.",
            "RELEASE_CHECK_FAILED",
            e);
      }
    }, "squad-release-check").start();
  }

  @PluginMethod
  public void openDownload(PluginCall call) {
    String value = call.getString("url");
    new Thread(() -> {
      try {
        URL url = officialApk(value);
        // An expected size of 0 skips the exact-size match, so only the 1 KiB floor applies when a
        // length is given.
        if (!available(url, 0)) {
          throw new IllegalStateException("Le téléchargement est momentanément indisponible.");
        }
        // The intent starts on the UI thread; this inner catch covers the case where no activity
        // can handle the link, while the outer one covers URL and availability failures.
        getActivity().runOnUiThread(() -> {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            getActivity().startActivity(intent);
            call.resolve();
          } catch (Exception e) {
            call.reject("Aucun navigateur n’a pu ouvrir le téléchargement.", "DOWNLOAD_UNAVAILABLE", e);
          }
        });
      } catch (Exception e) {
        call.reject("Le téléchargement est momentanément indisponible.", "DOWNLOAD_UNAVAILABLE", e);
      }
    }, "squad-release-open").start();
  }

  @Override
  protected void handleOnResume() {
    // Sends a resume event with an empty payload to JavaScript listeners each time the host
    // activity resumes.
    notifyListeners("resume", new JSObject());
  }
}
