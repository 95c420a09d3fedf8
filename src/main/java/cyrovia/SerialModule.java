package cyrovia;

import main.SmartControlGW;

public class SerialModule {
  SmartControlGW parent;

  public SerialModule(SmartControlGW _parent) {
    parent = _parent;
  }

  public void connect(String port) throws Exception {
  }
}
