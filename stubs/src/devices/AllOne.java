// Stand-in for the Orvibo SDK's AllOne IR blaster: emit sends the IR emit packet
// "ic" + MAC + 6 spaces + 65 00 00 00 + 2 sequence bytes + the IR data, to the device's address.
package devices;

public class AllOne extends OrviboClient.Device {
  private final OrviboClient client;

  AllOne(OrviboClient client) {
    this.client = client;
  }

  public void emit(byte[] data) throws Exception {
    byte[] body = new byte[18 + data.length];
    System.arraycopy(mac, 0, body, 0, 6);
    java.util.Arrays.fill(body, 6, 12, (byte) ' ');
    body[12] = 0x65;
    body[16] = (byte) (Math.random() * 256);
    body[17] = (byte) (Math.random() * 256);
    System.arraycopy(data, 0, body, 18, data.length);
    client.send(OrviboClient.packet("ic", body), address);
  }
}
