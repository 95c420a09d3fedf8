/*
 * Turns the XBee dongle's received frames into packet objects and acts on them. It also builds the
 * frames that set a device's value. processPacket picks the packet class by type byte. An
 * attribute report sets the matching sensor's value. A node identification re-pushes a known
 * device's settings or reports an unknown device. Both kinds of frame keep the device's 16-bit
 * address current through newShortAddr.
 */
package ixtezo;

import SmartControlLibMain.Utils;

import ZaldeZa.SmartDeviceGW;
import ZaldeZa.SmartDeviceSensorGW;

import java.nio.ByteBuffer;
import java.util.Arrays;

import main.SmartControlGW;

/** An XBee API frame (frame data: type first); processPacket picks the class by type. */
public class xBeeZigbeePacketBase {
  int frameType;

  void process(byte[] data, short len) {
    frameType = data[0] & 0xff;
  }

  void printPacket(StringBuilder buf) {
    buf.append(Integer.toHexString(frameType));
  }

  /**
   * data is the frame data with its type at offset 0. It returns null for any unknown type, and
   * for a 0x91 or 0x95 frame whose handling threw.
   */
  static xBeeZigbeePacketBase processPacket(byte[] data, short len) {
    xBeeZigbeePacketBase xp = null;
    try {
      switch (data[0] & 0xff) {
      case 0x91:
        xBeeExplicitRxPacket rx = new xBeeExplicitRxPacket();
        rx.process(data, len);
        if (rx.report) {
          // The key is built in the same layout as ZCLZigbeePacket.getSerialNo: IEEE (8), source
          // endpoint, cluster high byte, then low byte. For example, endpoint 1 and cluster 0x0402
          // give the last three bytes 01 04 02. ByteBuffer.wrap compares by content, so a fresh
          // array finds the stored key.
          byte[] serial = Arrays.copyOf(rx.addr64, 11);
          serial[8] = (byte) rx.srcEndpoint;
          serial[9] = (byte) (rx.clusterId >> 8);
          serial[10] = (byte) rx.clusterId;
          SmartDeviceSensorGW si = (SmartDeviceSensorGW) SmartControlGW.Server.account.SmartSensorMapBySerial.get(ByteBuffer.wrap(serial));
          String displayStr = "[XB2] " + Utils.printAddr(serial) + " " + Utils.printAddr(rx.addr16);
          if (si != null) {
            SmartControlGW.Server.debug("[SENSOR:" + si.sensor_name + "(" + si.sensor_db_id + ")]" + displayStr + " " + rx.value);
            si.fromDevice_SetValue(rx.value);
            // A report may come from a device that rejoined with a new 16-bit address, which later
            // value frames must use.
            newShortAddr((SmartDeviceGW) si.device, rx.addr16);
          } else {
            SmartControlGW.Server.debug(displayStr + " device report - sensor not-found");
          }
        }
        xp = rx;
        break;
      case 0x95:
        xBeeNodeIdPacket ni = new xBeeNodeIdPacket();
        ni.process(data, len);
        SmartDeviceGW sd = (SmartDeviceGW) SmartControlGW.Server.account.SmartDeviceMapBySerial.get(ByteBuffer.wrap(ni.remote64));
        String displayStr = Utils.printAddr(ni.remote64) + " " + Utils.printAddr(ni.remote16);
        if (sd != null) {
          // the same short address pushes the settings again, a new one is stored and reported
          if (!newShortAddr(sd, ni.remote16)) {
            SmartControlGW.Server.debug("[XB3] " + displayStr + " device registration");
            // An unchanged address means the device announced itself again, so its sensors' values
            // are sent to it again.
            sd.init_update_to_device();
          }
          sd.update_conencted();
        } else {
          // An unknown device is reported by its 64-bit address with 0, where Orvibo discovery
          // passes 1.
          SmartControlGW.Server.account.toServer_update_found_address(Utils.printAddr(ni.remote64), 0);
          SmartControlGW.Server.debug("[XB4] " + displayStr + " device registration - sensor not-found");
        }
        xp = ni;
        break;
      case 0x88:
        xp = new xBeeATResponsePacket();
        xp.process(data, len);
        break;
      case 0x8B:
        xp = new xBeeTxStatusPacket();
        xp.process(data, len);
        break;
      default:
        break;
      }
    } catch (Exception e) {
      // Any exception here, such as a frame too short for its fields or a failed cast, is logged
      // and processing goes on.
      SmartControlGW.Server.warn("", e);
    }
    return xp;
  }

