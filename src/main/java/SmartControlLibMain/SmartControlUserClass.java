package SmartControlLibMain;

import org.json.JSONObject;

/**
 * A user of the account; tu_password holds the decimal String.hashCode() of the password.
 */
public class SmartControlUserClass {
  public String tu_username = "";
  public String tu_password = "";

  public void setJSONObj(JSONObject json) {
    // Unlike the other records, getString throws when either key is missing.
    tu_username = json.getString("tu_username");
    tu_password = json.getString("tu_password");
  }
}
