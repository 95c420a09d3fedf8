/*
 * A sensor class that adds nothing to SmartDeviceSensorGW; its constructor forwards server,
 * account and owning device unchanged.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

class VirtualSceneSmartDeviceSensorGW extends SmartDeviceSensorGW {
    public VirtualSceneSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}
}
