package main;

import devices.OrviboClient;

public class OrviboClientGW {
  public OrviboClient client = new OrviboClient();

  public OrviboClientGW(SmartControlGW parent) {
  }

  public void DoDiscovery() {
  }

  public void processDiscovery() {
  }

  public void processDiscovery2() {
  }
}
