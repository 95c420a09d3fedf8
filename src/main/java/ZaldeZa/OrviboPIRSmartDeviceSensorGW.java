/*
 * A sensor class with no code of its own; SmartDeviceSensorGW receives server, account and owning
 * device as given.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

class OrviboPIRSmartDeviceSensorGW extends SmartDeviceSensorGW {
    public OrviboPIRSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}
}
