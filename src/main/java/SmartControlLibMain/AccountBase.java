/*
 * Keeps one account's scenes, devices and sensors in maps keyed by their db ids, loading them from
 * JSON and writing them back. setJSONObj reads scenes first, then devices. Each device is built by
 * the subclass's CreateSmartDevice factory, filled from its JSON and passed to addDevice, which
 * also files the device's sensors in SmartSensorMap. New ids are one above the largest key in use.
 * CreateSmartDeviceObj clones a template through its JSON and takes the same factory-and-register
 * path.
 */
package SmartControlLibMain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An account: its scenes, devices and sensors, as smartcontrol.txt and the backend hold them.
 */
public abstract class AccountBase {
  public SmartControlServerBase fparent;
  public int ta_account_id;
  /**
   * Stays -1 until setJSONObj runs, and setJSONObj keeps -1 when the JSON has no scene_db_id, so
   * refresh_scene then falls back to the default scene.
   */
  public int scene_db_id = -1;
  /**
   * SmartDeviceBase.refresh_scene uses this when a sensor has no entry for scene_db_id.
   */
  public int default_scene_db_id;
  public String scane_name = "";
  public SceneBase currentScene = null;
  public int account_gwVersion = 0;
  public int account_viewVersion = 0;
  /**
   * A repeated scene_db_id replaces the earlier scene. getJSONObject writes scenes in map
   * iteration order, not in load order.
   */
  public ConcurrentHashMap<Integer, SceneBase> SceneMap = new ConcurrentHashMap<Integer, SceneBase>();
  public ConcurrentHashMap<Integer, SmartDeviceBase> SmartDeviceMap = new ConcurrentHashMap<Integer, SmartDeviceBase>();
  /**
   * Sensor ids are shared by every device of the account, which is why new_sensor_db_id scans this
   * map rather than one device.
   */
  public ConcurrentHashMap<Integer, SmartDeviceSensorBase> SmartSensorMap = new ConcurrentHashMap<Integer, SmartDeviceSensorBase>();

  public AccountBase(SmartControlServerBase _gw) {
    fparent = _gw;
  }

  /**
   * Callers use the result at once, so a subclass must return a device for every device_type it
   * may meet.
   */
  public abstract SmartDeviceBase CreateSmartDevice(int device_type);

  /**
   * Does nothing here; CreateSmartDeviceObj calls it only when the new device has a non-empty
   * config_file.
   */
  public void add_download_firmware(String fconfig_file) {
  }

  public void debug(String text) {
    fparent.debug(text);
  }

  public void warn(String txt, Throwable exc) {
    fparent.warn(txt, exc);
  }

  /**
   * Adds to the maps without clearing them. A missing "scenes" or "devices" array is skipped, and
   * a missing number reads as 0.
   */
  public void setJSONObj(JSONObject json) {
    ta_account_id = json.optInt("ta_account_id");
    scene_db_id = json.optInt("scene_db_id", -1);
    default_scene_db_id = json.optInt("default_scene_db_id");
    JSONArray list = json.optJSONArray("scenes");
    for (int i = 0; list != null && i < list.length(); i++) {
      SceneBase so = new SceneBase();
      so.setJSONObj(list.getJSONObject(i));
      SceneMap.put(so.scene_db_id, so);
      debug("[INIT] scene " + so.scene_db_id + " " + so.scene_name);
    }
    list = json.optJSONArray("devices");
    for (int i = 0; list != null && i < list.length(); i++) {
      JSONObject json2 = list.getJSONObject(i);
      // The type must be read before setJSONObj, because the factory picks the subclass that will
      // parse the rest.
      SmartDeviceBase sd = CreateSmartDevice(json2.optInt("device_type"));
      sd.setJSONObj(json2);
      addDevice(sd);
    }
  }

