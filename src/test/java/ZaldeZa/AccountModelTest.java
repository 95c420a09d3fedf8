/*
 * Checks the account model built from the sample account. It covers the device and sensor maps, a
 * scene change and its frame, and the schedule slot. It also checks how an output picks between
 * its force, current and default layers, how a timed force expires, and which values are saved to
 * disk and restored. Each test starts from loadSample, which deletes the saved var files and
 * reloads, so changes from earlier tests do not carry over.
 */
package ZaldeZa;

import static org.junit.Assert.*;

import SmartControlLibMain.ScheduleObj;

import java.util.Calendar;

import main.GatewayFixture;
import main.SmartControlGW;

import org.junit.Before;
import org.junit.Test;

public class AccountModelTest {
  SmartControlGW server;
  AccountGW account;

  @Before
  public void load() throws Exception {
    server = GatewayFixture.loadSample();
    account = server.account;
  }

  SmartDeviceSensorGW sensor(int id) {
    return (SmartDeviceSensorGW) account.SmartSensorMap.get(id);
  }

  static long at(int hour, int minute) {
    Calendar c = Calendar.getInstance();
    // Fixes one day with seconds and milliseconds zeroed, so schedule boundaries compare exactly
    // with last_datetime.
    c.set(2026, Calendar.DECEMBER, 12, hour, minute, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  @Test
  public void loadsDevicesSensorsAndScene() {
    assertEquals(3, account.SmartDeviceMap.size());
    assertEquals(5, account.SmartSensorMap.size());
    assertTrue(account.SmartDeviceMap.get(2) instanceof XbeeSmartDeviceGW);
    assertTrue(sensor(12) instanceof ZigBeeSmartDeviceSensorGW);
    assertEquals("Home", account.currentScene.scene_name);
    // Only two of the three devices have a serial key.
    assertEquals(2, account.SmartDeviceMapBySerial.size());
    // ByteBuffer equality compares contents, so a fresh wrap of the same address bytes finds the
    // stored entry.
    assertSame(sensor(11), account.SmartSensorMapBySerial.get(java.nio.ByteBuffer.wrap(
        SmartControlLibMain.Utils.GetAddr("00124B0001020304010006", 11))));
  }

  @Test
  public void sceneChangeAppliesTheSceneDefault() throws Exception {
    SmartDeviceSensorGW lamp = sensor(12);
    lamp.pin_current_value = 75;
    lamp.fUpdate_trigger_value(1, 1, 0, true, 0);
    assertEquals(75, lamp.getOutputValue());
    account.doChangeScene(2, false);
    // The scene frame, command 9, carries the new scene id as an int at offset 4.
    assertEquals(2, SmartControlLibMain.Utils.copyBytesToInt(GatewayFixture.lastFrame(9).data, 4));
    assertEquals(2, lamp.pin_def_value_attrb);
    assertEquals(0, lamp.getOutputValue());
  }

  @Test
  public void scheduleSlotInForceAndNextSwitch() {
    ScheduleObj sch = sensor(12).schObj;
    // The sample slot runs 7:00 to 23:00, so 8:00 is inside it: the result is 1 and last_datetime
    // moves to the slot's end.
    assertEquals(1, sch.updateLast_dateTime(at(8, 0), 1));
    assertEquals(at(23, 0), sch.last_datetime);
    // At 6:59 the slot is not yet in force, so the result is 0 and the next switch is its start at
    // 7:00.
    assertEquals(0, sch.updateLast_dateTime(at(6, 59), 1));
    assertEquals(at(7, 0), sch.last_datetime);
    sensor(12).process_sch(at(23, 30));
    assertEquals(0, sensor(12).fpin_value);
  }

  @Test
  public void outputLayersResolveForceFirstAndInputsCurrentFirst() {
    SmartDeviceSensorGW lamp = sensor(12);
    lamp.pin_current_value = 40;
    lamp.fpin_value = 0;
    lamp.pin_def_value = 1;
    lamp.pin_def_value_attrb = 1;
    lamp.pin_force_value = 0;
    lamp.pin_force_value_attrb = 1;
    // Force attribute 1 wins, so the forced 0 replaces the current value 40.
    assertEquals(0, lamp.getOutputValue());
    lamp.pin_force_value_attrb = 0;
    // Without a force, the current value wins over the default.
    assertEquals(40, lamp.getOutputValue());
    SmartDeviceSensorGW button = sensor(11);
    button.pin_current_value = 5;
    button.pin_current_value_attrb = 1;
    button.pin_force_value = 9;
    button.pin_force_value_attrb = 2;
    // For this input, the current value 5 wins over the force value 9.
    assertEquals(5, button.getOutputValue());
  }

  @Test
  public void timedForceExpiresAndIsSentOnce() {
    SmartDeviceSensorGW lamp = sensor(12);
    // Sets a force with a 60 s timer; process_sch is then given now and now plus 61 s to cross its
    // end.
    lamp.fUpdate_force_value(1, 3, 60, true);
    long now = System.currentTimeMillis();
    lamp.process_sch(now);
    assertEquals(3, lamp.pin_force_value_attrb);
    // The queue is cleared so that only frames caused by the expiry are counted, and there must be
    // exactly one.
    server.ServerQueue2.clear();
    lamp.process_sch(now + 61000);
    assertEquals(0, lamp.pin_force_value_attrb);
    assertEquals(1, server.ServerQueue2.size());
  }

  @Test
  public void savedValuesAreRestoredOnReload() throws Exception {
    sensor(11).fromDevice_SetValue(1);
    account.save_to_file();
    // reload reads device.var and sensor.var back, unlike loadSample, which deletes them first.
    GatewayFixture.reload();
    assertEquals(1, ((SmartDeviceSensorGW) server.account.SmartSensorMap.get(11)).pin_current_value);
    assertEquals(1, ((SmartDeviceSensorGW) server.account.SmartSensorMap.get(12)).pin_trigger_value);
  }
}
