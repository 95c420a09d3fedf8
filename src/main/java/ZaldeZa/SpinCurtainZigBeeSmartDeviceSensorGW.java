/*
 * A sensor class adding nothing to ZigBeeSmartDeviceSensorGW; its constructor passes server,
 * account and owning device straight through.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

class SpinCurtainZigBeeSmartDeviceSensorGW extends ZigBeeSmartDeviceSensorGW {
    public SpinCurtainZigBeeSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}
}
