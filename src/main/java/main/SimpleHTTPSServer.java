package main;

public class SimpleHTTPSServer {
  public SimpleHTTPSServer(SmartControlGW parent) {
  }
}
