/*
 * A device class with no code of its own; SmartDeviceGW takes its constructor arguments.
 */
package ZaldeZa;

import SmartControlLibMain.SmartControlServerBase;

class TimerSmartDeviceGW extends SmartDeviceGW {
	public TimerSmartDeviceGW(SmartControlServerBase pparent, String pname, AccountGW paccount){
		super(pparent, pname, paccount);
	}
}
