package cyrovia;

import java.util.Arrays;

/** The dongle's own command (0x08) or answer (0x88): frame id, two-letter command, status (0x88), data. */
public class LocalCommandZigbeePacket extends ZigbeePacket {
  int type;
  int frameId;
  String command;
  int status = -1;
  byte[] data;

  @Override
  void process(byte[] data_buffer, short data_len) {
    // The & 0xff keeps bytes of 0x80 and above positive, so 0x88 compares as 136, not -120.
    type = data_buffer[0] & 0xff;
    frameId = data_buffer[1] & 0xff;
    command = new String(data_buffer, 2, 2);
    int pos = 4;
    // Only an answer carries a status byte, so in an answer the data starts one byte later.
    if (type == 0x88) {
      status = data_buffer[pos++] & 0xff;
    }
    // the buffer holds data_len - 4 payload bytes
    data = Arrays.copyOfRange(data_buffer, pos, data_len - 4);
  }

  @Override
  void printPacket(StringBuilder buf) {
    buf.append(Integer.toHexString(type)).append(" id:").append(frameId).append(" cmd:").append(command);
    if (type == 0x88) {
      buf.append(" status:").append(status);
    }
    buf.append(" data:").append(printArray(data));
  }
}
