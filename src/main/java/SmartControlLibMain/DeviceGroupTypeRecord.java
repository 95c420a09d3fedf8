/*
 * Holds an ldt_db_id and ldt_name pair copied to and from JSON under those keys; a missing id
 * reads 0, a missing name empty.
 */
package SmartControlLibMain;

import org.json.JSONObject;

public class DeviceGroupTypeRecord {
  SmartControlServerBase fparent;
  public int ldt_db_id;
  public String ldt_name = "";

  public DeviceGroupTypeRecord(SmartControlServerBase _parent) {
    fparent = _parent;
  }

  public void setJSONObj(JSONObject json) {
    ldt_db_id = json.optInt("ldt_db_id");
    ldt_name = json.optString("ldt_name");
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("ldt_db_id", ldt_db_id);
    json.put("ldt_name", ldt_name);
    return json;
  }
}
