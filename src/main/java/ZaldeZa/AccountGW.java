/*
 * Gateway-side account that turns device type codes into device objects, pushes sensor and scene
 * state to the server as byte frames, and keeps device and sensor runtime state in two local files
 * across restarts. Every outgoing frame shares one layout: byte 0 is 90, bytes 1-2 hold the total
 * length minus 3 with the low byte first, and byte 3 is a command code. The inherited
 * SmartDeviceMap and SmartSensorMap, keyed by database id, are the shared state that every loop
 * here walks. restore_to_file fills old_buffer/old_buffer2 from disk, and save_to_file compares
 * against them, so a restore followed by a save with no changes writes nothing.
 */
package ZaldeZa;

import SmartControlLibMain.AccountBase;
import SmartControlLibMain.DeviceGroupTypeRecord;
import SmartControlLibMain.SceneBase;
import SmartControlLibMain.SmartControlUserClass;
import SmartControlLibMain.SmartDeviceBase;
import SmartControlLibMain.SmartDeviceSensorBase;
import SmartControlLibMain.SmartDeviceSensorLibBase;
import SmartControlLibMain.Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import main.AsynchronousTcpClientGW;
import main.ServerQueueObj;
import main.SmartControlGW;

import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.smi.OID;

public class AccountGW extends AccountBase  {

	public ConcurrentHashMap<Integer, DeviceGroupTypeRecord> DeviceGroupType = new ConcurrentHashMap<Integer, DeviceGroupTypeRecord>();
    public ConcurrentHashMap<Integer, SmartDeviceSensorLibBase>  smartDeviceSensorLib  = new ConcurrentHashMap<Integer, SmartDeviceSensorLibBase>();
    public long last_connect_time = 0;
    /**
     * ByteBuffer keys compare by their remaining bytes, so two buffers wrapping equal serial bytes
     * find the same entry.
     */
    public ConcurrentHashMap<ByteBuffer, SmartDeviceSensorBase>  SmartSensorMapBySerial  = new ConcurrentHashMap<ByteBuffer, SmartDeviceSensorBase>();
    public ConcurrentHashMap<ByteBuffer, SmartDeviceBase>        SmartDeviceMapBySerial  = new ConcurrentHashMap<ByteBuffer, SmartDeviceBase>();
    public long ping_time = 60;
	public long refresh_time = 1800;
	/**
	 * The last device/sensor byte images either written by save_to_file or read by
	 * restore_to_file; they exist only for change detection.
	 */
	public byte[] old_buffer  = null;
	public byte[] old_buffer2 = null;
	
    public AccountGW(SmartControlGW _gw) {
		super(_gw);
	}




	/**
	 * Type 4 gives a timer, 5 a counter, 1025 an AC device, 1026 and 1028 share the remote class,
	 * and 1041 is Xbee; any other code falls back to a plain SmartDeviceGW.
	 */
	public SmartDeviceBase CreateSmartDevice(int device_type) {
		switch(device_type) {
			case 4:
				return new TimerSmartDeviceGW(fparent, "", this);
			case 5:
				return new CounterSmartDeviceGW(fparent, "", this);
            case 1025:
                return new ArviboACSmartDeviceGW(fparent, "", this);
            case 1026:
            case 1028:
                return new ArviboRemoteSmartDeviceGW(fparent, "", this);
            case 1041:
                return new XbeeSmartDeviceGW(fparent, "", this);
		}
		return new SmartDeviceGW(fparent, "", this);
	}
    
