/*
 * Holds one sensor's default value and attribute for one scene, plus its ConnectionRecord rules,
 * read from "connections" in order and written back the same way. SmartDeviceSensorBase files
 * these by scene_db_id, and SmartDeviceBase.refresh_scene reads tis_def_value and
 * tis_def_value_attrb from them.
 */
package SmartControlLibMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What one sensor does in one scene: the default value the scene gives it and its rules.
 */
public class sceneInputObj {
  public int scene_db_id;
  public int tis_rules_flag;
  public int tis_def_value;
  public int tis_def_value_attrb;
  /**
   * A list in JSON order despite its name, so duplicate rules are kept.
   */
  public ArrayList<ConnectionRecord> ffconInputRecMap = new ArrayList<ConnectionRecord>();

  /**
   * Appends rules without clearing ffconInputRecMap, so a second load doubles them.
   */
  public void setJSONObj(JSONObject json) {
    scene_db_id = json.optInt("scene_db_id");
    tis_rules_flag = json.optInt("tis_rules_flag");
    tis_def_value = json.optInt("tis_def_value");
    tis_def_value_attrb = json.optInt("tis_def_value_attrb");
    JSONArray list = json.optJSONArray("connections");
    for (int i = 0; list != null && i < list.length(); i++) {
      ConnectionRecord conRec = new ConnectionRecord();
      conRec.setJSONObj(list.getJSONObject(i));
      ffconInputRecMap.add(conRec);
    }
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("scene_db_id", scene_db_id);
    json.put("tis_rules_flag", tis_rules_flag);
    json.put("tis_def_value", tis_def_value);
    json.put("tis_def_value_attrb", tis_def_value_attrb);
    JSONArray list = new JSONArray();
    for (ConnectionRecord conRec : ffconInputRecMap) {
      list.put(conRec.getJSONObject());
    }
    json.put("connections", list);
    return json;
  }
}
