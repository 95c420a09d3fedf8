/*
 * Holds a scene's id, name and default flag, copied to and from JSON under matching keys;
 * AccountBase files it by scene_db_id, so a repeated id replaces the earlier scene.
 */
package SmartControlLibMain;

import org.json.JSONObject;

public class SceneBase {
  public int scene_db_id;
  public String scene_name = "";
  public int scene_default_flag;

  public void setJSONObj(JSONObject json) {
    scene_db_id = json.optInt("scene_db_id");
    scene_name = json.optString("scene_name");
    scene_default_flag = json.optInt("scene_default_flag");
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("scene_db_id", scene_db_id);
    json.put("scene_name", scene_name);
    json.put("scene_default_flag", scene_default_flag);
    return json;
  }
}
