package main;

public class AsynchronousTcpServerGW {
  public AsynchronousTcpServerGW(SmartControlGW parent, int port, int n) {
  }
}
