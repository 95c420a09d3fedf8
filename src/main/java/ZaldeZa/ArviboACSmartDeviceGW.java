/*
 * A device class that adds nothing to SmartDeviceGW; its constructor passes everything through.
 */
package ZaldeZa;

import SmartControlLibMain.SmartControlServerBase;

class ArviboACSmartDeviceGW extends SmartDeviceGW {
	public ArviboACSmartDeviceGW(SmartControlServerBase pparent, String pname, AccountGW paccount){
		super(pparent, pname, paccount);
	}
}
