package main;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

/** The cloud link: connects to the relay on start(), then sends and reads as a local client does. */
public class AsynchromousTcpClient extends AsynchronousTcpClientGW {
  String host;
  int port;

  public AsynchromousTcpClient(SmartControlGW parent, String host, int port) {
    // No channel yet: frames queued before the connect completes wait in ServerQueue.
    super(parent, null);
    this.host = host;
    this.port = port;
  }

  public void start() {
    parent.debug("[TCP] connect to " + host + ":" + port);
    try {
      AsynchronousSocketChannel c = AsynchronousSocketChannel.open();
      c.connect(new InetSocketAddress(host, port), null, new CompletionHandler<Void, Void>() {
        public void completed(Void v, Void a) {
          parent.debug("[TCP] connected to " + host + ":" + port);
          // Only the current cloud link queues the init frame; a replaced one that connects late
          // does not.
          if (parent.fatc == AsynchromousTcpClient.this) {
            parent.init_send(); // frame 1 is queued before ch is set, so it goes first
          }
          ch = c;
          send();
          read();
        }

        public void failed(Throwable ex, Void a) {
          // ch is set so that close shuts the channel that failed to connect.
          ch = c;
          close();
        }
      });
    } catch (Exception ex) {
      close();
    }
  }

  void close() {
    parent.debug("[TCP] cloud link closed " + host + ":" + port);
    try {
      if (ch != null) {
        ch.close();
      }
    } catch (IOException ex) {
    }
    if (parent.fatc == this) {
      parent.fatc = null; // the sync thread makes a new one
    }
  }
}
