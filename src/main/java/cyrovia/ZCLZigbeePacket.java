package cyrovia;

import java.util.Arrays;

/**
 * A 0x91 report: type, IEEE address (8), short address (2), endpoint (1), cluster id (2), value (2),
 * high byte first. Cluster 0 is a registration.
 */
public class ZCLZigbeePacket extends ZigbeePacket {
  int type;
  byte[] ieeeAddr = new byte[8];
  byte[] destShortAddr = new byte[2];
  int endpoint;
  int clusterId;
  int dataValue;

  @Override
  void process(byte[] data_buffer, short data_len) {
    type = data_buffer[0] & 0xff;
    ieeeAddr = Arrays.copyOfRange(data_buffer, 1, 9);
    destShortAddr = Arrays.copyOfRange(data_buffer, 9, 11);
    endpoint = data_buffer[11] & 0xff;
    // Example: bytes 0x04 0x02 give cluster 0x0402.
    clusterId = (data_buffer[12] & 0xff) << 8 | data_buffer[13] & 0xff;
    dataValue = (data_buffer[14] & 0xff) << 8 | data_buffer[15] & 0xff;
  }

  /** IEEE + endpoint + cluster: the key of SmartSensorMapBySerial. */
  byte[] getSerialNo() {
    // copyOf pads the 8 IEEE bytes with zeros to 11, and the last three are then overwritten.
    // xBeeZigbeePacketBase builds the same layout for XBee reports, so the sensors of both dongles
    // share one map.
    byte[] serial = Arrays.copyOf(ieeeAddr, 11);
    serial[8] = (byte) endpoint;
    serial[9] = (byte) (clusterId >> 8);
    serial[10] = (byte) clusterId;
    return serial;
  }

  /** IEEE: the key of SmartDeviceMapBySerial. */
  byte[] getSerialNo2() {
    return ieeeAddr.clone();
  }

  @Override
  void printPacket(StringBuilder buf) {
    buf.append(Integer.toHexString(type)).append(" ieee:").append(printArray(ieeeAddr))
        .append(" short:").append(printArray(destShortAddr)).append(" ep:").append(Integer.toHexString(endpoint))
        .append(" cluster:").append(Integer.toHexString(clusterId)).append(" value:").append(dataValue);
  }

  /** The frame 'A' 'T' '+' N payload checksum, N = payload + 4. */
  static byte[] frame(byte[] payload) {
    byte[] f = new byte[payload.length + 5];
    f[0] = 'A';
    f[1] = 'T';
    f[2] = '+';
    // Example: a 16-byte payload gives N = 20 and a 21-byte frame.
    f[3] = (byte) (payload.length + 4);
    System.arraycopy(payload, 0, f, 4, payload.length);
    // The checksum is computed while the last byte is still 0.
    f[f.length - 1] = checkSum(f);
    return f;
  }

  /** The answer to the dongle's initial packet. */
  static byte[] responseInitial() {
    return frame(new byte[] { 0x53, 0x47, 0x03, 0x11 });
  }

  /** A value for a device: 0x01, IEEE (8), short (2), endpoint and cluster (3), value (2). */
  public static byte[] setValueFrame(byte[] ieee, byte[] shortAddr, byte[] endpointCluster, int value) {
    byte[] p = new byte[16];
    p[0] = 0x01;
    System.arraycopy(ieee, 0, p, 1, 8);
    System.arraycopy(shortAddr, 0, p, 9, 2);
    System.arraycopy(endpointCluster, 0, p, 11, 3);
    // Only the low 16 bits are sent, high byte first: 300 gives 0x01 0x2C.
    p[14] = (byte) (value >> 8);
    p[15] = (byte) value;
    return frame(p);
  }
}
