package ixtezo;

import SmartControlLibMain.Utils;

import cyrovia.ZCLZigbeePacket2;

import java.util.Arrays;

/**
 * 0x91 explicit receive: source 64-bit (8), 16-bit (2), source and destination endpoint, cluster (2),
 * profile (2), options, then the ZCL frame. report is set for a ZCL report attributes command of the
 * HA profile, whose first attribute's value is read.
 */
public class xBeeExplicitRxPacket extends xBeeZigbeePacketBase {
  byte[] addr64;
  byte[] addr16;
  int srcEndpoint;
  int destEndpoint;
  int clusterId;
  int profileId;
  boolean report;
  int attrId;
  int value;

  @Override
  void process(byte[] data, short len) {
    super.process(data, len);
    addr64 = Arrays.copyOfRange(data, 1, 9);
    addr16 = Arrays.copyOfRange(data, 9, 11);
    srcEndpoint = data[11] & 0xff;
    destEndpoint = data[12] & 0xff;
    clusterId = (data[13] & 0xff) << 8 | data[14] & 0xff;
    profileId = (data[15] & 0xff) << 8 | data[16] & 0xff;
    // ZCL: frame control, manufacturer code if its bit 2 is set, sequence number, command
    int pos = 18 + ((data[18] & 4) != 0 ? 2 : 0) + 2;
    // Example: frame control 0x18 (bit 2 clear) puts the command at byte 20, and 0x1C puts it at
    // 22. 0x0104 is the Home Automation profile and 0x0A is the report attributes command; for
    // other frames report stays false and attrId and value stay 0.
    report = profileId == 0x0104 && (data[pos] & 0xff) == 0x0A;
    if (report) {
      attrId = (data[pos + 2] & 0xff) << 8 | data[pos + 1] & 0xff;
      // Only the first attribute record is read: its id is little-endian, and its type byte is at
      // pos + 3.
      value = ZCLZigbeePacket2.zclValue(data, pos + 3);
    }
  }

  @Override
  void printPacket(StringBuilder buf) {
    super.printPacket(buf);
    buf.append(" src:").append(Utils.printAddr(addr64)).append(" short:").append(Utils.printAddr(addr16))
        .append(" ep:").append(Integer.toHexString(srcEndpoint)).append("->").append(Integer.toHexString(destEndpoint))
        .append(" cluster:").append(Integer.toHexString(clusterId)).append(" profile:").append(Integer.toHexString(profileId));
    if (report) {
      buf.append(" attr:").append(Integer.toHexString(attrId)).append(" value:").append(value);
    }
  }
}
