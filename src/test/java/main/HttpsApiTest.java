/*
 * Starts the HTTPS API against the sample account, template and users, then calls it as a client.
 * A wizard request must add a device and send its config file frame, and a wrong password must be
 * refused.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SmartControlLibMain.SmartControlUserClass;
import SmartControlLibMain.Utils;

import java.io.File;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpsApiTest {
  static SmartControlGW server;

  @BeforeClass
  public static void start() throws Exception {
    // keytool from the running JDK makes a self-signed RSA key with the store and key password
    // that SimpleHTTPSServer expects; an existing keystore is reused.
    if (!new File("SmartControlGW.jks").exists()) {
      new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", "SmartControlGW.jks",
          "-storepass", "smartcontrol", "-keypass", "smartcontrol", "-alias", "gw", "-keyalg", "RSA", "-dname", "CN=localhost")
          .inheritIO().start().waitFor();
    }
    server = GatewayFixture.loadSample();
    server.UpdateTemplate(GatewayFixture.sample("request_template"));
    JSONArray users = GatewayFixture.sample("request_user_db").getJSONArray("user_lib");
    for (int i = 0; i < users.length(); i++) {
      SmartControlUserClass u = new SmartControlUserClass();
      u.setJSONObj(users.getJSONObject(i));
      // Users are keyed by their lower-case name.
      server.AllUser.put(u.tu_username.toLowerCase(), u);
    }
    // Runs once per class, because port 11002 is fixed and a second server could not bind it.
    new SimpleHTTPSServer(server);
  }

  static JSONObject get(String query) throws Exception {
    SSLContext sc = SSLContext.getInstance("TLS");
    // Accepts any server certificate and, below, any host name, so the self-signed localhost
    // certificate passes for 127.0.0.1.
    sc.init(null, new TrustManager[] {new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] c, String a) {}
      public void checkServerTrusted(X509Certificate[] c, String a) {}
      public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }}, null);
    HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:11002/SmartControl2/SmartControlRequestObj?" + query).openConnection();
    c.setSSLSocketFactory(sc.getSocketFactory());
    c.setHostnameVerifier((h, s) -> true);
    // The handler answers 200 even for errors, so the body is always readable here.
    return new JSONObject(new String(c.getInputStream().readAllBytes()));
  }

  @Test
  public void wizardAddsTheTemplateDevice() throws Exception {
    JSONObject res = get("command=wizard&account_id=100&user_name=admin&password=admin123&dev_id=1&serial=00124B00AABBCCDD"
        + "&name=Plug&desc=x&config_file=ph%C3%B2ng&room_id=1&advance_configure=0&uploadToCloud=0");
    assertEquals(1, res.getInt("result"));
    assertEquals("Plug", server.account.SmartDeviceMap.get(4).device_name);
    assertTrue(Utils.loadfromFile("smartcontrol.txt").contains("00124B00AABBCCDD"));
    byte[] name = "ph\u00f2ng".getBytes(); // the config file frame (14) carries all the name's bytes
    ServerQueueObj f = GatewayFixture.lastFrame(14);
    // The length byte is 5 plus the name's byte count. With a UTF-8 default charset, ò takes two
    // bytes, giving 6 bytes and a length of 11, so a frame that counted characters would fail
    // here.
    assertEquals(5 + name.length, f.data[1]);
    // The name starts at offset 8.
    assertEquals("ph\u00f2ng", new String(f.data, 8, name.length));
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    // The error is "1004" from the session lookup, not "1005", so the request stops before its
    // command is examined.
    assertEquals("1004", get("command=wizard&account_id=100&user_name=admin&password=bad").getString("error"));
  }
}
