/*
 * Opens a client on the gateway's TCP server. The client must first receive one value frame per
 * sensor, then frames passed to send_command. Commands split across reads or joined in one read
 * must both be acted on, in order.
 */
package main;

import static org.junit.Assert.assertEquals;

import SmartControlLibMain.Utils;
import ZaldeZa.SmartDeviceSensorGW;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;

import org.junit.Test;

public class TcpLinkTest {
  static Socket connect(SmartControlGW gw) throws Exception {
    int port;
    // Asks the system for a free port, then closes the socket so the server can take that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    new AsynchronousTcpServerGW(gw, port, 1);
    Socket c = new Socket("127.0.0.1", port);
    // A missing frame fails after 5 s instead of blocking.
    c.setSoTimeout(5000);
    return c;
  }

  static byte[] readFrame(DataInputStream in) throws Exception {
    byte[] head = new byte[3];
    in.readFully(head);
    assertEquals(90, head[0]);
    // The length is a little-endian 16-bit value in bytes 1 and 2, masked against sign extension;
    // the head {90, 5, 0} gives 3 + 5 = 8 bytes.
    byte[] f = new byte[3 + (head[1] & 0xff) + ((head[2] & 0xff) << 8)];
    System.arraycopy(head, 0, f, 0, 3);
    in.readFully(f, 3, f.length - 3);
    return f;
  }

  @Test
  public void clientGetsSensorValuesThenLaterFrames() throws Exception {
    SmartControlGW gw = GatewayFixture.loadSample();
    try (Socket c = connect(gw)) {
      DataInputStream in = new DataInputStream(c.getInputStream());
      HashSet<Integer> ids = new HashSet<Integer>();
      // Ids go into a set, so any order passes but each sensor must appear.
      for (int i = 0; i < gw.account.SmartSensorMap.size(); i++) { // one frame 2 per sensor
        byte[] f = readFrame(in);
        assertEquals(2, f[3]);
        ids.add(Utils.copyBytesToInt(f, 4));
      }
      assertEquals(gw.account.SmartSensorMap.keySet(), ids);
      ServerQueueObj send = new ServerQueueObj();
      send.data = new byte[] {90, 5, 0, 17, 0, 0, 0, 0};
      // With null as the first argument, the frame still reaches this connected client.
      gw.send_command(null, send);
      assertEquals(17, readFrame(in)[3]);
    }
  }

  @Test
  public void splitAndJoinedCommandsAreActedOn() throws Exception {
    SmartControlGW gw = GatewayFixture.loadSample();
    try (Socket c = connect(gw)) {
      // An 8-byte scene frame with length 5, followed by a 20-byte set frame with length 17.
      byte[] b = new byte[28];
      b[0] = 90; b[1] = 5; b[3] = 9; // scene 2 (it resets the force layer), then
      Utils.copyIntToBytes(b, 4, 2);
      b[8] = 90; b[9] = 17; b[11] = 2; // set sensor 12: value 1, attr 1, timer 0
      Utils.copyIntToBytes(b, 12, 12);
      Utils.copyIntToBytes(b, 16, 1);
      Utils.copyIntToBytes(b, 20, 1);
      OutputStream out = c.getOutputStream();
      out.write(b, 0, 14); // the scene frame and the head of the set frame in one read, its rest in the next
      out.flush();
      // The pause lets the first write arrive as a read of its own.
      Thread.sleep(200);
      out.write(b, 14, b.length - 14);
      out.flush();
      SmartDeviceSensorGW lamp = (SmartDeviceSensorGW) gw.account.SmartSensorMap.get(12);
      // Waits up to 5 s for the set frame to be applied.
      for (int i = 0; i < 50 && lamp.pin_force_value_attrb != 1; i++) {
        Thread.sleep(100);
      }
      // Force 1 survives only if the set frame is applied after the scene frame, which resets the
      // force layer.
      assertEquals(1, lamp.pin_force_value);
      assertEquals(1, lamp.pin_force_value_attrb);
      assertEquals(2, gw.account.scene_db_id);
    }
  }
}
