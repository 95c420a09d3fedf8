package SmartControlLibMain;

import java.io.File;

import org.json.JSONObject;

/**
 * The machine_info object of the backend's login answer, as machine_info.txt keeps it.
 */
public class MachineInfo {
  SmartControlServerBase fparent;
  public int account_id;
  public int version;
  public int firmware_version;
  public int template_version;
  public int user_update_flag;
  public int cloud_type;
  public String Cloud_ConnectionString = "";
  public int Cloud_Host_type;

  /**
   * Shared by all instances. firmwareName is appended with no separator, so this must end with a
   * slash.
   */
  public static String firmware_url = "https://firmware.example/firmware/";

  public MachineInfo(SmartControlServerBase _parent) {
    fparent = _parent;
  }

  public void setJSONObj(JSONObject json) {
    account_id = json.optInt("account_id");
    version = json.optInt("version");
    firmware_version = json.optInt("firmware_version");
    template_version = json.optInt("template_version");
    user_update_flag = json.optInt("user_update_flag");
    cloud_type = json.optInt("cloud_type");
    Cloud_ConnectionString = json.optString("Cloud_ConnectionString");
    Cloud_Host_type = json.optInt("Cloud_Host_type");
  }

  /**
   * firmware_version 12 gives SmartControlGW_12.jar.
   */
  String firmwareName() {
    return "SmartControlGW_" + firmware_version + ".jar";
  }

  /**
   * An empty path means the working directory, so the name is used alone.
   */
  static String inPath(String path, String name) {
    return path.length() > 0 ? new File(path, name).getPath() : name;
  }

  /**
   * Fetches the firmware of firmware_version into the folder path.
   */
  public void download_firmware(String path) {
    String url = firmware_url + firmwareName();
    fparent.debug("[SYNC] download firmware " + url);
    // A failure is only logged. The caller gets no result back.
    if (!Utils.readBinaryFromUrl(url, inPath(path, firmwareName()))) {
      fparent.debug("[SYNC] download firmware failed " + url);
    }
  }

  /**
   * Leaves command.txt in the folder path, naming the firmware that the board's launcher runs.
   */
  public void write_command_file(String path) {
    // Overwrites any earlier command.txt, naming the jar of the current firmware_version.
    Utils.saveToFile(inPath(path, "command.txt"), firmwareName() + "\n");
  }
}
