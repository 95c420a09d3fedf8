/*
 * A sensor class with no code of its own; SmartDeviceSensorGW gets server, account and owning
 * device unchanged.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

class ExternalSmartDeviceSensorGW extends SmartDeviceSensorGW {
    public ExternalSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}
}
