/*
 * A device class with no code of its own; SmartDeviceGW receives its constructor arguments.
 */
package ZaldeZa;

import SmartControlLibMain.SmartControlServerBase;

class ArviboRemoteSmartDeviceGW extends SmartDeviceGW {
	public ArviboRemoteSmartDeviceGW(SmartControlServerBase pparent, String pname, AccountGW paccount){
		super(pparent, pname, paccount);
	}
}
