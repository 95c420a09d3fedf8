package main;

import SmartControlLibMain.Utils;
import ZaldeZa.SmartDeviceSensorGW;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.util.concurrent.LinkedBlockingQueue;

/** One TCP peer (a local API client here, the cloud relay in AsynchromousTcpClient): writes ServerQueue, acts on the frames it reads. */
public class AsynchronousTcpClientGW {
  public LinkedBlockingQueue<ServerQueueObj> ServerQueue = new LinkedBlockingQueue<ServerQueueObj>();
  SmartControlGW parent;
  AsynchronousSocketChannel ch; // null while not connected: frames stay queued
  ByteBuffer readBuf = ByteBuffer.allocate(4096);
  boolean writing = false;

  public AsynchronousTcpClientGW(SmartControlGW parent, AsynchronousSocketChannel ch) {
    this.parent = parent;
    this.ch = ch;
  }

  /** Writes the queued frames in order, one write at a time (the channel allows no more). */
  public void send() {
    ServerQueueObj o;
    synchronized (this) {
      // The check and the flag change under one lock so writes never overlap, and poll removes a
      // frame only when it will be written.
      if (writing || ch == null || (o = ServerQueue.poll()) == null) {
        return;
      }
      writing = true;
    }
    ByteBuffer b = ByteBuffer.wrap(o.data);
    ch.write(b, b, new CompletionHandler<Integer, ByteBuffer>() {
      public void completed(Integer n, ByteBuffer b) {
        // A write may send part of the buffer; the rest goes out before the next frame.
        if (b.hasRemaining()) {
          ch.write(b, b, this);
          return;
        }
        synchronized (AsynchronousTcpClientGW.this) {
          writing = false;
        }
        // This picks up frames queued while the write ran.
        send();
      }

      public void failed(Throwable ex, ByteBuffer b) {
        close();
      }
    });
  }

  /** Reads from the peer until it goes, acting on each whole frame. */
  void read() {
    ch.read(readBuf, null, new CompletionHandler<Integer, Void>() {
      public void completed(Integer n, Void a) {
        if (n < 0) {
          close();
          return;
        }
        // flip exposes the bytes read, and compact below keeps a partial frame for the next read.
        readBuf.flip();
        while (readBuf.remaining() >= 3) {
          int p = readBuf.position();
          // A frame is 'Z' (90), then a 16-bit length, low byte first, then len bytes: 5A 11 00
          // announces 17 more, 20 in all.
          int len = (readBuf.get(p + 1) & 0xff) | ((readBuf.get(p + 2) & 0xff) << 8);
          // A length that can never fit the 4096-byte buffer counts as noise, so the loop never
          // waits on it.
          if (readBuf.get(p) != 90 || len + 3 > readBuf.capacity()) {
            readBuf.get(); // not a frame start: skip to the next 'Z'
            continue;
          }
          if (readBuf.remaining() < len + 3) {
            break; // the rest of the frame comes with the next read
          }
          byte[] f = new byte[len + 3];
          readBuf.get(f);
          processFrame(f);
        }
        readBuf.compact();
        ch.read(readBuf, null, this);
      }

      public void failed(Throwable ex, Void a) {
        close();
      }
    });
  }

  void processFrame(byte[] f) {
    try {
      // The type byte is at 3: 2 sets a value (sensor id at 4, three ints at 8, 12, 16) and 9
      // changes the scene (id at 4).
      if (f.length >= 20 && f[3] == 2) {
        SmartDeviceSensorGW s = (SmartDeviceSensorGW) parent.account.SmartSensorMap.get(Utils.copyBytesToInt(f, 4));
        parent.debug("[TCP] receive set value " + Utils.copyBytesToInt(f, 4) + (s == null ? " unknown sensor" : ""));
        if (s != null) {
          s.fromServer_ForceSetValue(Utils.copyBytesToInt(f, 8), Utils.copyBytesToInt(f, 12), Utils.copyBytesToInt(f, 16));
        }
      } else if (f.length >= 8 && f[3] == 9) {
        parent.debug("[TCP] receive change scene " + Utils.copyBytesToInt(f, 4));
        parent.account.doChangeScene(Utils.copyBytesToInt(f, 4), false);
      } else {
        parent.debug("[TCP] receive unknown frame, length " + f.length);
      }
    } catch (Exception ex) {
      parent.warn("[TCP] processFrame", ex);
    }
  }

  void close() {
    parent.debug("[TCP] client closed " + ch.hashCode());
    parent.CloseSocket(ch);
  }
}
