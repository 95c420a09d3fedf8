package main;

public class ExternalModule implements Runnable {
  SmartControlGW parent;

  public ExternalModule(SmartControlGW _parent) {
    parent = _parent;
  }

  @Override
  public void run() {
  }
}
