/*
 * A sensor class with no behavior of its own; its constructor hands server, account and device to
 * SmartDeviceSensorGW.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

class OnvifSmartDeviceSensorGW extends SmartDeviceSensorGW {
    public OnvifSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}
}
