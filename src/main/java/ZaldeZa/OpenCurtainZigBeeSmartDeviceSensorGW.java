/*
 * A sensor class that adds nothing to ZigBeeSmartDeviceSensorGW; its constructor forwards server,
 * account and owning device unchanged.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

class OpenCurtainZigBeeSmartDeviceSensorGW extends ZigBeeSmartDeviceSensorGW {
    public OpenCurtainZigBeeSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}
}
