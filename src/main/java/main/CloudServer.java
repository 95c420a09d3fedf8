/*
 * Holds the device link to Azure IoT Hub. ExternalModule calls send for each queued value, and
 * each value goes out as an asynchronous JSON event. closeflag tells the uploaders whether the
 * link is open.
 */
package main;

import com.microsoft.azure.iothub.DeviceClient;
import com.microsoft.azure.iothub.IotHubClientProtocol;
import com.microsoft.azure.iothub.IotHubEventCallback;
import com.microsoft.azure.iothub.IotHubStatusCode;
import com.microsoft.azure.iothub.Message;

import org.json.JSONObject;

/** The IoT Hub link that sensor values are uploaded through. */
public class CloudServer implements IotHubEventCallback {
  public String Cloud_ConnectionString = "";
  /**
   * Starting as true means values are dropped until open succeeds.
   */
  public boolean closeflag = true;
  DeviceClient client;

  public void open(String connection, IotHubClientProtocol protocol) {
    try {
      client = new DeviceClient(connection, protocol);
      client.open();
      // These are set only after client.open returns, so a failed open leaves closeflag and the
      // stored connection string as they were.
      Cloud_ConnectionString = connection;
      closeflag = false;
      SmartControlGW.Server.debug("[CLOUD] open " + connection);
    } catch (Exception e) {
      SmartControlGW.Server.warn("[CLOUD] open:", e);
    }
  }

  public void close() {
    // The flag is set before closing, so uploads stop even if close throws.
    closeflag = true;
    try {
      client.close();
    } catch (Exception e) {
      SmartControlGW.Server.warn("[CLOUD] close:", e);
    }
  }

  /** Sends one value as one event whose body is {"sensor_db_id","sensor_name","value"}. */
  public void send(ServerQueueObj2 q) {
    JSONObject json = new JSONObject();
    json.put("sensor_db_id", q.sensor.sensor_db_id);
    json.put("sensor_name", q.sensor.sensor_name);
    json.put("value", q.currentValue);
    SmartControlGW.Server.debug("[CLOUD] send " + json);
    sendEvent(json.toString());
  }

  void sendEvent(String body) {
    // The body string is passed as the callback context, so execute can log which event the status
    // belongs to.
    client.sendEventAsync(new Message(body), this, body);
  }

  @Override
  public void execute(IotHubStatusCode status, Object body) {
    SmartControlGW.Server.debug("[CLOUD] " + status + " " + body);
  }
}
