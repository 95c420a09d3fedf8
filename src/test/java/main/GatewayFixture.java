package main;

import SmartControlLibMain.MachineInfo;
import SmartControlLibMain.Utils;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * One gateway for the tests of a JVM, as main() builds it but with no threads of its own started:
 * an SNMP agent on a free port, logging to the console, the sample account of the backend
 * stand-in, and the cloud link's queue (never connected) to read the frames it is sent.
 */
public class GatewayFixture {
  public static File basedir() {
    // Falls back to the working directory when basedir is unset.
    return new File(System.getProperty("basedir", ".")).getAbsoluteFile();
  }

  /**
   * Synchronized so that concurrent callers build only one gateway. It stays in
   * SmartControlGW.Server for every later test in the JVM.
   */
  public static synchronized SmartControlGW server() throws Exception {
    if (SmartControlGW.Server == null) {
      BasicConfigurator.configure();
      SmartControlGW server = new SmartControlGW();
      server.log = Logger.getLogger(SmartControlGW.class.getName());
      // Port 0 lets the system pick a free port; SnmpAgentTest reads the port actually bound.
      server.agent = new SNMPAgent("127.0.0.1/0");
      server.agent.start();
      server.machine_info = new MachineInfo(server);
      SmartControlGW.Server = server;
    }
    return SmartControlGW.Server;
  }

  public static JSONObject sample(String command) {
    return new JSONObject(Utils.loadfromFile(new File(basedir(), "stubs/backend/data/" + command + ".json").getPath()));
  }

  /** Loads the sample account afresh (no saved values) and empties the queues. */
  public static SmartControlGW loadSample() throws Exception {
    SmartControlGW server = server();
    // The saved values are deleted first so that reload starts from the sample alone.
    Utils.removeFile("device.var");
    Utils.removeFile("sensor.var");
    reload();
    server.ServerQueue2.clear();
    server.ServerQueue5.clear();
    server.ServerQueue3.clear();
    server.ServerQueue4.clear();
    frames().clear();
    return server;
  }

  /** Loads the sample account as a restart does, with the values saved in device.var and sensor.var. */
  public static void reload() throws Exception {
    // account_id is set before UpdateAccount reads the sample.
    server().account_id = 100;
    server().UpdateAccount(sample("request_obj"), false);
  }

  /** The last frame with this command that went to the cloud link. */
  public static ServerQueueObj lastFrame(int command) throws Exception {
    // Gives null when no such frame is queued; when there are several, the last one wins.
    ServerQueueObj found = null;
    for (ServerQueueObj q : frames()) {
      if (q.data[3] == command) {
        found = q;
      }
    }
    return found;
  }

  /** The frames that send_command hands to the cloud link. */
  public static synchronized LinkedBlockingQueue<ServerQueueObj> frames() throws Exception {
    SmartControlGW server = server();
    // Created once and never connected, so every frame sent stays in its queue for the tests to
    // read.
    if (server.fatc == null) {
      server.fatc = new AsynchromousTcpClient(server, "127.0.0.1", 1);
    }
    return server.fatc.ServerQueue;
  }
}