    public void update_account(){
 	   fparent.debug("[TCP] update_account "+ ta_account_id);
 	   ServerQueueObj send = new ServerQueueObj();
 	   // The header is 14 bytes (marker, length, command 1, account id, a zero int and a 2-byte
 	   // sensor count) followed by one 29-byte record per sensor: seven ints and one byte.
 	   send.data = new byte[14+SmartSensorMap.size()*29];
 	   send.data[0] = (byte)90;
 	    // For example, 2 sensors give 14+58=72 bytes, so the length field holds 69.
 	    int len = send.data.length-3;
 	    send.data[1] = (byte)len;
 	    send.data[2] = (byte)(len>>8);
 	   send.data[3] = 1;
 	   Utils.copyIntToBytes(send.data, 4, ta_account_id);
 	   Utils.copyIntToBytes(send.data, 8, 0);
 	   int i = 0;
 	  len =SmartSensorMap.size();
       send.data[12] = (byte)len;
       send.data[13] = (byte)((len&0xFF00)>>8);
 	   for(Map.Entry<Integer,SmartDeviceSensorBase> entry : SmartSensorMap.entrySet()) {
 				SmartDeviceSensorGW value = (SmartDeviceSensorGW)entry.getValue();
                // The output value is computed before any bytes are written, so the debug line
                // below logs the same number that is sent.
                int out_var = value.getOutputValue();
                Utils.copyIntToBytes(send.data, i*29+14, value.sensor_db_id);
 	   		 	Utils.copyIntToBytes(send.data, i*29+14+4, value.fpin_value);
 	   			Utils.copyIntToBytes(send.data, i*29+14+8, value.pin_trigger_value);
 	   			Utils.copyIntToBytes(send.data, i*29+14+12, value.pin_def_value);
 	   			Utils.copyIntToBytes(send.data, i*29+14+16, value.pin_force_value);
 	   			Utils.copyIntToBytes(send.data, i*29+14+20, value.pin_current_value);
                Utils.copyIntToBytes(send.data, i*29+14+24, out_var);
 	   			// Only the low byte of the device's connected flag fits in the record's last slot.
 	   			send.data[i*29+14+28] = (byte)value.device.connected;
 	   			i++;
                fparent.debug("[TCP] sensor:"+value.sensor_name+"["+value.sensor_db_id+"]  "+out_var);
 	   }
 	   SmartControlGW.Server.send_command(null, send);
    }
    
    
    /**
     * Carries runtime state from a previous account instance onto this one, matching devices and
     * sensors by database id; entries with no match in the old account keep their own values.
     */
    public void update_value(AccountBase account,boolean updateFlag){
        for(Map.Entry<Integer,SmartDeviceBase> entry : SmartDeviceMap.entrySet()) {
            SmartDeviceGW value = (SmartDeviceGW)entry.getValue();
            SmartDeviceGW si = (SmartDeviceGW)account.SmartDeviceMap.get(value.device_db_id);
            if (si != null) {
                value.connected = si.connected;
                value.last_refresh = si.last_refresh;
                value.last_ping = si.last_ping;
                // For AC devices this branch only logs; nothing beyond the common fields above is
                // copied.
                if(si instanceof ArviboACSmartDeviceGW && value instanceof ArviboACSmartDeviceGW){
                    fparent.debug("[RELOAD] copy remoteAC");
                    
                }
                if(si instanceof XbeeSmartDeviceGW && value instanceof XbeeSmartDeviceGW){
                    ((XbeeSmartDeviceGW)value).old_td_schedule_group_version = ((XbeeSmartDeviceGW)si).old_td_schedule_group_version;
                }
            }
        }
        for(Map.Entry<Integer,SmartDeviceSensorBase> entry : SmartSensorMap.entrySet()) {
            SmartDeviceSensorGW value = (SmartDeviceSensorGW)entry.getValue();
            SmartDeviceSensorGW si = (SmartDeviceSensorGW)account.SmartSensorMap.get(value.sensor_db_id);
            if (si != null) {
                value.pin_current_value = si.pin_current_value;
                value.pin_current_value_attrb = si.pin_current_value_attrb;
                value.pin_current_value_sch = si.pin_current_value_sch;
                value.pin_force_value = si.pin_force_value;
                value.pin_force_value_attrb = si.pin_force_value_attrb;
                value.pin_force_value_timer = si.pin_force_value_timer;
                value.pin_def_value = si.pin_def_value;
                value.pin_def_value_attrb = si.pin_def_value_attrb;
                value.pin_def_value_sch = si.pin_def_value_sch;
                value.pin_trigger_value = si.pin_trigger_value;
                value.pin_trigger_value_attrb = si.pin_trigger_value_attrb;
                value.pin_trigger_value_sch = si.pin_trigger_value_sch;
                value.fpin_value = si.fpin_value;
                value.last_sch_mode = si.last_sch_mode;
                value.lastCurrentValue = si.lastCurrentValue;
            }
        }
        // After copying, the full sensor snapshot is sent so the server sees the carried-over
        // values at once.
        update_account();
    }
	
