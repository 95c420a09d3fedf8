/*
 * Drives the ZigBee serial parser with hex frames and checks the sensor values it sets, the frames
 * it queues on ServerQueue2 and what it sends to the cloud link. Each hex string goes in through
 * one ProcessBuffer call, as if read in one piece from the port.
 */
package cyrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import SmartControlLibMain.Utils;
import ZaldeZa.SmartDeviceSensorGW;

import java.util.concurrent.TimeUnit;

import main.GatewayFixture;
import main.ServerQueueObj;
import main.SmartControlGW;

import org.junit.Before;
import org.junit.Test;

public class ZigbeeTest {
  SmartControlGW server;

  @Before
  public void load() throws Exception {
    server = GatewayFixture.loadSample();
  }

  void feed(String hex) {
    // Two hex characters make one byte, so the length is half the string's.
    byte[] f = Utils.GetAddr(hex, hex.length() / 2);
    server.SerialServer.ProcessBuffer(f, f.length);
  }

  @Test
  public void reportSetsSensorAndRuleSendsLampFrame() throws Exception {
    feed("41542B149100124B00010203041A2B020006006482"); // Lamp 12 reports its level, 100
    feed("41542B149100124B00010203041A2B0100060001E6"); // Button 11 = 1
    // Waits up to 5 s; a null here fails at out.data below.
    ServerQueueObj out = server.ServerQueue2.poll(5, TimeUnit.SECONDS);
    assertEquals(1, ((SmartDeviceSensorGW) server.account.SmartSensorMap.get(11)).pin_current_value);
    // value frame to the Lamp: 0x01, IEEE, short, endpoint 02, cluster 0006, value 100, checksum
    assertEquals("41542B140100124B00010203041A2B020006006412", Utils.printAddr(out.data));
  }

  @Test
  public void initialPacketIsAnsweredAndTheFrameRightAfterItKept() throws Exception {
    // Both frames arrive in one buffer, so the parser must carry on past the first frame's end.
    feed("41542B534703110000" + "41542B149100124B00010203041A2B0100060001E6"); // initial packet, then Button 11 = 1
    // The answer to the initial packet is queued before the rule's frame.
    assertEquals("41542B085347031189", Utils.printAddr(server.ServerQueue2.poll(5, TimeUnit.SECONDS).data));
    assertNotNull(server.ServerQueue2.poll(5, TimeUnit.SECONDS)); // the rule's frame to the Lamp
    assertEquals(1, ((SmartDeviceSensorGW) server.account.SmartSensorMap.get(11)).pin_current_value);
  }

  @Test
  public void badChecksumIsDropped() throws Exception {
    // This is the valid Button report from the first test with its last byte E7 instead of E6.
    feed("41542B149100124B00010203041A2B0100060001E7");
    assertNull(server.ServerQueue2.poll(1, TimeUnit.SECONDS));
    // Neither the serial side nor the cloud link receives anything.
    assertNull(GatewayFixture.frames().poll());
  }

  @Test
  public void unknownSerialRegistrationSendsFoundAddress() throws Exception {
    // A report from an address the account does not hold.
    feed("41542B149100124B00DEADBEEF12340000000000BF");
    ServerQueueObj f = GatewayFixture.frames().poll(5, TimeUnit.SECONDS);
    // Command 15 carries the address as 16 ASCII hex characters from offset 5.
    assertEquals(15, f.data[3]);
    assertEquals("00124B00DEADBEEF", new String(f.data, 5, 16));
  }
}
