package com.sollenia.squad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import javax.net.ssl.HttpsURLConnection;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** checkRelease and openDownload against a release host on this machine, reached through the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public class SquadAppUpdateReleaseTest {
  private static final String APK = "https://release-host.example/squad-1.3.apk";
  private static final String APK_TYPE = "application/vnd.android.package-archive";
  private final MockWebServer server = new MockWebServer();
  private Page page;

  @Before
  public void start() throws Exception {
    HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("release-host.example").build();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory());
    server.start();
    HttpsURLConnection.setDefaultSSLSocketFactory(
        new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    page = new Page();
  }

  @After
  public void stop() {
    server.close();
  }

  private static JSONObject manifest() throws Exception {
    return new JSONObject().put("package", "com.sollenia.squad").put("announcementEnabled", true)
        .put("latestVersionCode", 13).put("apkUrl", APK).put("apkBytes", 20480);
  }

  private static MockResponse head(String type, int length) {
    return new MockResponse.Builder().setHeader("Content-Type", type).setHeader("Content-Length", length).build();
  }

  /** Answers the next requests in turn, each in a tunnel of its own. */
  private void serve(MockResponse... answers) {
    for (MockResponse answer : answers) {
      server.enqueue(new MockResponse.Builder().inTunnel().build());
      server.enqueue(answer);
    }
  }

  private JSONObject checkRelease(Object body, MockResponse... heads) throws Exception {
    serve(new MockResponse.Builder().body(body.toString()).build());
    serve(heads);
    return page.call("SquadAppUpdate", "checkRelease", new JSONObject());
  }

  private boolean offered(JSONObject manifest, MockResponse... heads) throws Exception {
    JSONObject answer = checkRelease(manifest, heads);
    assertTrue(answer.toString(), answer.getBoolean("success"));
    return answer.getJSONObject("data").getBoolean("downloadAvailable");
  }

  private static void assertRejected(String code, JSONObject answer) throws Exception {
    assertFalse(answer.getBoolean("success"));
    assertEquals(code, answer.getJSONObject("error").getString("code"));
  }

  @Test
  public void checkReleaseOffersANewerApkThatIsThere() throws Exception {
    JSONObject answer = checkRelease(manifest(), head(APK_TYPE, 20480));
    assertTrue(answer.getJSONObject("data").getBoolean("downloadAvailable"));
    assertEquals(APK, answer.getJSONObject("data").getJSONObject("manifest").getString("apkUrl"));
    server.takeRequest();
    assertEquals("GET", server.takeRequest().getMethod());
    server.takeRequest();
    assertEquals("HEAD", server.takeRequest().getMethod());
  }

  @Test
  public void checkReleaseOffersNothingUnlessAnnouncedNewerAndThere() throws Exception {
    assertFalse(offered(manifest().put("latestVersionCode", 12)));
    assertEquals(2, server.getRequestCount());
    assertFalse(offered(manifest().put("announcementEnabled", false)));
    assertFalse(offered(manifest(), head("text/html", 20480)));
    assertFalse(offered(manifest(), head(APK_TYPE, 4096)));
  }

  @Test
  public void checkReleaseRejectsABadOrMissingManifest() throws Exception {
    assertRejected("RELEASE_CHECK_FAILED", checkRelease(manifest().put("package", "com.example.other")));
    assertRejected("RELEASE_CHECK_FAILED", checkRelease(manifest().put("apkUrl", "https://other.example/squad-1.3.apk")));
    serve(new MockResponse.Builder().code(500).build());
    assertRejected("RELEASE_CHECK_FAILED", page.call("SquadAppUpdate", "checkRelease", new JSONObject()));
    assertRejected("RELEASE_CHECK_FAILED", checkRelease(manifest().put("notes", "x".repeat(70 * 1024))));
  }

  @Test
  public void openDownloadOpensTheApkInABrowser() throws Exception {
    serve(head(APK_TYPE, 20480));
    assertTrue(page.call("SquadAppUpdate", "openDownload", new JSONObject().put("url", APK)).getBoolean("success"));
    Intent intent = shadowOf(page.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    assertEquals(APK, intent.getDataString());
  }

  @Test
  public void openDownloadRejectsABadUrlOrAMissingApk() throws Exception {
    assertRejected("DOWNLOAD_UNAVAILABLE", page.call("SquadAppUpdate", "openDownload", new JSONObject()));
    assertRejected("DOWNLOAD_UNAVAILABLE", page.call("SquadAppUpdate", "openDownload", new JSONObject().put("url", APK + "?x=1")));
    assertEquals(0, server.getRequestCount());
    serve(new MockResponse.Builder().code(404).build());
    assertRejected("DOWNLOAD_UNAVAILABLE", page.call("SquadAppUpdate", "openDownload", new JSONObject().put("url", APK)));
  }
}