    public void save_to_file(){
		// Each device record is 24 bytes: id 4, connected 4, last_refresh 8, last_ping 8, the same
		// order restore_to_file reads.
		byte[] buffer   = new byte[24*SmartDeviceMap.size()];
		int dpos = 0;
		for(Map.Entry<Integer,SmartDeviceBase> entry : SmartDeviceMap.entrySet()) {
			SmartDeviceGW value = (SmartDeviceGW)entry.getValue();
			Utils.copyIntToBytes(buffer, dpos, value.device_db_id);
			dpos += 4;
			Utils.copyIntToBytes(buffer, dpos, value.connected);
			dpos += 4;
			Utils.copyLongToBytes(buffer, dpos, value.last_refresh);
			dpos += 8;
			Utils.copyLongToBytes(buffer, dpos, value.last_ping);
			dpos += 8;
		}
		// Each sensor record is 76 bytes: id, then current (4+4+8), force (4+4+4), default
		// (4+4+8), trigger (4+4+8), then fpin_value, last_sch_mode and lastCurrentValue at 4 each.
		byte[] buffer2  = new byte[76*SmartSensorMap.size()];
		dpos = 0;
		for(Map.Entry<Integer,SmartDeviceSensorBase> entry : SmartSensorMap.entrySet()) {
			SmartDeviceSensorGW value = (SmartDeviceSensorGW)entry.getValue();
			Utils.copyIntToBytes(buffer2, dpos, value.sensor_db_id);
			dpos += 4;
			Utils.copyIntToBytes(buffer2, dpos, value.pin_current_value);
			dpos += 4;
			Utils.copyIntToBytes(buffer2, dpos, value.pin_current_value_attrb);
			dpos += 4;
			Utils.copyLongToBytes(buffer2, dpos, value.pin_current_value_sch);
			dpos += 8;
			
			Utils.copyIntToBytes(buffer2, dpos, value.pin_force_value);
			dpos += 4;
			Utils.copyIntToBytes(buffer2, dpos, value.pin_force_value_attrb);
			dpos += 4;
			Utils.copyIntToBytes(buffer2, dpos, value.pin_force_value_timer);
			dpos += 4;
			
			Utils.copyIntToBytes(buffer2, dpos, value.pin_def_value);
			dpos += 4;
			Utils.copyIntToBytes(buffer2, dpos, value.pin_def_value_attrb);
			dpos += 4;
			Utils.copyLongToBytes(buffer2, dpos, value.pin_def_value_sch);
			dpos += 8;
			
			Utils.copyIntToBytes(buffer2, dpos, value.pin_trigger_value);
			dpos += 4;
			Utils.copyIntToBytes(buffer2, dpos, value.pin_trigger_value_attrb);
			dpos += 4;
			Utils.copyLongToBytes(buffer2, dpos, value.pin_trigger_value_sch);
			dpos += 8;
			
			Utils.copyIntToBytes(buffer2, dpos, value.fpin_value);
			dpos += 4;
			Utils.copyIntToBytes(buffer2, dpos, value.last_sch_mode);
			dpos += 4;
			Utils.copyIntToBytes(buffer2, dpos, value.lastCurrentValue);
			dpos += 4;
		}
		// A write happens when there is no previous image, when either length differs, or when
		// Arrays.hashCode of either buffer differs from its saved image; the device hash is
		// checked first.
		boolean saveFlag = false;
		if(old_buffer !=null && buffer.length == old_buffer.length) {
			if(old_buffer2 !=null && buffer2.length == old_buffer2.length) {
				if(Arrays.hashCode(buffer) !=Arrays.hashCode(old_buffer)) {
					saveFlag = true;
				}else if(Arrays.hashCode(buffer2) !=Arrays.hashCode(old_buffer2)) {
					saveFlag = true;
				}
			}else {
				saveFlag = true;
			}
		}else {
			saveFlag = true;
		}
		// Both files are always written together and both images replaced, so the next comparison
		// is against what was just stored.
		if(saveFlag) {
			Utils.write(buffer, "device.var");
			Utils.write(buffer2, "sensor.var");
			old_buffer  = buffer;
			old_buffer2 = buffer2;
			fparent.debug("[OP] save_variable");
		}
	}
	
