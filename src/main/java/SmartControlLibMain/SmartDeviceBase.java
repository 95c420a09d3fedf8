/*
 * Holds a device's settings and its sensors. setJSONObj copies each setting and builds one sensor
 * per "sensors" entry through the subclass's CreateSmartDeviceSensor factory. It then lets that
 * sensor read its own JSON. getJSONObject writes the same keys back, so AccountBase can copy a
 * device by round trip. refresh_scene reads the account's scene ids and passes each sensor's scene
 * default to fUpdate_def_value.
 */
package SmartControlLibMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A device of the account and the sensors it holds.
 */
public abstract class SmartDeviceBase {
  public SmartControlServerBase fparent;
  /**
   * refresh_scene reads scene_db_id and default_scene_db_id from here, so this must be set before
   * that call.
   */
  public AccountBase account;
  public int device_db_id;
  public String device_name = "";
  public int device_type;
  public int libd_type;
  public String serial_no = "";
  public String fdest_short_addr = "";
  public int refresh_time;
  public int ping_time;
  public String config_file = "";
  public int config_file2;
  public int updateToCloud;
  public String desc = "";
  public int room_id;
  public int advance_configure;

  /**
   * connected, last_refresh and last_ping are not written by getJSONObject, so each load starts
   * them at 0.
   */
  public int connected = 0;
  public long last_refresh = 0;
  public long last_ping = 0;
  /**
   * Every sensor of the device, whatever its direction; AccountBase.addDevice files each one in
   * SmartSensorMap.
   */
  public ArrayList<SmartDeviceSensorBase> inputSensor = new ArrayList<SmartDeviceSensorBase>();

  public SmartDeviceBase(SmartControlServerBase pparent, String pname, AccountBase paccount) {
    fparent = pparent;
    device_name = pname;
    account = paccount;
  }

  /**
   * Called with ti_type, sensor_direction, sensor_db_id (as recordke) and sensor_type before the
   * sensor reads its JSON; its result is used at once.
   */
  public abstract SmartDeviceSensorBase CreateSmartDeviceSensor(int ti_type, int sensor_direction, int recordke, int sensor_type);

  /**
   * Does nothing here; AccountBase.addDevice calls it after putting the device in SmartDeviceMap.
   */
  public void addDeviceBySerialNo() {
  }

  public void init_update_to_device() {
  }

  public void toServer_update_config_file() {
  }

  /**
   * Appends to inputSensor without clearing it, so a second load adds the sensors again.
   */
  public void setJSONObj(JSONObject json) {
    device_db_id = json.optInt("device_db_id");
    device_name = json.optString("device_name");
    device_type = json.optInt("device_type");
    libd_type = json.optInt("libd_type");
    serial_no = json.optString("serial_no");
    fdest_short_addr = json.optString("fdest_short_addr");
    refresh_time = json.optInt("refresh_time");
    ping_time = json.optInt("ping_time");
    config_file = json.optString("config_file");
    config_file2 = json.optInt("config_file2");
    updateToCloud = json.optInt("updateToCloud");
    desc = json.optString("desc");
    room_id = json.optInt("room_id");
    advance_configure = json.optInt("advance_configure");
    JSONArray list = json.optJSONArray("sensors");
    for (int i = 0; list != null && i < list.length(); i++) {
      JSONObject json2 = list.getJSONObject(i);
      SmartDeviceSensorBase sensor = CreateSmartDeviceSensor(json2.optInt("ti_type"), json2.optInt("sensor_direction"), json2.optInt("sensor_db_id"), json2.optInt("sensor_type"));
      sensor.setJSONObj(json2);
      inputSensor.add(sensor);
    }
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("device_db_id", device_db_id);
    json.put("device_name", device_name);
    json.put("device_type", device_type);
    json.put("libd_type", libd_type);
    json.put("serial_no", serial_no);
    json.put("fdest_short_addr", fdest_short_addr);
    json.put("refresh_time", refresh_time);
    json.put("ping_time", ping_time);
    json.put("config_file", config_file);
    json.put("config_file2", config_file2);
    json.put("updateToCloud", updateToCloud);
    json.put("desc", desc);
    json.put("room_id", room_id);
    json.put("advance_configure", advance_configure);
    JSONArray list = new JSONArray();
    for (SmartDeviceSensorBase sensor : inputSensor) {
      list.put(sensor.getJSONObject());
    }
    json.put("sensors", list);
    return json;
  }

  /**
   * Gives each sensor the default value of the account's current scene (of the default scene
   * when the sensor has no entry for it); sendFlag sends the result to the device.
   */
  public void refresh_scene(boolean sendFlag) {
    for (SmartDeviceSensorBase sensor : inputSensor) {
      // A sensor with no entry for either scene id is skipped, and its value stays as it was.
      sceneInputObj sio = sensor.sceneArray.get(account.scene_db_id);
      if (sio == null) {
        sio = sensor.sceneArray.get(account.default_scene_db_id);
      }
      if (sio != null) {
        // timer 0 and init false each time; sendFlag false turns into checkonly true.
        sensor.fUpdate_def_value(sio.tis_def_value, sio.tis_def_value_attrb, 0, !sendFlag, false);
      }
    }
  }
}
