/*
 * Holds a sensor_lib_db_id and sensor_lib_name pair copied to and from JSON under those keys; a
 * missing id reads 0, a missing name empty.
 */
package SmartControlLibMain;

import org.json.JSONObject;

public class SmartDeviceSensorLibBase {
  SmartControlServerBase fparent;
  public int sensor_lib_db_id;
  public String sensor_lib_name = "";

  public SmartDeviceSensorLibBase(SmartControlServerBase _parent) {
    fparent = _parent;
  }

  public void setJSONObj(JSONObject json) {
    sensor_lib_db_id = json.optInt("sensor_lib_db_id");
    sensor_lib_name = json.optString("sensor_lib_name");
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("sensor_lib_db_id", sensor_lib_db_id);
    json.put("sensor_lib_name", sensor_lib_name);
    return json;
  }
}
