/*
 * Siren sensor that drives gateway pin ffpin3 and marks its device for cloud update when loaded
 * from JSON.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;

import org.json.JSONObject;

import main.SmartControlGW;

class SirenSmartDeviceSensorGW extends ZigBeeSmartDeviceSensorGW {
    public SirenSmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account,SmartDeviceBase sd) {
		super(_parent, _account,sd);
	}

	public void setJSONObj(JSONObject json){
		super.setJSONObj(json);
		device.updateToCloud = 1;
    }
	
	@Override
	public void forceChangeCurrentValue(int newcurrentValue){
		// Uses lastCurrentValue as it stands before super applies the new value: zero drives the
		// pin low, anything else high.
		if(lastCurrentValue==0) {
		   if(SmartControlGW.Server.ffpin3 !=null) SmartControlGW.Server.ffpin3.low();
		}else {
		  if(SmartControlGW.Server.ffpin3 !=null) SmartControlGW.Server.ffpin3.high();
		}
		super.forceChangeCurrentValue(newcurrentValue);
	}

}
