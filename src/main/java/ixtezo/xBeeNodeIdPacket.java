/*
 * Parses a node identification frame: the remote device's 16-bit and 64-bit addresses, and its NI
 * string read up to a zero byte. processPacket uses them to look up the device.
 */
package ixtezo;

import SmartControlLibMain.Utils;

import java.util.Arrays;

/** 0x95 node identification: sender 64/16-bit, options, remote 16-bit (2), remote 64-bit (8), NI string. */
public class xBeeNodeIdPacket extends xBeeZigbeePacketBase {
  byte[] remote16;
  byte[] remote64;
  String nodeId;

  @Override
  void process(byte[] data, short len) {
    super.process(data, len);
    // The sender's addresses and options fill offsets 1 to 11, so the remote 16-bit address starts
    // at 12.
    remote16 = Arrays.copyOfRange(data, 12, 14);
    remote64 = Arrays.copyOfRange(data, 14, 22);
    // The NI string ends at the first zero byte or at len. For example, 'A','B' at 22 and 23 and 0
    // at 24 give end 24 and nodeId "AB".
    int end = 22;
    while (end < len && data[end] != 0) {
      end++;
    }
    nodeId = new String(data, 22, end - 22);
  }

  @Override
  void printPacket(StringBuilder buf) {
    super.printPacket(buf);
    buf.append(" node:").append(Utils.printAddr(remote64)).append(" short:").append(Utils.printAddr(remote16))
        .append(" ni:").append(nodeId);
  }
}