  /**
   * Registers a loaded device and its sensors in the maps and by their serial numbers.
   */
  void addDevice(SmartDeviceBase sd) {
    debug("[INIT] device " + sd.device_db_id + " " + sd.device_name + " type " + sd.device_type);
    SmartDeviceMap.put(sd.device_db_id, sd);
    // Runs after the map put, so a subclass override can already find the device in
    // SmartDeviceMap.
    sd.addDeviceBySerialNo();
    for (SmartDeviceSensorBase sensor : sd.inputSensor) {
      debug("[INIT] sensor " + sensor.sensor_db_id + " " + sensor.sensor_name + " ti_type " + sensor.ti_type);
      SmartSensorMap.put(sensor.sensor_db_id, sensor);
      sensor.addSensorBySerialNo();
    }
  }

  /**
   * Writes the same keys that setJSONObj reads, so the result reloads; CreateSmartDeviceObj relies
   * on this to copy a device.
   */
  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("ta_account_id", ta_account_id);
    json.put("scene_db_id", scene_db_id);
    json.put("default_scene_db_id", default_scene_db_id);
    JSONArray list = new JSONArray();
    for (Map.Entry<Integer, SceneBase> entry : SceneMap.entrySet()) {
      list.put(entry.getValue().getJSONObject());
    }
    json.put("scenes", list);
    list = new JSONArray();
    for (Map.Entry<Integer, SmartDeviceBase> entry : SmartDeviceMap.entrySet()) {
      list.put(entry.getValue().getJSONObject());
    }
    json.put("devices", list);
    return json;
  }

  public void updateVersion() {
    account_gwVersion++;
  }

  public void updatePageVersion() {
    account_viewVersion++;
  }

  /**
   * For keys 3 and 7 this gives 8, and for an empty map 1. Gaps below the maximum are never
   * reused.
   */
  public int new_device_db_id() {
    int id = 0;
    for (Integer key : SmartDeviceMap.keySet()) {
      id = Math.max(id, key);
    }
    return id + 1;
  }

  int new_sensor_db_id() {
    int id = 0;
    for (Integer key : SmartSensorMap.keySet()) {
      id = Math.max(id, key);
    }
    return id + 1;
  }

  /**
   * The largest config_file2 of any device plus one; with no devices, or none above 0, it gives 1.
   */
  public int new_config_file2() {
    int id = 0;
    for (SmartDeviceBase sd : SmartDeviceMap.values()) {
      id = Math.max(id, sd.config_file2);
    }
    return id + 1;
  }

  /**
   * Adds a copy of the template device sd2 (its sensors under new ids) with what the wizard
   * gives, queues and reports its config file when it has one, and saves the account.
   */
  public SmartDeviceBase CreateSmartDeviceObj(SmartDeviceBase sd2, String serial, String name, String desc, int new_device_id, int config_file2, String config_file, int room_id, int advance_configure, int uploadToCloud) {
    // getJSONObject builds fresh objects, so the edits below change the copy and leave sd2 as it
    // was.
    JSONObject json = sd2.getJSONObject();
    json.put("device_db_id", new_device_id);
    json.put("serial_no", serial);
    json.put("device_name", name);
    // Null text becomes empty, so the length() check on config_file further down never meets null.
    json.put("desc", desc == null ? "" : desc);
    json.put("config_file", config_file == null ? "" : config_file);
    json.put("config_file2", config_file2);
    json.put("room_id", room_id);
    json.put("advance_configure", advance_configure);
    json.put("updateToCloud", uploadToCloud);
    JSONArray sensors = json.getJSONArray("sensors");
    // Taken before addDevice, so the new sensors don't count yet. With 12 as the largest id and
    // three template sensors, they get 13, 14 and 15.
    int sensor_db_id = new_sensor_db_id();
    for (int i = 0; i < sensors.length(); i++) {
      sensors.getJSONObject(i).put("sensor_db_id", sensor_db_id + i);
    }
    // device_type is not overwritten, so the copy gets the template's subclass.
    SmartDeviceBase sd = CreateSmartDevice(json.optInt("device_type"));
    sd.setJSONObj(json);
    addDevice(sd);
    if (sd.config_file.length() > 0) {
      add_download_firmware(sd.config_file);
      sd.toServer_update_config_file();
    }
    // Bumps the view counter; the gateway counter is left alone.
    updatePageVersion();
    return sd;
  }
}
