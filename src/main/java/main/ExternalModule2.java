package main;

import java.util.concurrent.LinkedBlockingQueue;

/** Uploads the values that updateToCloud puts on ServerQueue4 (cloud host types other than 0). */
public class ExternalModule2 extends ExternalModule {
  public ExternalModule2(SmartControlGW _parent) {
    super(_parent);
  }

  @Override
  LinkedBlockingQueue<ServerQueueObj2> queue() {
    // The upload path is ExternalModule's; only the queue differs.
    return parent.ServerQueue4;
  }
}