    /**
     * The sensor file is applied only when the device file was read; records with an unknown id
     * are skipped by their full length so later records stay aligned.
     */
    public void restore_to_file(){
    	fparent.debug("[OP] load_variable");
		old_buffer = Utils.read("device.var");
		fparent.debug("[OP] device.var done");
		old_buffer2 = Utils.read("sensor.var");
		fparent.debug("[OP] sensor.var done");
		if(old_buffer !=null) {
			int len = 24;
			for(int pos = 0;pos<old_buffer.length;) {
				int device_db_id = Utils.copyBytesToInt(old_buffer, pos);
				SmartDeviceGW value = (SmartDeviceGW)SmartDeviceMap.get(device_db_id);
				if(value !=null) {
					pos +=4;
					value.connected = Utils.copyBytesToInt(old_buffer,pos);
					pos +=4;
					// The stored refresh and ping times are skipped, not read: both are set to now
					// plus the device's own interval in milliseconds, e.g. a ping_time of 60 gives
					// now+60000.
					value.last_refresh = System.currentTimeMillis()+value.refresh_time*1000L;
					pos +=8;
					value.last_ping    = System.currentTimeMillis()+value.ping_time*1000L;
					pos +=8;
				}else {
					fparent.debug("[RESTORE] device ="+device_db_id+" not found");
					// A found device advances 4+4+8+8, which also equals 24, so both branches move
					// by one record.
					pos +=len;
				}
			}
			len = 76;
			for(int pos = 0;old_buffer2 !=null && pos<old_buffer2.length;) {
				int sensor_db_id = Utils.copyBytesToInt(old_buffer2, pos);
				SmartDeviceSensorGW value = (SmartDeviceSensorGW)SmartSensorMap.get(sensor_db_id);
				if(value !=null) {
					pos +=4;
					value.pin_current_value = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.pin_current_value_attrb = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.pin_current_value_sch = Utils.copyBytesToLong(old_buffer2,pos);
					pos +=8;
					value.pin_force_value = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.pin_force_value_attrb = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.pin_force_value_timer  = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4; 
					
					value.pin_def_value = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.pin_def_value_attrb = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.pin_def_value_sch  = Utils.copyBytesToLong(old_buffer2,pos);
					pos +=8;
					
					value.pin_trigger_value = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.pin_trigger_value_attrb = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.pin_trigger_value_sch  = Utils.copyBytesToLong(old_buffer2,pos);
					pos +=8;
					
					value.fpin_value = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					value.last_sch_mode = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4; 
					value.lastCurrentValue = Utils.copyBytesToInt(old_buffer2,pos);
					pos +=4;
					// Once the stored fields are loaded, the output value is recomputed and the
					// device is brought in line through init_update_to_device.
					value.getOutputValue();
					value.init_update_to_device();
				}else {
					pos +=len;
					fparent.debug("[RESTORE] sensor ="+sensor_db_id+" not found");
				}
			}
			fparent.debug("[OP] load_variable done");
		}
	}
    
    public void update_connect_status(){
    	for(Map.Entry<Integer,SmartDeviceBase> entry : SmartDeviceMap.entrySet()) {
    		SmartDeviceGW value = (SmartDeviceGW)entry.getValue();
    		value.update_conenct_status();
    	}
     }
	
    
    /**
     * Pushes each sensor's current output value to the given client, passing 1 as the third
     * argument.
     */
    public void update_all_sensor_status(AsynchronousTcpClientGW client){
 	   for(Map.Entry<Integer,SmartDeviceSensorBase> entry : SmartSensorMap.entrySet()) {
 				SmartDeviceSensorGW value = (SmartDeviceSensorGW)entry.getValue();
 				value.toServer_SetValue(client, value.getOutputValue(), 1);
 	   }
    }

