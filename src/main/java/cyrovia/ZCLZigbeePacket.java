package cyrovia;

public class ZCLZigbeePacket extends ZigbeePacket {
  int clusterId;
  byte[] destShortAddr = new byte[2];
  int dataValue;

  byte[] getSerialNo() {
    return new byte[11];
  }

  byte[] getSerialNo2() {
    return new byte[8];
  }

  static byte[] responseInitial() {
    return new byte[0];
  }

  public static byte[] setValueFrame(byte[] ieee, byte[] shortAddr, byte[] endpointCluster, int value) {
    return new byte[0];
  }
}
