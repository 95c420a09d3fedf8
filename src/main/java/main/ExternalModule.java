package main;

import java.util.concurrent.LinkedBlockingQueue;

/** Uploads the values that updateToCloud puts on ServerQueue3 (cloud host type 0). */
public class ExternalModule implements Runnable {
  SmartControlGW parent;

  public ExternalModule(SmartControlGW _parent) {
    parent = _parent;
  }

  /**
   * ExternalModule2 overrides this to run the same loop on ServerQueue4.
   */
  LinkedBlockingQueue<ServerQueueObj2> queue() {
    return parent.ServerQueue3;
  }

  @Override
  public void run() {
    while (true) {
      try {
        // take blocks until a value arrives; a failed upload is logged and the loop goes on.
        upload(queue().take());
      } catch (Exception e) {
        parent.warn("[CLOUD_UPLOAD]", e);
      }
    }
  }

  /** Sends the value while the cloud link is open; while it is closed the value is dropped. */
  void upload(ServerQueueObj2 q) {
    CloudServer cloud = parent.cloudServer;
    if (cloud.closeflag) {
      parent.debug("[CLOUD_UPLOAD] link closed, dropped " + q.sensor.sensor_name + "=" + q.currentValue);
    } else {
      cloud.send(q);
    }
  }
}