    /**
     * An id of -1 does nothing. A scene counts as changed when the id differs or no scene is
     * current; if the id is not in SceneMap the id is still stored but currentScene stays as it
     * was, so a null currentScene makes every later call count as a change. Always returns true.
     */
    public boolean doChangeScene(int _scene_db_id,boolean foreceFlag){
 		boolean changeScene = false;
        if (_scene_db_id != -1) {
            if (scene_db_id != _scene_db_id || currentScene ==null) {
                changeScene = true;
                scene_db_id = _scene_db_id;
                SceneBase so = SceneMap.get(scene_db_id);
                if(so !=null) {
                	scane_name = so.scene_name;
                	currentScene = so;
                    fparent.debug("[CMD] Change scene:"+so.scene_name);
                }
            }
            // Devices re-apply the scene when it changed or when the caller forces it; the server
            // is told only on a real change.
            if (foreceFlag || changeScene) {
               refreshDevice();
            }
 				
 			if(changeScene) {
 					// Command 9 frame: 8 bytes, length field 5, scene id at offset 4.
 					ServerQueueObj send = new ServerQueueObj();
 	 				send.data = new byte[8];
 	 				send.data[0] = (byte) 90;
 					send.data[1] = (byte) 5;
 					send.data[2] = (byte) 0;
 					send.data[3] = (byte) 9;
 	 				Utils.copyIntToBytes(send.data, 4, scene_db_id);
 					SmartControlGW.Server.send_command(null, send);
 			}
 			
 			
        }
        return true;
    }
    
    private void refreshDevice(){
    	for(Map.Entry<Integer,SmartDeviceBase> entry : SmartDeviceMap.entrySet()) {
    		SmartDeviceGW value = (SmartDeviceGW)entry.getValue();
    		if(value !=null)
    			value.refresh_scene(true);
    	}
    }

    /**
     * Each sensor's schedule runs in its own try block, so one failing sensor is logged and the
     * rest still run.
     */
    public void processSch(long current_time){
    	for(Map.Entry<Integer,SmartDeviceSensorBase> entry : SmartSensorMap.entrySet()) {
    		SmartDeviceSensorGW value = (SmartDeviceSensorGW)entry.getValue();
    		if(value !=null) {
    			try {
    				value.process_sch(current_time);
    			}catch(Exception e) {
    				fparent.warn("ProcessSch:" ,e);
    			}
    		}
    	}
    }

    /**
     * Linear scan by serial string; returns the first match or null.
     */
    public SmartDeviceBase FindSerial(String key) {
        for(Map.Entry<Integer,SmartDeviceBase> entry : SmartDeviceMap.entrySet()) {
            SmartDeviceBase si = entry.getValue();
            if(si.serial_no.equals(key))
                return si;
        }
        return null;
    }
    
    public void toServer_update_found_address(String newAddress,int type){
  	   try {
  		   if(newAddress !=null && newAddress.length()>0) {
  			 debug("toServer_update_found_address:"+newAddress);
  			         ServerQueueObj send = new ServerQueueObj();
  			         // For an address of n characters the frame is n+5 bytes: header, type byte at
  			         // 4, address from 5; e.g. "abc" gives 8 bytes with length field 5.
  			         send.data = new byte[1+newAddress.length()+3+1];
  			         send.data[0] = (byte)90;
  			         send.data[1] = (byte)(newAddress.length()+2);
  			         send.data[2] = (byte)0;
  			         send.data[3] = (byte)15;
  			         send.data[4] = (byte) type;
  			         byte[] tempB = newAddress.getBytes();
  			        System.arraycopy(tempB, 0, send.data, 5, tempB.length);
  			        SmartControlGW.Server.send_command(null, send);
  		   }
  	   }catch(Exception e) {
  		   warn("toServer_update_found_address",e);
  	   }
     }
    
    /**
     * The user name is lowercased for lookup. The stored password is parsed as a decimal int and
     * compared with String.hashCode of the given password; a non-numeric stored value throws
     * NumberFormatException. Returns the user on a match, otherwise null.
     */
    public SmartControlUserClass checkUserPassword(String user_name_str,String password_str){
   	    SmartControlUserClass userClass = SmartControlGW.Server.AllUser.get(user_name_str.toLowerCase());
   	    if(userClass !=null) {
   	 		int pasword_hashcode = password_str.hashCode();
   	 		int password_hashcode2 = Integer.parseInt(userClass.tu_password);
   	 		if(password_hashcode2 == pasword_hashcode) {
   	 			return userClass;
   	 		}else {
   	 			return null;
   	 		}
   	    }else
   	    	 return null;
    }

    /**
     * Because it passes the current scene id unforced, this refreshes and notifies only when no
     * scene is current.
     */
    public void change_version(){
    	debug("[INIT]ChangeScene");
    	doChangeScene(scene_db_id,false);
    	debug("[INIT]update done");
      }
      
     public void updateVersion(){
      	super.updateVersion();
      	change_version();
     }
     
