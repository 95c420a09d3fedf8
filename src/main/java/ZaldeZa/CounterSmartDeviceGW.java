/*
 * A device class that adds nothing to SmartDeviceGW; it only forwards its constructor arguments.
 */
package ZaldeZa;

import SmartControlLibMain.SmartControlServerBase;

class CounterSmartDeviceGW extends SmartDeviceGW {
	public CounterSmartDeviceGW(SmartControlServerBase pparent, String pname, AccountGW paccount){
		super(pparent, pname, paccount);
	}
}
