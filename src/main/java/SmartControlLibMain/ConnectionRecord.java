/*
 * Holds one rule's trigger settings and its list of connectionDetailRecord outputs, read from and
 * written to JSON under matching keys. setJSONObj adds one detail per "details" entry in order,
 * and getJSONObject writes them back in that order, so the output reloads unchanged. Missing
 * numbers read as 0.
 */
package SmartControlLibMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A rule of a sensor in one scene: when the sensor's value matches, each detail sets its
 * destination sensor.
 */
public class ConnectionRecord {
  public int id;
  public int triggerMode;
  public int connection_data;
  public int connection_input_value;
  public int connection_input_value2;
  /**
   * Keeps the JSON order, and duplicates are allowed.
   */
  public ArrayList<connectionDetailRecord> conDetail = new ArrayList<connectionDetailRecord>();

  /**
   * Appends to conDetail without clearing it, so loading into the same object twice doubles the
   * details.
   */
  public void setJSONObj(JSONObject json) {
    id = json.optInt("id");
    triggerMode = json.optInt("triggerMode");
    connection_data = json.optInt("connection_data");
    connection_input_value = json.optInt("connection_input_value");
    connection_input_value2 = json.optInt("connection_input_value2");
    JSONArray list = json.optJSONArray("details");
    for (int i = 0; list != null && i < list.length(); i++) {
      connectionDetailRecord cd = new connectionDetailRecord();
      cd.setJSONObj(list.getJSONObject(i));
      conDetail.add(cd);
    }
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("id", id);
    json.put("triggerMode", triggerMode);
    json.put("connection_data", connection_data);
    json.put("connection_input_value", connection_input_value);
    json.put("connection_input_value2", connection_input_value2);
    JSONArray list = new JSONArray();
    for (connectionDetailRecord cd : conDetail) {
      list.put(cd.getJSONObject());
    }
    json.put("details", list);
    return json;
  }
}
