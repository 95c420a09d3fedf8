package main;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.util.concurrent.Executors;

/** The local TCP API: each client gets the sensor values on connect, then every frame, and may send commands. */
public class AsynchronousTcpServerGW {
  // n: the number of threads that run the handlers of this server and its clients (main() passes 1, so
  // the commands of local clients are acted on one at a time).
  public AsynchronousTcpServerGW(SmartControlGW parent, int port, int n) {
    try {
      AsynchronousChannelGroup group = AsynchronousChannelGroup.withFixedThreadPool(n, Executors.defaultThreadFactory());
      AsynchronousServerSocketChannel server = AsynchronousServerSocketChannel.open(group).bind(new InetSocketAddress(port));
      server.accept(null, new CompletionHandler<AsynchronousSocketChannel, Void>() {
        public void completed(AsynchronousSocketChannel ch, Void a) {
          // Accept the next client first, since each accept call yields only one channel.
          server.accept(null, this);
          parent.debug("[TCP] client connected " + ch.hashCode());
          AsynTCPObjGW at = new AsynTCPObjGW();
          at.server = new AsynchronousTcpClientGW(parent, ch);
          parent.SocketMapGW.put(ch.hashCode(), at);
          // The client is sent the sensor values before any of its commands are read.
          parent.account.update_all_sensor_status(at.server);
          at.server.read();
        }

        public void failed(Throwable ex, Void a) {
          parent.warn("[TCP] accept on " + port, ex);
        }
      });
    } catch (IOException ex) {
      // On failure the gateway runs on without the local API; nothing retries.
      parent.warn("[TCP] server on " + port, ex);
    }
  }
}
