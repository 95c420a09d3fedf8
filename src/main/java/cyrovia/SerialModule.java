package cyrovia;

import SmartControlLibMain.Utils;

import com.fazecast.jSerialComm.SerialPort;

import java.util.concurrent.LinkedBlockingQueue;

import main.ServerQueueObj;
import main.SmartControlGW;

/**
 * The ZigBee dongle's serial port: every read goes to the NHR frame parser, every frame put on
 * ServerQueue2 is written to the port.
 */
public class SerialModule {
  protected SmartControlGW parent;

  public SerialModule(SmartControlGW _parent) {
    parent = _parent;
  }

  public void connect(String port) throws Exception {
    // The ZigBee dongle runs at 115200 baud; the XBee subclass passes its own speed and queue.
    connect(port, 115200, parent.ServerQueue2);
  }

  protected void received(byte[] buf, int n) {
    parent.SerialServer.ProcessBuffer(buf, n);
  }

  /** Opens the port at baud 8N1, then starts its reader and its writer of the frames of out. */
  protected void connect(String port, int baud, LinkedBlockingQueue<ServerQueueObj> out) throws Exception {
    SerialPort sp = SerialPort.getCommPort(port);
    sp.setComPortParameters(baud, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
    // Semi-blocking with timeout 0: a read waits until at least one byte arrives, then returns
    // what is there.
    sp.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
    if (!sp.openPort()) {
      throw new Exception("cannot open " + port);
    }
    parent.debug("[SERIAL] open " + port + " " + baud);
    new Thread(() -> {
      byte[] buf = new byte[256];
      while (true) {
        int n = sp.readBytes(buf, buf.length);
        if (n > 0) {
          received(buf, n);
        } else if (n < 0) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    }).start();
    new Thread(() -> {
      while (true) {
        try {
          // take blocks until a frame is queued; frames are written in queue order, one at a time.
          byte[] data = out.take().data;
          parent.debug("[SERIAL] " + port + " write " + Utils.printAddr(data));
          sp.writeBytes(data, data.length);
        } catch (InterruptedException e) {
          return;
        }
      }
    }).start();
  }
}
