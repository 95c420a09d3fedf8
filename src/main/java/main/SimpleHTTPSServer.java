/*
 * Serves the wizard command of the local API over HTTPS. The constructor loads the keystore,
 * builds a TLS context and starts the server on port 11002 with this object as the handler. For
 * each request, handle parses the query and asks the gateway to resolve the session. For an
 * authenticated wizard request it calls WizardObject and returns the result as JSON. Any startup
 * failure, including a missing keystore, leaves server null and only prints a line, so the rest of
 * the gateway runs without the API.
 */
package main;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * The local HTTPS API on port 11002:
 * GET /SmartControl2/SmartControlRequestObj?command=...&account_id=..&user_name=..&password=..
 * Keystore: SmartControlGW.jks (JKS or PKCS12) in the working directory, store and key password
 * "smartcontrol". Error "1005": unknown command or bad parameters.
 */
public class SimpleHTTPSServer implements HttpHandler {
  /**
   * The same password opens the keystore and unlocks its key, so both passwords in the store must
   * equal it.
   */
  static final char[] PASSWORD = "smartcontrol".toCharArray();
  SmartControlGW parent;
  HttpsServer server;

  public SimpleHTTPSServer(SmartControlGW _parent) {
    parent = _parent;
    try {
      File f = new File("SmartControlGW.jks");
      if (!f.exists()) {
        System.out.println("[HTTPS] keystore " + f.getAbsolutePath() + " missing: HTTPS API not started");
        return;
      }
      // The File overload detects the store type from the file's contents, which is how either JKS
      // or PKCS12 is accepted.
      KeyStore ks = KeyStore.getInstance(f, PASSWORD);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, PASSWORD);
      SSLContext sc = SSLContext.getInstance("TLS");
      // Null trust managers and random source take the defaults, and no client certificate is
      // asked for.
      sc.init(kmf.getKeyManagers(), null, null);
      // A backlog of 0 lets the system choose the queue length.
      server = HttpsServer.create(new InetSocketAddress(11002), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(sc));
      server.createContext("/" + SmartControlGW.Context + "SmartControlRequestObj", this);
      server.start();
      System.out.println("[HTTPS] listening on 11002");
    } catch (Exception ex) {
      System.out.println("[HTTPS] not started: " + ex);
    }
  }

  @Override
  public void handle(HttpExchange t) throws IOException {
    JSONObject jsond = new JSONObject();
    try {
      Map<String, String> params = new HashMap<>();
      String query = t.getRequestURI().getRawQuery();
      // Names and values are decoded only after splitting on & and =, so %26 or %3D inside a value
      // survive. A pair with no = or with an empty name is skipped, and a repeated name keeps its
      // last value.
      for (String p : query == null ? new String[0] : query.split("&")) {
        int i = p.indexOf('=');
        if (i > 0) {
          params.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
      }
      String command = params.get("command");
      parent.debug("[HTTPS] command " + command);
      // When authentication fails, ao is null and the reply is whatever getCurrentAccountId put
      // into jsond; HttpsApiTest sees error "1004" there for a wrong password.
      SessionRecord so = parent.getCurrentAccountId(params, jsond);
      if (so.ao != null) {
        if ("wizard".equals(command)) {
          // A missing numeric parameter makes Integer.parseInt throw, which lands in the catch
          // below and answers "1005".
          jsond.put("result", parent.WizardObject(so.ao, Integer.parseInt(params.get("account_id")),
              Integer.parseInt(params.get("dev_id")), params.get("serial"), params.get("name"), params.get("desc"),
              params.get("config_file"), Integer.parseInt(params.get("room_id")),
              Integer.parseInt(params.get("advance_configure")), Integer.parseInt(params.get("uploadToCloud"))));
        } else {
          jsond.put("error", "1005");
        }
      }
    } catch (Exception ex) {
      parent.debug("[HTTPS] bad request " + t.getRequestURI() + ": " + ex);
      // Replaces anything already in jsond, so the reply carries only this error.
      jsond = new JSONObject().put("error", "1005");
    }
    byte[] out = jsond.toString().getBytes(StandardCharsets.UTF_8);
    t.getResponseHeaders().set("Content-Type", "application/json");
    // Errors also go out with status 200, and the length is the UTF-8 byte count, not the
    // character count.
    t.sendResponseHeaders(200, out.length);
    try (OutputStream os = t.getResponseBody()) {
      os.write(out);
    }
  }
}