     /**
      * Writes the account, group types and sensor library as one JSON document to
      * smartcontrol.txt, then sends a command 17 frame carrying the scene id.
      */
     public void updatePageVersion(){
      	super.updatePageVersion();
 	    JSONObject jsond = new JSONObject();
 	    try {
 	      	   jsond.put("result", "1");
 	      	   jsond.put("view_version", account_viewVersion);
 	      	   jsond.put("gw_version", account_gwVersion);
 	      	  
 	      	   jsond.put("account", getJSONObject());;
 	      	  
 	      	  JSONArray list2 = new JSONArray();
 	      	  // The array is attached before it is filled; org.json keeps the reference and
 	      	  // serializes it only at toString, so the entries still appear.
 	      	  jsond.put("DeviceGroupType", list2);
 	      	  for(Map.Entry<Integer,DeviceGroupTypeRecord> entry : DeviceGroupType.entrySet()) {
   	      		  DeviceGroupTypeRecord value = entry.getValue();
   	      		  list2.put(value.getJSONObject());
   	      	  }
 	      	  list2 = new JSONArray();
 	          jsond.put("smartDeviceSensorLib", list2);
 	          for(Map.Entry<Integer,SmartDeviceSensorLibBase> entry : smartDeviceSensorLib.entrySet()) {
 	        	  SmartDeviceSensorLibBase value = entry.getValue();
 	        	  list2.put(value.getJSONObject());
 	          }
          Utils.saveToFile("smartcontrol.txt", jsond.toString());
          
          ServerQueueObj send = new ServerQueueObj();
 		 send.data = new byte[8];
 		send.data[0] = (byte) 90;
 		send.data[1] = (byte) 5;
 		send.data[2] = (byte) 0;
 		send.data[3] = (byte) 17;
		Utils.copyIntToBytes(send.data, 4, scene_db_id);
 		SmartControlGW.Server.send_command(null, send);

 	    }catch(Exception e) {
 	       	  	debug("[HTTP] updatePageVersion:"+e.getMessage());
 	      }
     }
     
     public void add_download_firmware(String fconfig_file){
   	   try {
           String firmwareStr = fconfig_file+".zip";
		   File f = new File(firmwareStr);
		   // The zip name is queued for download only when no file or directory exists at that
		   // path.
		   if(!f.exists() && !f.isDirectory()) { 
		    	 SmartControlGW.Server.DownloadAndExecuteFile.put(firmwareStr);
		     }
   	     }catch(Exception ex) {
   	    	  debug("download_firmware:"+ex.getMessage());
   	     }
     }
     
     /**
      * Registers two SNMP scalars for every input sensor of every device: a name object under .1.0
      * and a value object under .2.0.
      */
     public void reregisterManageObject(){
    	 String tempS = "";
	      try {
	    	  
	    	  for(Map.Entry<Integer,SmartDeviceBase> entry : SmartDeviceMap.entrySet()) {
	    		  SmartDeviceGW value = (SmartDeviceGW)entry.getValue();
	    		  for(int i =0;i<value.inputSensor.size();i++){
	  	        	SmartDeviceSensorGW sensor = (SmartDeviceSensorGW)value.inputSensor.get(i);
                    // For example, device 12 with sensor 34 gives .1.3.7.1.2.1.1.12.34.1.0.
                    tempS = ".1.3.7.1.2.1.1."+(value.device_db_id)+"."+sensor.sensor_db_id+".1.0";
	            	OID _oid = new OID(tempS);
	            	debug("SNMP:register " + tempS);
	            	MOScalar tmo = SmartControlGW.Server.agent.createSensorMO_Name(sensor,_oid);
	            	SmartControlGW.Server.agent.registerManagedObject(_oid,tmo);
	            	
                    tempS = ".1.3.7.1.2.1.1."+(value.device_db_id)+"."+sensor.sensor_db_id+".2.0";
	            	_oid = new OID(tempS);
	            	debug("SNMP:register " + tempS);
	            	tmo = SmartControlGW.Server.agent.createSensorMO(sensor,_oid);
	            	SmartControlGW.Server.agent.registerManagedObject(_oid,tmo);
	    		  }
			  }
	           
	      }catch(Exception e) {
	    	  debug("SNMP:exception "+ tempS+" "+e.getMessage() );
	    	  e.printStackTrace();;
	      }
    }
    
	
}
