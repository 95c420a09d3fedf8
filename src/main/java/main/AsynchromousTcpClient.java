package main;

import java.util.concurrent.LinkedBlockingQueue;

public class AsynchromousTcpClient {
  public LinkedBlockingQueue<ServerQueueObj> ServerQueue = new LinkedBlockingQueue<ServerQueueObj>();

  public AsynchromousTcpClient(SmartControlGW parent, String host, int port) {
  }

  public void start() {
  }

  public void send() {
  }
}
