/*
 * Parses an XBee AT command response into frame id, command, status and data once the base class
 * has recorded the type byte, and appends them to a log line.
 */
package ixtezo;

import SmartControlLibMain.Utils;

import java.util.Arrays;

/** 0x88 AT command response: frame id, command (2), status, data. */
public class xBeeATResponsePacket extends xBeeZigbeePacketBase {
  int frameId;
  String command;
  int status;
  byte[] data;

  @Override
  void process(byte[] d, short len) {
    super.process(d, len);
    frameId = d[1] & 0xff;
    command = new String(d, 2, 2);
    status = d[4] & 0xff;
    // The data runs from offset 5 to len, so a response without data gives an empty array. len
    // counts the frame data from the type byte on.
    data = Arrays.copyOfRange(d, 5, len);
  }

  @Override
  void printPacket(StringBuilder buf) {
    super.printPacket(buf);
    buf.append(" id:").append(frameId).append(" cmd:").append(command).append(" status:").append(status)
        .append(" data:").append(Utils.printAddr(data));
  }
}
