package ixtezo;

import cyrovia.SerialModule;

import main.SmartControlGW;

/** The XBee dongle's serial port: as SerialModule at 9600, into xBeeSerialServer, writing ServerQueue5. */
public class xBeeSerialModule extends SerialModule {
  public xBeeSerialModule(SmartControlGW _parent) {
    super(_parent);
  }

  @Override
  public void connect(String port) throws Exception {
    // 9600 baud and ServerQueue5, so the frames queued for XBee devices go out on this port.
    connect(port, 9600, parent.ServerQueue5);
  }

  @Override
  protected void received(byte[] buf, int n) {
    parent.xBeeSerialServer.ProcessBuffer(buf, n);
  }
}
