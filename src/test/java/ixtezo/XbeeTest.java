/*
 * Drives the XBee API parser with hex frames. It checks a reported sensor value, the frame sent to
 * the cloud link for a node identification, and the explicit frame written for a forced output.
 */
package ixtezo;

import static org.junit.Assert.assertEquals;

import SmartControlLibMain.Utils;
import ZaldeZa.SmartDeviceSensorGW;

import java.util.concurrent.TimeUnit;

import main.GatewayFixture;
import main.ServerQueueObj;
import main.SmartControlGW;

import org.junit.Before;
import org.junit.Test;

public class XbeeTest {
  SmartControlGW server;

  @Before
  public void load() throws Exception {
    server = GatewayFixture.loadSample();
  }

  ServerQueueObj feedAndWait(String hex, int command) throws Exception {
    byte[] f = Utils.GetAddr(hex, hex.length() / 2);
    server.xBeeSerialServer.ProcessBuffer(f, f.length);
    ServerQueueObj q;
    // Skips cloud-link frames with other command bytes. On a 5 s timeout poll returns null and the
    // .data access throws, so a missing frame fails the test instead of hanging it.
    while ((q = GatewayFixture.frames().poll(5, TimeUnit.SECONDS)).data[3] != command) {
    }
    return q;
  }

  @Test
  public void reportSetsSensorValue() throws Exception {
    // explicit receive from Garden, endpoint E8, cluster 0405, ZCL report of attribute 0, uint16 0x1234
    feedAndWait("7E001A910013A20040A1B2C33C4DE8E8040501040118010A000021341271", 2);
    assertEquals(0x1234, ((SmartDeviceSensorGW) server.account.SmartSensorMap.get(22)).pin_current_value);
  }

  @Test
  public void nodeIdentificationWithNewShortAddressSendsIt() throws Exception {
    // A node identification is answered with a command 10 frame to the cloud link.
    ServerQueueObj f = feedAndWait("7E0025950013A20040A1B2C355660255660013A20040A1B2C347617264656E00FFFE0101C105101E98", 10);
    assertEquals("5A07000A020000006655", Utils.printAddr(f.data)); // device 2, short 5566 swapped
  }

  @Test
  public void forceOnOutputWritesExplicitFrame() throws Exception {
    ((SmartDeviceSensorGW) server.account.SmartSensorMap.get(21)).fromServer_ForceSetValue(1, 1, 0);
    // The frame for the radio is taken from ServerQueue5.
    byte[] f = server.ServerQueue5.poll(5, TimeUnit.SECONDS).data;
    // 0x11, frame id, Garden's addresses, endpoints E8, cluster 0006, profile 0104, ZCL command "on"
    assertEquals("7E001711010013A20040A1B2C33C4DE8E800060104000001", Utils.printAddr(f).substring(0, 48));
    assertEquals(1, f[25]);
    // XBee API checksum: the bytes after the delimiter and the two length bytes, checksum
    // included, must sum to 0xFF in the low byte. Signed bytes leave the low 8 bits of the sum
    // unchanged.
    int sum = 0;
    for (int i = 3; i < f.length; i++) {
      sum += f[i];
    }
    assertEquals(0xff, sum & 0xff);
  }
}
