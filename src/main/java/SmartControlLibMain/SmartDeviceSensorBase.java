/*
 * Holds one sensor's settings, an optional ScheduleObj and its sceneInputObj entries keyed by
 * scene_db_id, read from and written to JSON. Subclasses supply fUpdate_def_value, which
 * SmartDeviceBase.refresh_scene calls with a scene's default value and attribute. They also supply
 * addSensorBySerialNo, which AccountBase.addDevice calls once the sensor is in SmartSensorMap.
 */
package SmartControlLibMain;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A sensor (sensor_direction 1) or output of a device, with its schedule and, for each scene,
 * its default value and rules.
 */
public abstract class SmartDeviceSensorBase {
  public SmartControlServerBase fparent;
  public AccountBase account;
  public SmartDeviceBase device;
  public int sensor_db_id;
  public String sensor_name = "";
  public int ti_type;
  public int sensor_direction;
  public int sensor_type;
  public int select_type;
  public int sensor_mode;
  public String sensor_serial = "";
  public int ti_log_flag;
  public int ti_log_resolution;
  /**
   * Null unless the JSON has a "schedule" object; getJSONObject then leaves the key out, so the
   * absence survives a round trip.
   */
  public ScheduleObj schObj = null;
  /**
   * A repeated scene_db_id keeps only the last entry read.
   */
  public ConcurrentHashMap<Integer, sceneInputObj> sceneArray = new ConcurrentHashMap<Integer, sceneInputObj>();

  /**
   * This and the fields below are not written to JSON; pin_force_value and last_sch_mode start at
   * -1 on each load.
   */
  public int pin_force_value = -1;
  public int last_sch_mode = -1;
  public long last_receive = 0;
  public ArrayList<SmartDeviceSensorLog> log = new ArrayList<SmartDeviceSensorLog>();
  public ArrayList<SmartDeviceSensorLog> log_detail = new ArrayList<SmartDeviceSensorLog>();

  public SmartDeviceSensorBase(SmartControlServerBase _parent, AccountBase _account, SmartDeviceBase sd) {
    fparent = _parent;
    account = _account;
    device = sd;
  }

  public abstract boolean fUpdate_def_value(int value, int attr, int timer, boolean checkonly, boolean init);

  public abstract void addSensorBySerialNo();

  /**
   * The base shows the raw value unchanged, 25 giving 25.0; subclasses may convert it.
   */
  public float DisplayValueFloat(int value) {
    return value;
  }

  /**
   * A missing "schedule" leaves any earlier schObj in place, and scene entries are added to
   * sceneArray without clearing it.
   */
  public void setJSONObj(JSONObject json) {
    sensor_db_id = json.optInt("sensor_db_id");
    sensor_name = json.optString("sensor_name");
    ti_type = json.optInt("ti_type");
    sensor_direction = json.optInt("sensor_direction");
    sensor_type = json.optInt("sensor_type");
    select_type = json.optInt("select_type");
    sensor_mode = json.optInt("sensor_mode");
    sensor_serial = json.optString("sensor_serial");
    ti_log_flag = json.optInt("ti_log_flag");
    ti_log_resolution = json.optInt("ti_log_resolution");
    JSONObject json2 = json.optJSONObject("schedule");
    if (json2 != null) {
      schObj = new ScheduleObj();
      schObj.setJSONObj(json2);
    }
    JSONArray list = json.optJSONArray("scenes");
    for (int i = 0; list != null && i < list.length(); i++) {
      sceneInputObj sio = new sceneInputObj();
      sio.setJSONObj(list.getJSONObject(i));
      sceneArray.put(sio.scene_db_id, sio);
    }
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("sensor_db_id", sensor_db_id);
    json.put("sensor_name", sensor_name);
    json.put("ti_type", ti_type);
    json.put("sensor_direction", sensor_direction);
    json.put("sensor_type", sensor_type);
    json.put("select_type", select_type);
    json.put("sensor_mode", sensor_mode);
    json.put("sensor_serial", sensor_serial);
    json.put("ti_log_flag", ti_log_flag);
    json.put("ti_log_resolution", ti_log_resolution);
    if (schObj != null) {
      json.put("schedule", schObj.getJSONObject());
    }
    JSONArray list = new JSONArray();
    for (Map.Entry<Integer, sceneInputObj> entry : sceneArray.entrySet()) {
      list.put(entry.getValue().getJSONObject());
    }
    json.put("scenes", list);
    return json;
  }
}
