/*
 * Tracks one gateway sensor as a stack of value layers and resolves the output value from them.
 * The layers are current (reported by the device), force (set by the server), default, trigger
 * (set by scene connections) and the schedule value fpin_value. A device report changes the
 * current layer, and a changed output is sent to the server, queued for the cloud, logged, and
 * matched against the active scene's connection records. Matching records write trigger values
 * into destination sensors, and a depth counter stops the chain after 100 levels. process_sch is
 * given the current time; it re-evaluates the timetable and expires timed layers.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.ConnectionRecord;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;
import SmartControlLibMain.SmartDeviceSensorBase;
import SmartControlLibMain.SmartDeviceSensorLog;
import SmartControlLibMain.Utils;
import SmartControlLibMain.connectionDetailRecord;
import SmartControlLibMain.sceneInputObj;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

import main.AsynchronousTcpClientGW;
import main.ServerQueueObj;
import main.ServerQueueObj2;
import main.SmartControlGW;

public class SmartDeviceSensorGW extends SmartDeviceSensorBase {
    /**
     * A layer counts as active when its attribute is 1 or more. Writes to other layers clear an
     * attribute of 1 or less back to 0, so attributes 2 and 3 survive them. Attribute 3 also
     * stores an absolute expiry time in milliseconds in the layer's _sch field.
     */
    public long pin_force_value_sch = -1;
    public int pin_force_value_attrb = -1;
    public int pin_force_value_timer = -1;
    public int pin_trigger_value = -1;
    public long pin_trigger_value_sch = -1;
    public int pin_trigger_value_attrb = -1;
    public int pin_current_value = -1;
    public long pin_current_value_sch = -1;
    public int pin_current_value_attrb = -1;
    /**
     * The default layer starts at value 0, attribute 0, and is inactive. The other layers start at
     * -1.
     */
    public int pin_def_value = 0;
    public long pin_def_value_sch = 0;
    public int pin_def_value_attrb = 0;

    /**
     * Schedule-driven base value. The output falls back to it when no higher layer is active.
     */
    public int fpin_value = -1;
    boolean last_enable_value = true;

    //zigbee
    byte[] zigbee_cluester_addr;
    /**
     * Parsed from the sensor serial as hexadecimal, or 0 when the serial does not parse.
     */
    int zigbee_cluester_id;
    //zigbee //end

    public void start() {
    }

    /**
     * Last output handed to the change pipeline. Starting at -1 makes the first real value count
     * as a change.
     */
    public int lastCurrentValue = -1;

    public SmartDeviceSensorGW(SmartControlServerBase _parent, AccountBase _account, SmartDeviceBase sd) {
        super(_parent, _account, sd);
    }

    //FROMDEVICE
    public void fromDevice_SetValue(int value) {
        // Any report from the device marks it connected again.
        if (device.connected == 0) {
            device.connected = 1;
        }
        boolean res;
        if (sensor_direction != 1) {
            // checkonly is true, so nothing is sent here; the send happens through
            // ChangeCurrentValue only if the current layer changed.
            res = this.fUpdate_current_value(value, 1, 0, true);
        } else {
            res = this.fUpdate_current_value(value, 1, 0, true);
        }
        if (res) {
            this.ChangeCurrentValue(this.getOutputValue(), 0);
        }
        // Next refresh deadline, for example refresh_time 30 gives now plus 30000 ms.
        device.last_refresh = System.currentTimeMillis() + ((long) device.refresh_time * 1000);
    }

    /**
     * Same resolution as getOutputValue, except that a disconnected device always yields 0.
     */
    public int getOutputValue2() {
        int value;
        if (device.connected == 0) {
            value = 0;
        } else {
            value = fpin_value;
            if (sensor_direction != 1) {
                if (pin_force_value_attrb >= 1) {
                    value = pin_force_value;
                } else {
                    if (pin_def_value_attrb >= 1) {
                        value = pin_def_value;
                    } else {
                        if (pin_trigger_value_attrb >= 1) {
                            value = pin_trigger_value;
                        } else {
                            value = fpin_value;
                        }
                    }
                }
                if (value == 1) {
                    value = pin_current_value;
                } else {
                    value = 0;
                }
            } else {
                if (pin_current_value_attrb >= 1) {
                    value = pin_current_value;
                } else {
                    if (pin_force_value_attrb >= 1) {
                        value = pin_force_value;
                    } else {
                        if (pin_def_value_attrb >= 1) {
                            value = pin_def_value;
                        } else {
                            if (pin_trigger_value_attrb >= 1) {
                                value = pin_trigger_value;
                            } else {
                                value = fpin_value;
                            }
                        }
                    }
                }
            }

            fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] getOutput " + value + " V:" + fpin_value + " T:" + pin_trigger_value_attrb + "/" + pin_trigger_value + " D:" + pin_def_value_attrb + "/" + pin_def_value + " F:" + pin_force_value_attrb + "/" + pin_force_value + " C:" + pin_current_value_attrb + "/" + pin_current_value);
        }
        return value;
    }

    /**
     * Direction 1 uses the first active layer in the order current, force, default, trigger, then
     * fpin_value. Any other direction picks force, default, trigger, then fpin_value as an on/off
     * gate. A gate of 1 outputs pin_current_value and anything else outputs 0. Example with
     * direction 0: force attribute 1 with value 1 and current 37 gives 37, while force value 0
     * gives 0.
     */
    public int getOutputValue() {
        int value = fpin_value;
        if (sensor_direction != 1) {
            if (pin_force_value_attrb >= 1) {
                value = pin_force_value;
            } else {
                if (pin_def_value_attrb >= 1) {
                    value = pin_def_value;
                } else {
                    if (pin_trigger_value_attrb >= 1) {
                        value = pin_trigger_value;
                    } else {
                        value = fpin_value;
                    }
                }
            }
            if (value == 1) {
                value = pin_current_value;
            } else {
                value = 0;
            }
        } else {
            if (pin_current_value_attrb >= 1) {
                value = pin_current_value;
            } else {
                if (pin_force_value_attrb >= 1) {
                    value = pin_force_value;
                } else {
                    if (pin_def_value_attrb >= 1) {
                        value = pin_def_value;
                    } else {
                        if (pin_trigger_value_attrb >= 1) {
                            value = pin_trigger_value;
                        } else {
                            value = fpin_value;
                        }
                    }
                }
            }
        }

        fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] getOutput " + value + " V:" + fpin_value + " T:" + pin_trigger_value_attrb + "/" + pin_trigger_value + " D:" + pin_def_value_attrb + "/" + pin_def_value + " F:" + pin_force_value_attrb + "/" + pin_force_value + " C:" + pin_current_value_attrb + "/" + pin_current_value);

        return value;
    }

    /**
     * Applies the same gate selection as getOutputValue. It reports whether the gate equals 1, and
     * always reports true for direction 1.
     */
    boolean getOutputEnable() {
        boolean res;
        int value = fpin_value;
        if (sensor_direction != 1) {
            if (pin_force_value_attrb >= 1) {
                value = pin_force_value;
            } else {
                if (pin_def_value_attrb >= 1) {
                    value = pin_def_value;
                } else {
                    if (pin_trigger_value_attrb >= 1) {
                        value = pin_trigger_value;
                    } else {
                        value = fpin_value;
                    }
                }
            }
            if (value == 1) {
                res = true;
            } else {
                res = false;
            }
        } else {
            res = true;
        }
        return res;
    }

    //TODEVICE
    public void toDevice_SetValue(int pos) {
    }

    public void ChangeCurrentValue(int currentValue, int pos)//fromdevice, chỉ kích hoạt khi có thay đổi
    {
        // Also fires without a change when sensor_mode is 1, or for the type pairs (0,1) and
        // (1,7). Those sensors pass every report on.
        if (lastCurrentValue != currentValue || (sensor_mode == 1) || (sensor_type == 0 && select_type == 1) || (sensor_type == 1 && select_type == 7)) {
            lastCurrentValue = currentValue;
            this.forceChangeCurrentValue(pos);
        }
    }

    /**
     * Always pushes lastCurrentValue to the server and the log. pos counts how deep scene chaining
     * has gone; ExecuteDetail passes pos + 1, and at 100 or more only the scene evaluation is
     * skipped.
     */
    public void forceChangeCurrentValue(int pos) {
        int currentValue = lastCurrentValue;
        this.toServer_SetValue(null, currentValue, 0);
        if (device.updateToCloud > 0) {
            this.updateToCloud(((SmartControlGW) fparent).Cloud_Host_type, currentValue);
        }
        this.insertLog(currentValue); // luu log cho sensor output
        if (pos < 100) {
            try {
                fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")][ACT] Check Trigger " + account.currentScene.scene_db_id);
                // Uses the account's selected scene. If the current scene is not the default one
                // and the selected scene has tis_rules_flag 0, the default scene's rules are used
                // instead. A missing scene ends up in the catch below.
                sceneInputObj currentSA = sceneArray.get((account.scene_db_id));
                if (account.currentScene.scene_default_flag != 1) {
                    if (currentSA.tis_rules_flag == 0) {
                        currentSA = sceneArray.get((account.default_scene_db_id));
                    }
                }

                if (currentSA.ffconInputRecMap.size() > 0) {
                    for (int i = 0; i < currentSA.ffconInputRecMap.size(); i++) {
                        ConnectionRecord conRec = currentSA.ffconInputRecMap.get(i);
                        fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")][ACT] execute ConRec " + conRec.id + " " + conRec.triggerMode + " " + conRec.connection_data + " " + conRec.connection_input_value + " " + currentValue);
                        // Only trigger mode 0 is evaluated, and unknown connection_data codes
                        // match nothing.
                        if (conRec.triggerMode == 0) {
                            switch (conRec.connection_data) {
                                case 0:
                                case 2:
                                    if (conRec.connection_input_value == currentValue) {
                                        ExecuteDetail(conRec, pos + 1);
                                    }
                                    break;
                                case 3:
                                    // Inclusive range: input 20 and input2 30 fire for 20 through
                                    // 30, so 25 fires.
                                    if ((conRec.connection_input_value <= currentValue) && (conRec.connection_input_value2 >= currentValue)) {
                                        ExecuteDetail(conRec, pos + 1);
                                    }
                                    break;
                                case 4:
                                    // Outside or on the edge of the range: with 20 and 30, a value
                                    // of 25 does not fire but 20, 10 or 35 do.
                                    if ((conRec.connection_input_value >= currentValue) || (conRec.connection_input_value2 <= currentValue)) {
                                        ExecuteDetail(conRec, pos + 1);
                                    }
                                    break;
                                case 5:
                                    // Fires when the value is at or above the threshold.
                                    if ((conRec.connection_input_value <= currentValue)) {
                                        ExecuteDetail(conRec, pos + 1);
                                    }
                                    break;
                                case 6:
                                    // Fires when the value is at or below the threshold.
                                    if ((conRec.connection_input_value >= currentValue)) {
                                        ExecuteDetail(conRec, pos + 1);
                                    }
                                    break;

                            }
                        }
                    }
                }
                fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")][ACT] Check Trigger done");
            } catch (Exception e) {
                // Any exception stops the remaining records and is only logged as a warning.
                fparent.warn("execute action ", e);
            }
        } else {
            fparent.error("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] Loop detected ");
        }
    }

    /**
     * Runs every detail of a matched connection. Output attributes 1 to 3 are written into the
     * destination sensor's trigger layer with that attribute and timer; other attributes are
     * ignored.
     */
    private void ExecuteDetail(ConnectionRecord conRec, int pos) {
        fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")][ACT] ExecuteDetail " + conRec.conDetail.size());
        for (int i2 = 0; i2 < conRec.conDetail.size(); i2++) {
            connectionDetailRecord cd = conRec.conDetail.get(i2);
            fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")][ACT] ExecuteDetail " + i2 + " " + cd.connection_output_attr + " " + cd.dest_sensor_db_id);
            switch (cd.connection_output_attr) {
                case 1:
                case 2:
                case 3:
                    // The cast assumes every entry in SmartSensorMap is a gateway sensor.
                    SmartDeviceSensorGW destSI = (SmartDeviceSensorGW) account.SmartSensorMap.get(cd.dest_sensor_db_id);
                    if (destSI != null) {
                        fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")][ACT] dest:" + destSI.sensor_name + " execute " + cd.connection_output_value + " attr:" + cd.connection_output_attr + " timer:" + cd.connection_output_timer);
                        destSI.fUpdate_trigger_value(cd.connection_output_value, cd.connection_output_attr, cd.connection_output_timer, false, pos);
                        // The return value is discarded; the call only logs the destination's
                        // resolved output.
                        destSI.getOutputValue();
                    } else {
                        fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")][ACT] dest: " + cd.dest_sensor_db_id + " not found");
                    }
                    break;
            }
        }
    }

    //FROMSERVER
    public void fromServer_ForceSetValue(int value, int attr, int timer) {
        // Server forces go straight into the force layer with checkonly false.
        fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] fromServer_ForceSetValue " + value + " " + attr + " " + timer);
        this.fUpdate_force_value(value, attr, timer, false);
    }

    //TOSERVER
    public void toServer_SetValue(AsynchronousTcpClientGW aThis, int outputValue, int mode) {
        // Builds a 33-byte record. It has four fixed header bytes, then six 4-byte integers at
        // offsets 4 to 28, and the connection flag in byte 32. Only outputValue comes from the
        // caller; the layer values are read from fields at send time.
        ServerQueueObj send = new ServerQueueObj();
        send.data = new byte[33];
        send.data[0] = 90;
        send.data[1] = 30;
        send.data[2] = 0;
        if (mode == 0) {
            send.data[3] = 2;
        } else {
            send.data[3] = 2;
        }
        Utils.copyIntToBytes(send.data, 4, sensor_db_id);
        Utils.copyIntToBytes(send.data, 8, fpin_value);
        Utils.copyIntToBytes(send.data, 12, pin_trigger_value);
        Utils.copyIntToBytes(send.data, 16, pin_def_value);
        Utils.copyIntToBytes(send.data, 20, pin_force_value);
        Utils.copyIntToBytes(send.data, 24, pin_current_value);
        Utils.copyIntToBytes(send.data, 28, outputValue);
        send.data[32] = (byte) device.connected;
        fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")][REFRESH] toServer_SetValue " + outputValue);
        // aThis is passed through unchanged; the callers here pass null.
        SmartControlGW.Server.send_command(aThis, send);
    }

    /**
     * Returns whether the current layer changed. With sensor_mode 1 every call counts as a change.
     * Otherwise a change needs a different value or attribute.
     */
    public boolean fUpdate_current_value(int value, int attr, int timer, boolean checkonly) {
        boolean changeFlag = false;
        if (sensor_mode == 1) {
            pin_current_value_attrb = attr;
            pin_current_value = value;
            changeFlag = true;
        } else if ((pin_current_value != value) || (pin_current_value_attrb != attr)) {
            pin_current_value_attrb = attr;
            pin_current_value = value;
            changeFlag = true;
        }
        // A timed value always counts as a change, and its expiry is set from the timer in
        // seconds, for example 60 gives now plus 60000 ms.
        if (attr == 3) {
            pin_current_value_sch = System.currentTimeMillis() + timer * 1000L;
            changeFlag = true;
        }
        if (changeFlag && !checkonly) {
            toServer_SetValue(null, getOutputValue(), 0);
        }
        return changeFlag;
    }

    public boolean fUpdate_force_value(int value, int attr, int timer, boolean checkonly) {
        boolean res = false;
        // A plain force, attribute 1, deactivates the trigger layer.
        if (attr == 1) {//force
            pin_trigger_value_attrb = 0;
        }
        // Stored unconditionally. For direction 1 the force takes effect only if the current layer
        // is weak, which is then cleared; a current value with attribute 2 or 3 masks it and the
        // result is false.
        pin_force_value_attrb = attr;
        pin_force_value = value;
        if (sensor_direction != 1) {
            if (!checkonly) {
                toDevice_SetValue(0);
            }
            res = true;
        } else {
            if (pin_current_value_attrb <= 1) {
                pin_current_value_attrb = 0;
                if (!checkonly) {
                    toDevice_SetValue(0);
                }
                res = true;
            }
        }
        if (attr == 3) {
            pin_force_value_sch = System.currentTimeMillis() + timer * 1000L;
        }
        return res;
    }

    /**
     * init suppresses the unconditional reapply that type pair (0,1) otherwise gets on every call.
     * Unchanged values do nothing else, but the expiry below is still refreshed.
     */
    public boolean fUpdate_def_value(int value, int attr, int timer, boolean checkonly, boolean init) {
        boolean res = false;
        if ((pin_def_value != value) || (pin_def_value_attrb != attr) || (init == false && sensor_type == 0 && select_type == 1)) {
            fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] update def_value: from " + pin_def_value + "," + pin_def_value_attrb + "->" + value + "," + attr);
            pin_def_value = value;
            pin_def_value_attrb = attr;
            // A new default overrides a weak force. A strong force keeps its place and the result
            // stays false.
            if (pin_force_value_attrb <= 1) {
                pin_force_value_attrb = 0;
                if (sensor_direction != 1) {
                    if (!checkonly) {
                        toDevice_SetValue(0);
                    }
                    res = true;
                } else {
                    if (pin_current_value_attrb <= 1) {
                        pin_current_value_attrb = 0;
                        if (!checkonly) {
                            toDevice_SetValue(0);
                        }
                        res = true;
                    }
                }
            }
        }
        if (attr == 3) {
            pin_def_value_sch = System.currentTimeMillis() + timer * 1000L;
        }
        return res;
    }

    /**
     * The trigger value is stored unconditionally. It takes effect only by clearing weak default,
     * force and, for direction 1, current layers in that order. The first strong layer met stops
     * the cascade with a false result.
     */
    public boolean fUpdate_trigger_value(int value, int attr, int timer, boolean checkonly, int pos) {
        boolean res = false;
        pin_trigger_value = value;
        pin_trigger_value_attrb = attr;

        if (pin_def_value_attrb <= 1) {
            pin_def_value_attrb = 0;
            if (pin_force_value_attrb <= 1) {
                pin_force_value_attrb = 0;
                if (sensor_direction != 1) {
                    if (!checkonly) {
                        toDevice_SetValue(pos);
                    }
                    res = true;
                } else {
                    if (pin_current_value_attrb <= 1) {
                        pin_current_value_attrb = 0;
                        if (!checkonly) {
                            toDevice_SetValue(pos);
                        }
                        res = true;
                    }
                }
            }
        }
        if (attr == 3) {
            pin_trigger_value_sch = System.currentTimeMillis() + timer * 1000L;
        }
        return res;
    }

    /**
     * Skips the update when neither the value nor the schedule mode changed. last_sch_mode is
     * remembered, so a mode switch alone reapplies the same value.
     */
    public boolean fUpdate_sch_value(int value, int mode, boolean checkonly) {
        boolean res = false;
        if (fpin_value != value || last_sch_mode != mode) {
            last_sch_mode = mode;
            res = fUpdate_value(value, checkonly);
            int val2 = getOutputValue();
            account.debug("[SCH] set value " + sensor_name + " new sch  " + value + " " + val2);
        }
        return res;
    }

    /**
     * The base value is stored unconditionally. It takes effect only by clearing weak trigger,
     * default, force and, for direction 1, current layers in that order. The result is false as
     * soon as one of them is strong.
     */
    public boolean fUpdate_value(int value, boolean checkonly) {
        boolean res = false;
        fpin_value = value;
        if (pin_trigger_value_attrb <= 1) {
            pin_trigger_value_attrb = 0;
            if (pin_def_value_attrb <= 1) {
                pin_def_value_attrb = 0;
                if (pin_force_value_attrb <= 1) {
                    pin_force_value_attrb = 0;
                    if (sensor_direction != 1) {
                        if (!checkonly) {
                            toDevice_SetValue(0);
                        }
                        res = true;
                    } else {
                        if (pin_current_value_attrb <= 1) {
                            pin_current_value_attrb = 0;
                            if (!checkonly) {
                                toDevice_SetValue(0);
                            }
                            res = true;
                        }
                    }
                }
            }
        }
        return res;
    }

    public void process_sch(long current_time) {
        boolean changeFlag = false;
        // The timetable check runs with checkonly, so layers are updated without sending anything.
        if (checkSch(current_time)) {
            changeFlag = true;
        }

        // Each timed layer whose expiry has passed is reset to value 0, attribute 0. After the
        // reset it is no longer attribute 3 and is not checked again.
        if (pin_current_value_attrb == 3) { //sch
            if (pin_current_value_sch < current_time) {
                fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] current expire ");
                if (this.fUpdate_current_value(0, 0, 0, true)) {
                    changeFlag = true;
                }
            }
        }

        if (pin_force_value_attrb == 3) { //sch
            if (pin_force_value_sch < current_time) {
                fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] force expire ");
                if (this.fUpdate_force_value(0, 0, 0, true)) {
                    changeFlag = true;
                }
            }
        }
        if (pin_def_value_attrb == 3) { //sch
            if (pin_def_value_sch < current_time) {
                fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] default expire ");

                if (this.fUpdate_def_value(0, 0, 0, true, false)) {
                    changeFlag = true;
                }
            }
        }
        if (pin_trigger_value_attrb == 3) { //sch
            if (pin_trigger_value_sch < current_time) {
                // Cleared before the call; the call then rewrites the trigger with attribute 0 and
                // cascades down the weak layers.
                pin_trigger_value_attrb = 0;
                fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] trigger expire ");

                if (this.fUpdate_trigger_value(0, 0, 0, true, 0)) {
                    changeFlag = true;
                }
            }
        }
        // One device update covers all the layers changed in this pass.
        if (changeFlag) {
            fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")] update value ");

            this.toDevice_SetValue(0);
        }
    }

    private boolean checkSch(long current) {
        boolean schFlag = false;
        // Rounds down to the whole minute, for example 125000 ms becomes 120000 ms.
        current = (current / 60000) * 60000;
        if (schObj != null) {
            switch (schObj.timetable_flag) {
                case 0:
                case 3:
                    int res = 0;
                    int mode = 0;
                    // Before the stored next switch time, the cached action and mode are reused.
                    // Otherwise schObj computes the new action, with a default of 1 for direction
                    // other than 1 and 0 for direction 1.
                    if (current < schObj.last_datetime) {
                        res = schObj.last_action;
                        mode = schObj.last_action_mode;
                    } else {
                        int def_value = 0;
                        if (sensor_direction != 1) {
                            def_value = 1;
                        } else {
                            def_value = 0;
                        }
                        res = schObj.updateLast_dateTime(current, def_value);
                        mode = schObj.last_action_mode;

                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        account.debug("[SCH] " + sensor_name + " new sch " + df.format(schObj.last_datetime) + " " + res);
                    }
                    return fUpdate_sch_value(res, mode, true);
                case 1:
                    // Timetable flag 1 forces the value on and flag 2 forces it off, both with
                    // mode 1. Other flags change nothing.
                    return fUpdate_sch_value(1, 1, true);
                case 2:
                    return fUpdate_sch_value(0, 1, true);
            }
            return false;
        } else {
            // With no schedule, direction 1 gets 0 and other directions get 1, both with mode 0.
            if (sensor_direction != 1) {
                return fUpdate_sch_value(1, 0, true);
            }
            return fUpdate_sch_value(0, 0, true);
        }
    }

    public void init_update_to_device() {
    }

    private void insertLog(int currentValue) {
        float fDeviceCurrentValue = this.DisplayValueFloat(currentValue);
        long current = System.currentTimeMillis();
        // Flag 1 collects samples and writes one averaged entry per ti_log_resolution window.
        // Flags 2 and 3 log every value. Any other flag logs nothing.
        switch (ti_log_flag) {
            case 1://normal
                // When the window deadline passes, the collected samples are averaged, for example
                // 10, 20 and 30 give 20. The entry is dated one resolution back, and the next
                // deadline is set even if no samples were collected.
                if (last_receive <= current) {
                    if (log_detail.size() > 0) {
                        float value = 0;
                        for (int i = 0; i < log_detail.size(); i++) {
                            value = value + log_detail.get(i).value;
                        }
                        fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")]insertLog");
                        SmartDeviceSensorLog sdsl = new SmartDeviceSensorLog();
                        sdsl.date = current - ti_log_resolution;
                        sdsl.value = value / log_detail.size();
                        this.log.add(sdsl);
                        log_detail.clear();
                    }
                    last_receive = current + ti_log_resolution;
                }
                // The sample that closed the window starts the next one.
                SmartDeviceSensorLog sdsl = new SmartDeviceSensorLog();
                sdsl.date = current;
                sdsl.value = fDeviceCurrentValue;
                this.log_detail.add(sdsl);
                break;
            case 2:
            case 3:
                fparent.debug("[SENSOR:" + sensor_name + "(" + sensor_db_id + ")]insertLog");
                sdsl = new SmartDeviceSensorLog();
                sdsl.date = current;
                sdsl.value = fDeviceCurrentValue;
                this.log.add(sdsl);
                break;
        }
    }

    /**
     * Returns the resolved output, not the force layer's own value.
     */
    public int get_pin_force_value() {
        return this.getOutputValue();
    }

    public void addSensorBySerialNo() {
        fparent.debug("[INIT] addSensorBySerialNo " + sensor_name);
        // Only library type 0 sensors are registered by address.
        if (device.libd_type == 0) {
            this.zigbee_cluester_addr = Utils.GetAddr(sensor_serial, 3);
            try {
                this.zigbee_cluester_id = Integer.parseInt(sensor_serial, 16);
            } catch (Exception e) {
                this.zigbee_cluester_id = 0;
            }
            // The lookup key is 8 bytes of the device MAC followed by 3 address bytes from the
            // serial. ByteBuffer compares by content, so an equal 11-byte key finds this sensor.
            byte[] mac_cluster_id = new byte[11];
            // Assumes the device is a SmartDeviceGW and the account an AccountGW. A MAC shorter
            // than 8 bytes or an address shorter than 3 makes the copy throw.
            System.arraycopy(((SmartDeviceGW) device).zigbee_mac_addr, 0, mac_cluster_id, 0, 8);
            System.arraycopy(zigbee_cluester_addr, 0, mac_cluster_id, 8, 3);
            fparent.debug("[INIT] mac_cluster_id: " + Utils.printAddr(mac_cluster_id));
            ((AccountGW) account).SmartSensorMapBySerial.put(ByteBuffer.wrap(mac_cluster_id), this);
        }
    }

    public void updateToCloud(int mode, int currentValue) {
        try {
            fparent.debug("[UPLOAD_TO_CLOUD] [SENSOR:" + sensor_name + "(" + sensor_db_id + ")]. toDevice_SetValue " + currentValue);
            ServerQueueObj2 sq = new ServerQueueObj2();
            sq.sensor = this;
            sq.currentValue = currentValue;
            fparent.debug(sensor_name + "done");
            // Mode 0 uses queue 3 and any other mode uses queue 4. A failure to enqueue is logged
            // and the update is dropped.
            if (mode == 0) {
                SmartControlGW.Server.ServerQueue3.add(sq);
            } else {
                SmartControlGW.Server.ServerQueue4.add(sq);
            }
        } catch (Exception ex) {
            account.warn("warn:", ex);
        }
    }
}
