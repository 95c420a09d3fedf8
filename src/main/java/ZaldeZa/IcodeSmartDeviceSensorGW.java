/*
 * A sensor class adding nothing to SmartDeviceSensorGW; its constructor forwards server, account
 * and owning device.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

class IcodeSmartDeviceSensorGW extends SmartDeviceSensorGW {
    public IcodeSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}
}
