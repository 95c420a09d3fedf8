package ixtezo;

public class xBeeZigbeePacketBase {
  static xBeeZigbeePacketBase processPacket(byte[] data, short len) {
    return null;
  }

  void printPacket(StringBuilder buf) {
  }

  public static byte[] setValueFrame(byte[] ieee, byte[] shortAddr, byte[] endpointCluster, int value) {
    return new byte[0];
  }
}
