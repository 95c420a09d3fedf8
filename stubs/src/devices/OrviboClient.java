package devices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrviboClient {
  public Map<String, Object> getAllDevices() {
    return new ConcurrentHashMap<String, Object>();
  }
}
