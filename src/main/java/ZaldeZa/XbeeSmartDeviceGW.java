package ZaldeZa;

import SmartControlLibMain.SmartControlServerBase;

/**
 * A device behind the XBee dongle: its sensors send on ServerQueue5.
 */
public class XbeeSmartDeviceGW extends SmartDeviceGW {
	public int old_td_schedule_group_version = 0;

	/**
	 * Being this type is what sends the device's sensor values as XBee frames on ServerQueue5
	 * rather than on ServerQueue2.
	 */
	public XbeeSmartDeviceGW(SmartControlServerBase pparent, String pname, AccountGW paccount){
		super(pparent, pname, paccount);
	}
}
