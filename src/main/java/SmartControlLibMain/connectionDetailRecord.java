/*
 * Holds one output of a rule: the sensor to set, with the value, attribute and timer to set it
 * with. It is copied to and from JSON under matching keys, and missing keys read 0.
 */
package SmartControlLibMain;

import org.json.JSONObject;

public class connectionDetailRecord {
  /**
   * Compared with sensor_db_id values, which AccountBase numbers across the whole account, not per
   * device.
   */
  public int dest_sensor_db_id;
  public int connection_output_value;
  public int connection_output_attr;
  public int connection_output_timer;

  public void setJSONObj(JSONObject json) {
    dest_sensor_db_id = json.optInt("dest_sensor_db_id");
    connection_output_value = json.optInt("connection_output_value");
    connection_output_attr = json.optInt("connection_output_attr");
    connection_output_timer = json.optInt("connection_output_timer");
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("dest_sensor_db_id", dest_sensor_db_id);
    json.put("connection_output_value", connection_output_value);
    json.put("connection_output_attr", connection_output_attr);
    json.put("connection_output_timer", connection_output_timer);
    return json;
  }
}
