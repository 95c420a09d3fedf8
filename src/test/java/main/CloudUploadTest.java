/*
 * Checks that ExternalModule.upload turns a queued sensor value into one JSON event on the cloud
 * link, and sends nothing once closeflag is set.
 */
package main;

import static org.junit.Assert.assertEquals;

import ZaldeZa.SmartDeviceSensorGW;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class CloudUploadTest {
  @Test
  public void newValueIsSentAsOneEventOnlyWhileTheLinkIsOpen() throws Exception {
    SmartControlGW server = GatewayFixture.loadSample();
    ArrayList<String> events = new ArrayList<String>();
    // Overrides sendEvent to record each body instead of sending it.
    server.cloudServer = new CloudServer() {
      @Override
      void sendEvent(String body) {
        events.add(body);
      }
    };
    server.cloudServer.closeflag = false;
    server.Cloud_Host_type = 0;
    ((SmartDeviceSensorGW) server.account.SmartSensorMap.get(11)).fromDevice_SetValue(1);

    ExternalModule module = new ExternalModule(server);
    // fromDevice_SetValue queued this value on ServerQueue3; poll does not wait.
    ServerQueueObj2 value = server.ServerQueue3.poll();
    module.upload(value);
    JSONObject event = new JSONObject(events.get(0));
    assertEquals(11, event.getInt("sensor_db_id"));
    assertEquals("Button", event.getString("sensor_name"));
    assertEquals(1, event.getInt("value"));

    server.cloudServer.closeflag = true;
    // Uploading the same value again with the link marked closed adds no event.
    module.upload(value);
    assertEquals(1, events.size());
  }
}
