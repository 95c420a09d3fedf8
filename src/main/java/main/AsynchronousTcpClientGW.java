package main;

import java.util.concurrent.LinkedBlockingQueue;

public class AsynchronousTcpClientGW {
  public LinkedBlockingQueue<ServerQueueObj> ServerQueue = new LinkedBlockingQueue<ServerQueueObj>();

  public void send() {
  }
}
