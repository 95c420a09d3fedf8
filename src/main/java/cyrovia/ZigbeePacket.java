/*
 * Turns a received frame buffer into a packet object chosen by its first byte and applies its
 * effect to the gateway account. Frames starting with 0x91 or 0x92 are parsed, then matched by
 * serial number against the account's device or sensor maps. This updates sensor values and the
 * owning device's stored short address. Frames starting with 0x08 or 0x88 are only parsed. Two
 * helpers compute a frame checksum and format bytes as hex.
 */
package cyrovia;

import SmartControlLibMain.Utils;

import ZaldeZa.SmartDeviceGW;
import ZaldeZa.SmartDeviceSensorGW;

import java.nio.ByteBuffer;

import main.SmartControlGW;

public class ZigbeePacket {
	
	private static int flag = 0;
	/**
	 * Sums every byte except the last, modulo 256, and returns 0xFF minus that sum. For example,
	 * {0x10, 0x20, x} gives 0xCF. An empty or one-byte array gives 0xFF.
	 */
	static byte checkSum(byte[] data) {
		byte cs = 0;
		for(int i=0;i<data.length-1;i++) {
		    cs = (byte)((cs&0xff) + data[i]&0xff);
		}
		
		return (byte)(0xff-(cs&0xff));
	}

	/**
	 * Returns null for an unknown first byte, which the caller logs as unsupported. An exception
	 * is logged and the current zp is returned. For 0x08/0x88 that is the object already created.
	 * The 0x91 and 0x92 branches assign zp only at their end, so a failure there yields null.
	 */
	static ZigbeePacket processPacket(byte[] data_buffer, short data_len) {
		ZigbeePacket zp = null;
		try {
			switch (data_buffer[0] & 0xFF) {
			case 0x08:
			case 0x88:
				zp = new LocalCommandZigbeePacket();
				zp.process(data_buffer, data_len);
				break;
			case 0x91:
				ZCLZigbeePacket zp2 = new ZCLZigbeePacket();
				zp2.process(data_buffer, data_len);
				
				// Cluster 0 is handled as registration, keyed by getSerialNo2 in the device map.
				// Any other cluster is a report, keyed by getSerialNo in the sensor map. Wrapping
				// the serial in a ByteBuffer makes the map lookup compare byte content.
				if(zp2.clusterId==0) {
					/* received register message */
					byte[] sensor_serial = zp2.getSerialNo2();
					SmartDeviceGW sd = (SmartDeviceGW)SmartControlGW.Server.account.SmartDeviceMapBySerial.get(ByteBuffer.wrap(sensor_serial));
					if(sd!=null) {
						String displayStr = "[ZG3] " + Utils.printAddr(sensor_serial);
						displayStr += " " + Utils.printAddr(zp2.destShortAddr);
						// A matching short address leads to init_update_to_device. A different
						// address is stored on the device and sent to the server. Either way, the
						// device is then marked connected.
						if( zp2.destShortAddr[0] == sd.zigbee_dest_short_addr[0] &&
							zp2.destShortAddr[1] == sd.zigbee_dest_short_addr[1] ) {
							
							SmartControlGW.Server.debug(displayStr+" device registration");
							
							
							sd.init_update_to_device();
						} else {
							SmartControlGW.Server.debug(displayStr +" device new short address");
							sd.zigbee_dest_short_addr = zp2.destShortAddr;
							sd.toServer_update_dest_short_addr();
						}
						
						sd.update_conencted();
					}else {
						String newAddr = Utils.printAddr(sensor_serial);
						SmartControlGW.Server.account.toServer_update_found_address(newAddr,0);
						String displayStr = "[ZG4] " + newAddr;
						displayStr += " " + Utils.printAddr(zp2.destShortAddr);
						SmartControlGW.Server.debug(displayStr +" device registration - sensor not-found");
					}
				}else {
					/* received report message */
					byte[] sensor_serial = zp2.getSerialNo();
					SmartDeviceSensorGW si = (SmartDeviceSensorGW)SmartControlGW.Server.account.SmartSensorMapBySerial.get(ByteBuffer.wrap(sensor_serial));
					if(si!=null) {
						String displayStr = "[ZG2] " + Utils.printAddr(sensor_serial);
						displayStr += " " + Utils.printAddr(zp2.destShortAddr);
						displayStr += " " + zp2.dataValue;
						SmartControlGW.Server.debug("[SENSOR:" + si.sensor_name + "(" + si.sensor_db_id + ")]" + displayStr);
						
						si.fromDevice_SetValue(zp2.dataValue);
						// The sensor's owning device takes the report's short address whenever it
						// differs, so a changed address is also picked up from reports.
						SmartDeviceGW sd = (SmartDeviceGW)si.device;
						if( zp2.destShortAddr[0] != sd.zigbee_dest_short_addr[0] ||
								zp2.destShortAddr[1] != sd.zigbee_dest_short_addr[1] ) {
							SmartControlGW.Server.debug("[ZG3] " + Utils.printAddr(sensor_serial) + " " + Utils.printAddr(zp2.destShortAddr) +" device new short address");
							sd.zigbee_dest_short_addr = zp2.destShortAddr;
							sd.toServer_update_dest_short_addr();
						}
						
						
					}else {
						String displayStr = "[ZG4] " + Utils.printAddr(sensor_serial);
						displayStr += " " + Utils.printAddr(zp2.destShortAddr);
						SmartControlGW.Server.debug(displayStr +"device report - sensor not-found");
					}
				}
				
				zp = zp2;
				break;
			case 0x92:
				ZCLZigbeePacket2 zp3 = new ZCLZigbeePacket2();
				zp3.process(data_buffer, data_len);
				
				// Handled like the 0x91 branch, with three differences: a known device with an
				// unchanged address is only logged, update_conencted is never called, and an
				// unknown serial is not reported to the server.
				if(zp3.clusterId==0) {
					/* received register message */
					byte[] sensor_serial = zp3.getSerialNo2();
					SmartDeviceGW sd = (SmartDeviceGW)SmartControlGW.Server.account.SmartDeviceMapBySerial.get(ByteBuffer.wrap(sensor_serial));
					if(sd!=null) {
						String displayStr = "[ZG3] " + Utils.printAddr(sensor_serial);
						displayStr += " " + Utils.printAddr(zp3.destShortAddr);
						if( zp3.destShortAddr[0] == sd.zigbee_dest_short_addr[0] &&
							zp3.destShortAddr[1] == sd.zigbee_dest_short_addr[1] ) {
							
							SmartControlGW.Server.debug(displayStr+" device registration");
						} else {
							SmartControlGW.Server.debug(displayStr +" device new short address");
							sd.zigbee_dest_short_addr = zp3.destShortAddr;
							sd.toServer_update_dest_short_addr();
						}
					}else {
						String displayStr = "[ZG4] " + Utils.printAddr(sensor_serial);
						displayStr += " " + Utils.printAddr(zp3.destShortAddr);
						SmartControlGW.Server.debug(displayStr +" device registration - sensor not-found");
					}
				}else {
					/* received report message */
					byte[] sensor_serial = zp3.getSerialNo();
					SmartDeviceSensorGW si = (SmartDeviceSensorGW)SmartControlGW.Server.account.SmartSensorMapBySerial.get(ByteBuffer.wrap(sensor_serial));
					if(si!=null) {
						String displayStr = "[ZG2] " + Utils.printAddr(sensor_serial);
						displayStr += " " + Utils.printAddr(zp3.destShortAddr);
						displayStr += " " + zp3.dataValue;
						SmartControlGW.Server.debug("[SENSOR:" + si.sensor_name + "(" + si.sensor_db_id + ")]" + displayStr);
						
						si.fromDevice_SetValue(zp3.dataValue);
						SmartDeviceGW sd = (SmartDeviceGW)si.device;
						if( zp3.destShortAddr[0] != sd.zigbee_dest_short_addr[0] ||
								zp3.destShortAddr[1] != sd.zigbee_dest_short_addr[1] ) {
							SmartControlGW.Server.debug("[ZG3] " + Utils.printAddr(sensor_serial) + " " + Utils.printAddr(zp3.destShortAddr) +" device new short address");
							sd.zigbee_dest_short_addr = zp3.destShortAddr;
							sd.toServer_update_dest_short_addr();
						}
					}else {
						String displayStr = "[ZG4] " + Utils.printAddr(sensor_serial);
						displayStr += " " + Utils.printAddr(zp3.destShortAddr);
						SmartControlGW.Server.debug(displayStr +"device report - sensor not-found");
					}
				}
				
				zp = zp3;
				break;
			default:
				break;
			}
		}catch(Exception e) {
			SmartControlGW.Server.warn("",e);
		}

		return zp;

	}

	/**
	 * Empty here, so a type that does not override it leaves the packet unparsed.
	 */
	void process(byte[] data_buffer, short data_len) {

	}

	void printPacket(StringBuilder buf) {

	}
	
	/**
	 * Writes each byte as two lowercase hex digits with no separators. For example, {0x0A, 0xFF}
	 * gives "0aff", and an empty array gives an empty string.
	 */
	public static String printArray(byte[] data) {
        String res = "";
		for (int i=0;i<data.length;i++) {
			short data_recv = (short) (data[i] & 0xff);
			String str = Integer.toHexString(data_recv);
			if(str.length()<2)
				str = "0"+str;
			res += str;
		}

		return res;
	}
}
