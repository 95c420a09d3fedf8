package main;

public class ExternalModule2 implements Runnable {
  SmartControlGW parent;

  public ExternalModule2(SmartControlGW _parent) {
    parent = _parent;
  }

  @Override
  public void run() {
  }
}
