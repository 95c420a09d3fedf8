/*
 * A sensor class adding nothing to SmartDeviceSensorGW; its constructor passes server, account and
 * owning device through.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

class ArviboSmartDeviceSensorGW extends SmartDeviceSensorGW {
    public ArviboSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}
}
