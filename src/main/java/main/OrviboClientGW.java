/*
 * Connects Orvibo discovery to the account. DoDiscovery runs a search and logs failures. The two
 * process methods then walk the MAC addresses found, reporting unknown ones to the server or
 * marking known ones as connected.
 */
package main;

import SmartControlLibMain.SmartDeviceBase;
import ZaldeZa.SmartDeviceGW;
import devices.OrviboClient;

public class OrviboClientGW {
  public OrviboClient client = new OrviboClient();
  private final SmartControlGW parent;

  public OrviboClientGW(SmartControlGW parent) {
    this.parent = parent;
  }

  public void DoDiscovery() {
    try {
      client.discover();
    } catch (Exception e) {
      parent.warn("[ORVIBO] discovery", e);
    }
  }

  /** Reports each found device that the account does not have. */
  public void processDiscovery() {
    for (String mac : client.getAllDevices().keySet()) {
      // An unknown MAC is reported with 1, where XBee node identification passes 0.
      if (parent.account.FindSerial(mac) == null) {
        parent.debug("[ORVIBO] found " + mac);
        parent.account.toServer_update_found_address(mac, 1);
      }
    }
  }

  /** Marks each found device that the account has as connected. */
  public void processDiscovery2() {
    for (String mac : client.getAllDevices().keySet()) {
      SmartDeviceBase sd = parent.account.FindSerial(mac);
      // A MAC with no device fails instanceof, so null needs no separate check.
      if (sd instanceof SmartDeviceGW) {
        ((SmartDeviceGW) sd).update_conencted();
      }
    }
  }
}
