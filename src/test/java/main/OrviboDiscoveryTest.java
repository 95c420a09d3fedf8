/*
 * Plays an Orvibo device on the loopback address. It receives the discovery packet and answers
 * with a 42-byte reply carrying a MAC. The test then checks that the gateway reports the unknown
 * MAC to the cloud link as frame 15.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class OrviboDiscoveryTest {
  @Test
  public void unknownDeviceIsReportedInFrame15() throws Exception {
    SmartControlGW server = GatewayFixture.loadSample();
    // Sends discovery to loopback so that the socket below receives it on port 10000.
    System.setProperty("orvibo.broadcast", "127.0.0.1");
    byte[] answer = new byte[42];
    System.arraycopy("hd\0*qa\0".getBytes("ISO-8859-1"), 0, answer, 0, 7);
    // The six MAC bytes go at offset 7 of the reply.
    System.arraycopy(new byte[] {(byte) 0xAC, (byte) 0xCF, 0, 0, 0, 1}, 0, answer, 7, 6);
    try (DatagramSocket device = new DatagramSocket(10000, InetAddress.getByName("127.0.0.1"))) {
      OrviboClientGW ocw = new OrviboClientGW(server);
      ocw.DoDiscovery();
      DatagramPacket p = new DatagramPacket(new byte[64], 64);
      device.setSoTimeout(2000);
      device.receive(p);
      device.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
      // Waits up to 100 × 20 ms = 2 s for the reply to be listed.
      for (int i = 0; i < 100 && ocw.client.getAllDevices().isEmpty(); i++) Thread.sleep(20);
      ocw.processDiscovery();
    }
    byte[] frame = GatewayFixture.frames().poll().data;
    assertEquals(15, frame[3]);
    // The MAC appears as 12 ASCII hex characters from offset 5.
    assertEquals("ACCF00000001", new String(frame, 5, 12, "ISO-8859-1"));
  }
}
