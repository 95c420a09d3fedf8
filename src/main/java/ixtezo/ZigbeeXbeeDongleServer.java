/*
 * Splits a byte stream from a Zigbee dongle into checksum-checked frames and hands them to a
 * consumer thread. ProcessBuffer keeps its state machine and partial frame in fields, so frames
 * may span calls, and adds each valid payload to ServerQueue3. The ZigbeeProcessor thread started
 * by the constructor drains that queue through xBeeZigbeePacketBase.processPacket and logs the
 * result.
 */
package ixtezo;

import SmartControlLibMain.Utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import main.ServerQueueObj;
import main.SmartControlGW;

public class ZigbeeXbeeDongleServer {
	public LinkedBlockingQueue<ServerQueueObj> ServerQueue3 = new LinkedBlockingQueue<ServerQueueObj>();
	
	public ZigbeeXbeeDongleServer() {
		new Thread(new ZigbeeProcessor()).start();
	}

	public int state = 0;
	private int data_len;
	private int data_pos;
	private byte[] data_buffer;
	private short data_checksum;

	void ProcessBuffer(byte[] buffer, int len) {
		for (int i = 0; i < len; i++) {
			short data_recv = (short) (buffer[i] & 0xff);
			
			System.out.print(Integer.toHexString(data_recv) + " ");
			
			switch (state) {
			case 0:
				if (data_recv == 0x7E) {
					state++;
				} else {
					state = 0;
				}
				break;
				
			case 1:
				// The length is two bytes, high byte first. For example, 0x01 0x02 gives 258
				// payload bytes, up to 65535.
				data_len = data_recv;
				state++;
				break;
				
			case 2:
				data_len = data_len * 256 + data_recv;
				data_pos = 0;
				data_buffer = new byte[data_len];
				data_checksum = 0;
				state++;
				break;
				
			case 3:
				if (data_pos < data_len) {
					data_buffer[data_pos] = (byte) data_recv;
					data_checksum = (short) ((data_checksum + data_recv) & 0xFF);
					data_pos++;
				} else {
					// The checksum covers only the payload. Payload 10 20 sums to 0x30, so the
					// byte must be 0xCF. A zero length makes the next byte the checksum, which
					// must be 0xFF.
					if (((0xFF - (data_checksum & 0xFF)) == (data_recv & 0xFF))) {
						ServerQueueObj send = new ServerQueueObj();
						send.data = data_buffer;
						ServerQueue3.add(send);
					} else {
						SmartControlGW.println("[XBE] nok->checksum:" + (0xFF - (data_checksum & 0xFF)) + " "
								+ (data_recv & 0xFF) + " buffer:" + Utils.printAddr(data_buffer));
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
					// Each poll waits at most 1 ms. Exceptions are printed, and the outer loop
					// keeps running.
					while ((q = ServerQueue3.poll(1, TimeUnit.MILLISECONDS)) != null) {
						xBeeZigbeePacketBase zp = xBeeZigbeePacketBase.processPacket(q.data, (short) q.data.length);
						if (zp != null) {
							if (SmartControlGW.Server.ffpin2 != null) {
								SmartControlGW.Server.ffpin2.pulse(100, false);
							}
							StringBuilder buf = new StringBuilder();
							zp.printPacket(buf);
							SmartControlGW.Server.debug("[XBE] " + buf.toString());
						} else {
							SmartControlGW.Server.warn("[XBE] packet-not-support");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
