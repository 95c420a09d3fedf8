/*
 * Sends a sensor's output value to its device by building a set-value frame and queuing it for
 * that dongle's serial writer. An XbeeSmartDeviceGW gets the XBee frame builder and ServerQueue5,
 * and any other device gets the other builder and ServerQueue2. init_update_to_device pushes the
 * current value the same way.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

import cyrovia.ZCLZigbeePacket;

import ixtezo.xBeeZigbeePacketBase;

import main.ServerQueueObj;
import main.SmartControlGW;

/**
 * A sensor of a ZigBee device: its value goes to the device through the ZigBee dongle
 * (ServerQueue2), or through the XBee dongle (ServerQueue5) for an XbeeSmartDeviceGW.
 */
class ZigBeeSmartDeviceSensorGW extends SmartDeviceSensorGW {
    public ZigBeeSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}

	@Override
	public void toDevice_SetValue(int pos) {
		SmartDeviceGW sd = (SmartDeviceGW) device;
		// No frame can be built without the device's IEEE address or this sensor's
		// endpoint-and-cluster bytes, so nothing is queued. The device's short address is not
		// checked here.
		if (sd.zigbee_mac_addr == null || zigbee_cluester_addr == null) {
			return;
		}
		int value = getOutputValue();
		fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] toDevice_SetValue " + value);
		ServerQueueObj sq = new ServerQueueObj();
		// The frame layouts differ by dongle, so the builder and the queue must match.
		if (sd instanceof XbeeSmartDeviceGW) {
			sq.data = xBeeZigbeePacketBase.setValueFrame(sd.zigbee_mac_addr, sd.zigbee_dest_short_addr, zigbee_cluester_addr, value);
			SmartControlGW.Server.ServerQueue5.add(sq);
		} else {
			sq.data = ZCLZigbeePacket.setValueFrame(sd.zigbee_mac_addr, sd.zigbee_dest_short_addr, zigbee_cluester_addr, value);
			SmartControlGW.Server.ServerQueue2.add(sq);
		}
	}

	@Override
	public void init_update_to_device() {
		toDevice_SetValue(0);
	}
}