  /** Stores and reports (frame 10) a short address that differs from the device's; true if it did. */
  static boolean newShortAddr(SmartDeviceGW sd, byte[] addr16) {
    // This is also false when both addresses are null. A device with no stored address takes the
    // first one it reports.
    if (Arrays.equals(addr16, sd.zigbee_dest_short_addr)) {
      return false;
    }
    SmartControlGW.Server.debug("[XB3] " + Utils.printAddr(sd.zigbee_mac_addr) + " " + Utils.printAddr(addr16) + " device new short address");
    // The packet's own array is stored, not a copy.
    sd.zigbee_dest_short_addr = addr16;
    sd.toServer_update_dest_short_addr();
    return true;
  }

  /**
   * The ZCL sequence number is shared by all frames. It wraps after 255 frames because it is a
   * byte.
   */
  private static byte seq = 0;

  /**
   * A 0x11 explicit addressing command frame (API mode 1) with the HA profile: On/Off cluster 6
   * gets command on/off, other clusters a write of attribute 0 as uint16.
   */
  public static byte[] setValueFrame(byte[] ieee, byte[] shortAddr, byte[] endpointCluster, int value) {
    // Cluster 0x0006 gets an On/Off cluster-specific command (frame control 0x01): 1 for any
    // nonzero value and 0 for zero. Other clusters get a global Write Attributes (0x02) of
    // attribute 0x0000, type 0x21, with the value low byte first.
    byte[] zcl = (endpointCluster[1] == 0 && endpointCluster[2] == 6)
        ? new byte[] { 0x01, seq++, (byte) (value != 0 ? 1 : 0) }
        : new byte[] { 0x00, seq++, 0x02, 0x00, 0x00, 0x21, (byte) value, (byte) (value >> 8) };
    // The frame data is type, id, 64-bit (8), 16-bit (2), two endpoints, cluster (2), profile (2),
    // radius and options, which makes 20 bytes plus the ZCL bytes. An On/Off frame gives n 23 and
    // 27 bytes in all, with the delimiter, the length and the checksum.
    int n = 20 + zcl.length;
    byte[] f = new byte[n + 4];
    f[0] = 0x7E;
    f[1] = (byte) (n >> 8);
    f[2] = (byte) n;
    f[3] = 0x11;
    f[4] = 0x01; // frame id: asks for a transmit status
    System.arraycopy(ieee, 0, f, 5, 8);
    System.arraycopy(shortAddr, 0, f, 13, 2);
    f[15] = endpointCluster[0]; // source endpoint
    // endpointCluster[0] becomes both the source and the destination endpoint. Its other two bytes
    // give the cluster, high byte first.
    System.arraycopy(endpointCluster, 0, f, 16, 3);
    // Profile 0x0104 is Home Automation. Bytes 21 and 22, radius and options, stay 0.
    f[19] = 0x01;
    f[20] = 0x04;
    System.arraycopy(zcl, 0, f, 23, zcl.length);
    int sum = 0;
    // The checksum covers only the frame data, from the type at 3 through n+2. It is 0xFF minus
    // the low byte of their sum.
    for (int i = 3; i < n + 3; i++) {
      sum += f[i];
    }
    f[n + 3] = (byte) (0xff - (sum & 0xff));
    return f;
  }
}
