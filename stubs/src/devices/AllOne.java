package devices;

public class AllOne {
  public void emit(byte[] data) throws Exception {
  }
}
