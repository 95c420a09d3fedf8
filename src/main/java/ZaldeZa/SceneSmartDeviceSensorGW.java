package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

/**
 * A sensor whose output value, when set to the id of a scene, makes that scene current.
 */
class SceneSmartDeviceSensorGW extends SmartDeviceSensorGW {
    public SceneSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}

	@Override
	public void toDevice_SetValue(int pos) {
		int value = getOutputValue();
		// A value that is not a key of SceneMap is ignored, so the scene stays as it is.
		if (account.SceneMap.containsKey(value)) {
			fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] change scene " + value);
			((AccountGW) account).doChangeScene(value, false);
		}
	}
}
