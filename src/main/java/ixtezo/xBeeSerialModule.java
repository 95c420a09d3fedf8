package ixtezo;

import main.SmartControlGW;

public class xBeeSerialModule {
  SmartControlGW parent;

  public xBeeSerialModule(SmartControlGW _parent) {
    parent = _parent;
  }

  public void connect(String port) throws Exception {
  }
}
