/*
 * Runs the gateway's sync thread against the sample backend data. It checks a full login and
 * setup, a refused serial that is retried, and a firmware script with long output. The static
 * block routes https requests for .example hosts to local files. start clears the saved state and
 * launches a new thread, and waitFor polls until a condition holds or ten seconds pass.
 */
package main;

import static org.junit.Assert.*;

import SmartControlLibMain.MachineInfo;
import SmartControlLibMain.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The sync thread against the backend's sample data, answered in-process: https URLs of the
 * *.example hosts are served from stubs/backend/data by their command (or firmware/NAME), and the
 * login knows serial GW0001 only.
 */
public class SyncTest {
  /**
   * Counts query_machine_info requests so a test can see the thread retry.
   */
  static final AtomicInteger logins = new AtomicInteger();

  static {
    try {
      // A URL built with a context of the same protocol reuses the context's handler. This URL is
      // made before the factory is set, so it keeps the JDK's handler for the forwarding below.
      URL jdk = new URL("https://127.0.0.1/"); // keeps the JDK's own https handler for other hosts
      // The factory can be set only once per JVM, hence the static block; returning null leaves
      // other protocols to their defaults.
      URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
        protected URLConnection openConnection(URL u) throws java.io.IOException {
          if (!u.getHost().endsWith(".example")) {
            return new URL(jdk, u.toString()).openConnection();
          }
          return new URLConnection(u) {
            public void connect() {}

            public InputStream getInputStream() throws java.io.IOException {
              String q = u.getQuery() == null ? "" : u.getQuery();
              // For example, command=request_obj&account_id=100 maps to request_obj.json. A query
              // with no command= is kept whole, with .json appended.
              String name = u.getPath().startsWith("/firmware/") ? u.getPath()
                  : q.replaceAll(".*command=([a-z_]+).*", "$1") + ".json";
              if (name.startsWith("query_machine_info")) {
                logins.incrementAndGet();
                // The trailing & means the serial must be followed by another parameter to match.
                if (!q.contains("serial_number=GW0001&")) {
                  return new ByteArrayInputStream("{\"result\":0}".getBytes());
                }
              }
              return new FileInputStream(new File(GatewayFixture.basedir(), "stubs/backend/data/" + name));
            }
          };
        }
      });
    } catch (Exception ex) {
      throw new ExceptionInInitializerError(ex);
    }
  }

  static SmartControlGWThread start(SmartControlGW s, String serial) throws Exception {
    // Removes what an earlier run saved, so the thread starts like a new gateway.
    for (String f : new String[]{"machine_info.txt", "smartcontrol.txt", "alluser.txt", "smartcontrol_template.txt", "command.txt"}) {
      Utils.removeFile(f);
    }
    GatewayFixture.frames(); // the cloud link exists, so the thread opens none
    s.serial_number = serial;
    s.machine_info = new MachineInfo(s);
    // Zeroed so that the cloud type and the template must come from the backend.
    s.cloud_type = s.template_version = s.last_template_version = 0;
    logins.set(0);
    s.Sgt = new SmartControlGWThread(s);
    s.Sgt.start();
    return s.Sgt;
  }

  static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
    // Waits at most 100 × 100 ms = 10 s and returns quietly on timeout, leaving the assertions to
    // decide.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
  }

  @Test
  public void loginFetchesAndAppliesTheSetup() throws Exception {
    SmartControlGW s = GatewayFixture.server();
    // A fresh empty account, so the assertions see only what the thread loaded.
    s.account = new ZaldeZa.AccountGW(s);
    SmartControlGWThread t = start(s, "GW0001");
    waitFor(() -> new File("smartcontrol_template.txt").exists());
    t.terminate();
    assertEquals(100, s.account.ta_account_id);
    assertNotNull(s.account.SmartSensorMap.get(12));
    assertEquals(2, s.cloud_type);
    assertNotNull(s.AllUser.get("admin"));
    assertNotNull(s.template_account.SmartDeviceMap.get(1));
    assertEquals(100, new org.json.JSONObject(Utils.loadfromFile("machine_info.txt")).getInt("account_id"));
    assertTrue(new File("smartcontrol.txt").exists() && new File("alluser.txt").exists());
    assertEquals("SmartControlGW_1.jar\n", Utils.loadfromFile("command.txt"));
    assertTrue(new File("SmartControlGW_1.jar").exists());
    // Closes the cloud link that the thread opened.
    s.cloudServer.close();
  }

  @Test
  public void firmwareScriptWithLongOutputDoesNotHangTheDownload() throws Exception {
    SmartControlGW s = GatewayFixture.server();
    Utils.removeFile("plugcfg.zip");
    // A script that prints 100000 lines.
    Utils.saveToFile("execute2.sh", "seq 1 100000\n");
    Thread t = new Thread(() -> s.download_firmware("plugcfg.zip"));
    // A daemon thread, so a hung download cannot stop the JVM from exiting.
    t.setDaemon(true);
    t.start();
    t.join(10000);
    // Cleanup runs before the assertion, so the files are removed even when it fails.
    Utils.removeFile("execute2.sh");
    Utils.removeFile("plugcfg.zip");
    assertFalse(t.isAlive());
  }

  @Test
  public void unknownSerialIsRefusedAndRetried() throws Exception {
    SmartControlGW s = GatewayFixture.server();
    SmartControlGWThread t = start(s, "NOPE99");
    // Two logins show that the refusal led to a retry.
    waitFor(() -> logins.get() >= 2);
    t.terminate();
    assertTrue(logins.get() >= 2);
    assertFalse(t.loginFlag);
    assertFalse(new File("machine_info.txt").exists());
  }
}
