/*
 * Parses an XBee transmit status frame, which answers a transmit request that asked for one with a
 * nonzero frame id. It reads the frame id, destination, retry count and delivery and discovery
 * status, and appends them to a log line.
 */
package ixtezo;

import SmartControlLibMain.Utils;

import java.util.Arrays;

/** 0x8B transmit status: frame id, 16-bit destination (2), retry count, delivery status, discovery status. */
public class xBeeTxStatusPacket extends xBeeZigbeePacketBase {
  int frameId;
  byte[] addr16;
  int retries;
  int deliveryStatus;
  int discoveryStatus;

  @Override
  void process(byte[] d, short len) {
    super.process(d, len);
    // The offsets count from the type byte at 0: frame id at 1, destination at 2 and 3, then
    // retries, delivery and discovery at 4, 5 and 6.
    frameId = d[1] & 0xff;
    addr16 = Arrays.copyOfRange(d, 2, 4);
    retries = d[4] & 0xff;
    deliveryStatus = d[5] & 0xff;
    discoveryStatus = d[6] & 0xff;
  }

  @Override
  void printPacket(StringBuilder buf) {
    super.printPacket(buf);
    buf.append(" id:").append(frameId).append(" short:").append(Utils.printAddr(addr16)).append(" retries:").append(retries)
        .append(" delivery:").append(deliveryStatus).append(" discovery:").append(discoveryStatus);
  }
}
