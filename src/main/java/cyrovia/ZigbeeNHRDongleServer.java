/*
 * Splits a byte stream from a Zigbee dongle into frames and handles them on a separate thread.
 * ProcessBuffer runs a byte-by-byte state machine whose state and partial frame live in fields, so
 * one frame may span several calls. Data frames that pass the checksum go onto ServerQueue3. A
 * fixed five-byte initial frame is answered directly on the gateway server's ServerQueue2. The
 * constructor starts a ZigbeeProcessor thread that drains ServerQueue3 through
 * ZigbeePacket.processPacket.
 */
package cyrovia;

import SmartControlLibMain.Utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import main.ServerQueueObj;
import main.SmartControlGW;

public class ZigbeeNHRDongleServer {
	public LinkedBlockingQueue<ServerQueueObj> ServerQueue3 = new LinkedBlockingQueue<ServerQueueObj>();

	public ZigbeeNHRDongleServer() {
		new Thread(new ZigbeeProcessor()).start();
	}

	public int state = 0;
	private short data_len;
	private short data_pos;
	private byte[] data_buffer;
	private short data_checksum;

	/**
	 * Each byte is echoed to standard output as unpadded hex. States 0 to 2 require three fixed
	 * header bytes in order. A mismatching byte resets to state 0 and is not itself re-checked as
	 * a new header start.
	 */
	void ProcessBuffer(byte[] buffer, int len) {
		for (int i = 0; i < len; i++) {
			short data_recv = (short) (buffer[i] & 0xff);
			
			System.out.print(Integer.toHexString(data_recv) + " ");
			
			switch (state) {
			case 0:
				if (data_recv == 0x41) {
					state++;
				} else {
					state = 0;
				}
				break;
			case 1:
				if (data_recv == 0x54) {
					state++;
				} else {
					state = 0;
				}
				break;
			case 2:
				if (data_recv == 0x2B) {
					state++;
				} else {
					state = 0;
				}
				break;
			case 3:
				if (data_recv == 0x53) {
					// this is initial flag
					state = 5;
					data_len = 5;
					data_pos = 0;
					data_buffer = new byte[5];
				} else {
					// The payload length is this byte minus four, because data_pos starts at 4. A
					// value of 6 means two payload bytes follow, then the checksum. A value of 4
					// or less makes the very next byte the checksum.
					data_len = data_recv;
					data_pos = 4;
					data_buffer = new byte[data_len];
					// 0xc0 is the sum of the three header bytes, so the running sum covers the
					// header, the length byte and the payload, modulo 256.
					data_checksum = (short) (0xc0 + data_recv & 0xff);
					state++;
				}
				break;
				
			case 4:
				if (data_pos < data_len) {
					data_buffer[data_pos - 4] = (byte) data_recv;
					data_checksum = (short) ((data_checksum + data_recv) & 0xFF);
					data_pos++;
				} else {
					// Example: length 6 with payload 01 02 sums to 0xc9, so the checksum byte must
					// be 0x36. Both outcomes return to state 0, so a bad frame is logged and
					// dropped.
					if (((0xFF - (data_checksum & 0xFF)) == (data_recv & 0xFF))) {
						ServerQueueObj send = new ServerQueueObj();
						send.data = data_buffer;
						ServerQueue3.add(send);
					} else {
						SmartControlGW.println("[ZGB] nok->checksum:" + (0xFF - (data_checksum & 0xFF)) + " "
								+ (data_recv & 0xFF) + " buffer:" + Utils.printAddr(data_buffer));
					}
					state = 0;
				}
				break;
				
			case 5:
				// initial packet: answer it with the initial response
				if (data_pos < data_len) {
					data_buffer[data_pos] = (byte) data_recv;
					data_pos++;
				}
				if (data_pos == data_len) {
					if (data_buffer[0]==0x47 && data_buffer[1]==0x03 && data_buffer[2]==0x11) {
						System.out.print("[ZIGBEE] receive Initial");
						ServerQueueObj sq = new ServerQueueObj();
						sq.data = ZCLZigbeePacket.responseInitial();
						SmartControlGW.Server.ServerQueue2.add(sq);
					}else {
						SmartControlGW.println("[ZIGBEE] receive Initial -- failure");
					}
					state = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	public class ZigbeeProcessor implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					ServerQueueObj q;
					// poll waits at most 1 ms. The inner loop drains the queue, and the outer loop
					// keeps polling forever. An exception is printed and the loop carries on.
					while ((q = ServerQueue3.poll(1, TimeUnit.MILLISECONDS)) != null) {
						ZigbeePacket zp = ZigbeePacket.processPacket(q.data, (short) q.data.length);
						if (zp != null) {
							if(SmartControlGW.Server.ffpin2!=null) {
								SmartControlGW.Server.ffpin2.pulse(100, false);
							}
							StringBuilder buf = new StringBuilder();
							zp.printPacket(buf);
							SmartControlGW.Server.debug("[ZGB] " + buf.toString());
						} else {
							SmartControlGW.Server.warn("[ZGB] packet-not-support");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
