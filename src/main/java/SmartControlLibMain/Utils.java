package SmartControlLibMain;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Byte copies (little-endian), hex addresses and the files of the working directory.
 */
public class Utils {
  /**
   * Little-endian: 0x01020304 writes 04 03 02 01 from pos. Four bytes from pos must fit in data.
   */
  public static void copyIntToBytes(byte[] data, int pos, int value) {
    for (int i = 0; i < 4; i++) {
      data[pos + i] = (byte) (value >> (8 * i));
    }
  }

  public static void copyLongToBytes(byte[] data, int pos, long value) {
    for (int i = 0; i < 8; i++) {
      data[pos + i] = (byte) (value >> (8 * i));
    }
  }

  /**
   * Reverses copyIntToBytes. The & 0xff stops each byte from carrying its sign into the result.
   */
  public static int copyBytesToInt(byte[] data, int pos) {
    int value = 0;
    for (int i = 3; i >= 0; i--) {
      value = (value << 8) | (data[pos + i] & 0xff);
    }
    return value;
  }

  public static long copyBytesToLong(byte[] data, int pos) {
    long value = 0;
    for (int i = 7; i >= 0; i--) {
      value = (value << 8) | (data[pos + i] & 0xff);
    }
    return value;
  }

  /**
   * Reads len bytes from hex text, two digits a byte, first byte first. Missing or non-hex digits
   * read as 0, so a short or bad address never fails.
   */
  public static byte[] GetAddr(String hex, int len) {
    // "0A1" with len 2 gives 0x0A and 0x10, because the missing fourth digit reads as 0.
    byte[] addr = new byte[len];
    for (int i = 0; i < len; i++) {
      int value = 0;
      for (int j = 0; j < 2; j++) {
        int pos = i * 2 + j;
        int digit = (hex != null && pos < hex.length()) ? Character.digit(hex.charAt(pos), 16) : 0;
        // Character.digit returns -1 for a non-hex character, and that is clamped to 0.
        value = value * 16 + Math.max(digit, 0);
      }
      addr[i] = (byte) value;
    }
    return addr;
  }

  /**
   * Gives two upper-case hex digits a byte with no separator, the form that GetAddr reads.
   */
  public static String printAddr(byte[] addr) {
    // A null array gives an empty string.
    if (addr == null) {
      return "";
    }
    StringBuilder buf = new StringBuilder();
    for (byte b : addr) {
      buf.append(String.format("%02X", b & 0xff));
    }
    return buf.toString();
  }

  public static String loadfromFile(String name) {
    byte[] data = read(name);
    // Null when the file cannot be read.
    return data == null ? null : new String(data, StandardCharsets.UTF_8);
  }

  public static void saveToFile(String name, String text) {
    write(text.getBytes(StandardCharsets.UTF_8), name);
  }

  public static void removeFile(String name) {
    // The result of delete is ignored, so a missing file raises no error.
    new File(name).delete();
  }

  public static byte[] read(String name) {
    try {
      return Files.readAllBytes(new File(name).toPath());
    } catch (IOException ex) {
      return null;
    }
  }

  public static void write(byte[] data, String name) {
    try {
      Files.write(new File(name).toPath(), data);
    } catch (IOException ex) {
      // Write failures are only printed, and the caller is not told.
      ex.printStackTrace();
    }
  }

  /**
   * Downloads url into the file name; false when the download fails.
   */
  public static boolean readBinaryFromUrl(String url, String name) {
    // The stream closes on every path. An existing file is overwritten.
    try (InputStream is = new URL(url).openStream()) {
      Files.copy(is, new File(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException ex) {
      return false;
    }
  }
}
