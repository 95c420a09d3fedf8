// Stand-in for the Orvibo SDK (no registry serves it): only what the gateway calls.
// Orvibo UDP protocol: packets are "hd", length (2, big-endian, whole packet), command (2 letters).
// Discovery "qa" goes to port 10000 at the address of the system property orvibo.broadcast
// (255.255.255.255 when unset); an answer carries the device's MAC at bytes 7-12 and its type
// ("IRD..." for an AllOne IR blaster) at bytes 31-36.
package devices;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrviboClient {
  public static class Device {
    public byte[] mac;
    public InetSocketAddress address;
  }

  private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
  private DatagramSocket socket;

  public Map<String, Device> getAllDevices() {
    return devices;
  }

  /** Forgets the devices found before and broadcasts the discovery packet; answers fill getAllDevices(). */
  public synchronized void discover() throws Exception {
    if (socket == null) {
      socket = new DatagramSocket();
      socket.setBroadcast(true);
      Thread t = new Thread(this::receive, "orvibo");
      t.setDaemon(true);
      t.start();
    }
    devices.clear();
    send(packet("qa", new byte[0]), new InetSocketAddress(InetAddress.getByName(System.getProperty("orvibo.broadcast", "255.255.255.255")), 10000));
  }

  static byte[] packet(String cmd, byte[] body) {
    byte[] p = new byte[6 + body.length];
    p[0] = 'h'; p[1] = 'd';
    p[2] = (byte) (p.length >> 8); p[3] = (byte) p.length;
    p[4] = (byte) cmd.charAt(0); p[5] = (byte) cmd.charAt(1);
    System.arraycopy(body, 0, p, 6, body.length);
    return p;
  }

  void send(byte[] data, InetSocketAddress to) throws Exception {
    socket.send(new DatagramPacket(data, data.length, to));
  }

  private void receive() {
    byte[] buf = new byte[2048];
    while (true) {
      try {
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        socket.receive(dp);
        if (dp.getLength() < 13 || buf[0] != 'h' || buf[1] != 'd' || buf[4] != 'q' || buf[5] != 'a') continue;
        boolean ir = dp.getLength() >= 34 && new String(buf, 31, 3, "ISO-8859-1").equals("IRD");
        Device d = ir ? new AllOne(this) : new Device();
        d.mac = java.util.Arrays.copyOfRange(buf, 7, 13);
        d.address = (InetSocketAddress) dp.getSocketAddress();
        StringBuilder key = new StringBuilder();
        for (byte b : d.mac) key.append(String.format("%02X", b));
        devices.put(key.toString(), d);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
