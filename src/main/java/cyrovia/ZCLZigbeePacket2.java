package cyrovia;

/**
 * A 0x92 report: the head of a 0x91 report, then a ZCL attribute report: attribute id (2), ZCL data
 * type (1), value in that type's size, little-endian.
 */
public class ZCLZigbeePacket2 extends ZCLZigbeePacket {
  int attrId;
  int dataType;

  @Override
  void process(byte[] data_buffer, short data_len) {
    super.process(data_buffer, data_len);
    // Unlike the cluster id, the attribute id is little-endian: bytes 0x00 0x04 give 0x0400.
    attrId = (data_buffer[15] & 0xff) << 8 | data_buffer[14] & 0xff;
    dataType = data_buffer[16] & 0xff;
    // This replaces the big-endian value that the head parser read from bytes 14-15.
    dataValue = zclValue(data_buffer, 16);
  }

  /**
   * Reads a ZCL value from its type byte at pos: bool, enum8/16, data, bitmap, unsigned or signed
   * ints of 1 to 4 bytes, little-endian; signed ones are sign-extended.
   */
  public static int zclValue(byte[] data, int pos) {
    int type = data[pos] & 0xff;
    // Example: type 0x29 gives size 2, and type 0x23 gives size 4.
    int size = (type == 0x10 || type == 0x30) ? 1 : type == 0x31 ? 2 : (type & 7) + 1;
    int value = 0;
    for (int i = size; i > 0; i--) {
      value = value << 8 | data[pos + i] & 0xff;
    }
    // Example: an int8 byte of 0xFE gives -2; a 4-byte value needs no extension.
    if ((type & 0xf8) == 0x28 && size < 4) {
      value = value << (32 - 8 * size) >> (32 - 8 * size);
    }
    return value;
  }

  @Override
  void printPacket(StringBuilder buf) {
    super.printPacket(buf);
    buf.append(" attr:").append(Integer.toHexString(attrId)).append(" type:").append(Integer.toHexString(dataType));
  }
}
