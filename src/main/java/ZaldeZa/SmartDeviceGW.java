/*
 * Represents a gateway-side smart device. It chooses the sensor class to build from its library
 * type and a type code, and tracks a connected flag that expires after a refresh deadline. It
 * reports state to the server as byte frames: byte 0 is 90, bytes 1–2 hold a low/high length, byte
 * 3 is the command, and the device id starts at byte 4. For ZigBee devices, addDeviceBySerialNo
 * fills the MAC and short-address fields and registers the device in the account's serial map.
 */
package ZaldeZa;

import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartDeviceBase;
import SmartControlLibMain.SmartDeviceSensorBase;
import SmartControlLibMain.Utils;

import java.nio.ByteBuffer;

import main.ServerQueueObj;
import main.SmartControlGW;

public class SmartDeviceGW extends SmartDeviceBase {
	public SmartDeviceGW(SmartControlServerBase pparent, String pname, AccountGW paccount){
		super(pparent, pname, paccount);
	}
	public byte zigbee_mac_addr[] = null;
	/**
	 * Two-byte short address; toServer_update_dest_short_addr reads it, so addDeviceBySerialNo
	 * must have set it first.
	 */
	public byte zigbee_dest_short_addr[] = null;
	
	/**
	 * Library type 1 picks an IR sensor class by the global OrviboIR flag and type 2 picks Onvif.
	 * Otherwise ti_type decides, e.g. 91 gives a spin curtain, and any unlisted code falls back to
	 * the generic ZigBee sensor.
	 */
	public SmartDeviceSensorBase CreateSmartDeviceSensor(int ti_type, int sensor_direction, int recordke, int sensor_type){
		if(libd_type==1){
			if(SmartControlGW.OrviboIR){
				return new ArviboSmartDeviceSensorGW(fparent, account, this);
			}else{
				return new IcodeSmartDeviceSensorGW(fparent, account, this);
			}
		}else if(libd_type==2){
			return new OnvifSmartDeviceSensorGW(fparent, account, this);
		}else{
			switch(ti_type){
			case 8:
				return new SirenSmartDeviceSensorGW(fparent, account, this);
			case 23:
				return new SceneSmartDeviceSensorGW(fparent, account, this);
			case 26:
				return new ExternalSmartDeviceSensorGW(fparent, account, this);
			case 128:
				return new VirtualSceneSmartDeviceSensorGW(fparent, account, this);
			case 91:
				return new SpinCurtainZigBeeSmartDeviceSensorGW(fparent, account, this);
			case 92:
				return new OpenCurtainZigBeeSmartDeviceSensorGW(fparent, account, this);
			case 158:
				return new OrviboPIRSmartDeviceSensorGW(fparent, account, this);
			default:
				return new ZigBeeSmartDeviceSensorGW(fparent, account, this);
			}
		}
	}
	/**
	 * Only devices with type 1000 or above and a positive refresh_time are tracked; refresh_time
	 * 30 sets the deadline 30000 ms ahead.
	 */
	public void update_conencted(){
		if(device_type>=1000 && refresh_time>0){
			connected = 1;
			last_refresh = System.currentTimeMillis() + refresh_time*1000;
			fparent.debug("[SCH] device:"+device_name + " connected");
			toServer_SetValue();
		}
	}
	void update_conenct_status(){
		if(device_type>=1000 && refresh_time>0){
			// Checking connected==1 means the disconnect is reported once, on the transition, not
			// on every later call.
			if(connected==1 && last_refresh < System.currentTimeMillis()){
	    		fparent.debug("[SCH] device:"+device_name + " disconnected");
				connected = 0;
				toServer_SetValue();
	    	}
		}
	}
	
	/**
	 * Length 6 is the command byte, four id bytes (low byte first) and one status byte; command 4.
	 */
	void toServer_SetValue(){
		ServerQueueObj send = new ServerQueueObj();
		send.data = new byte[9];
		send.data[0] = (byte) 90;
		send.data[1] = (byte) 6;
        send.data[2] = (byte) 0;
        send.data[3] = (byte) 4;
        send.data[4] = (byte) (device_db_id & 0xff);
        send.data[5] = (byte) (device_db_id >> 8);
        send.data[6] = (byte) (device_db_id >> 16);
        send.data[7] = (byte) (device_db_id >> 24);
        send.data[8] = (byte) (connected);
        SmartControlGW.Server.send_command(null, send);
 
	}
	/**
	 * Length 7 is the command byte, four id bytes and the two address bytes; command 10.
	 */
	public void toServer_update_dest_short_addr(){
    	ServerQueueObj send = new ServerQueueObj();
		send.data = new byte[10];
		send.data[0] = (byte) 90;
		send.data[1] = (byte) 7;
        send.data[2] = (byte) 0;
        send.data[3] = (byte) 10;
        Utils.copyIntToBytes(send.data, 4, device_db_id);
        // short address is sent with its two bytes swapped
        send.data[8] = zigbee_dest_short_addr[1];
        send.data[9] = zigbee_dest_short_addr[0];
        SmartControlGW.Server.send_command(null, send);
	}
	public void toServer_update_config_file(){
    	try{
        	if(config_file!=null&&config_file.length()>0){
        		fparent.debug("toServer_update_config_file:"+config_file);
            	ServerQueueObj send = new ServerQueueObj();
        		// Buffer is 8 header bytes plus the config text's bytes.
        		byte tempB[] = config_file.getBytes();
        		send.data = new byte[1+tempB.length+4+3];
        		send.data[0] = (byte) 90;
        		// Length (low, high) counts the command byte, the 4-byte id and the text's bytes.
        		send.data[1] = (byte) (5+tempB.length);
    	        send.data[2] = (byte) ((5+tempB.length)>>8);
    	        send.data[3] = (byte) 14;
        		Utils.copyIntToBytes(send.data, 4, device_db_id);
        		System.arraycopy(tempB, 0, send.data, 8, tempB.length);
    	        SmartControlGW.Server.send_command(null, send);
    	        account.updateVersion();
        	}
    	}catch(Exception e){
    		// Failures are logged and swallowed, so callers never see an exception from this
    		// method.
    		fparent.warn("toServer_update_found_address", e);
    	}
	}
	public void addDeviceBySerialNo(){
		if(libd_type==0){//zigbee
			fparent.debug("[INIT] addDeviceBySerialNo "+device_name);
			String[] tempSS = serial_no.split(":");
			// split drops trailing empty strings, so a serial made only of colons gives an empty
			// array and takes the else branch.
			if(tempSS.length>=1){
	        	zigbee_mac_addr = Utils.GetAddr(tempSS[0],8);
	        }else{
	        	zigbee_mac_addr = Utils.GetAddr("",8);
	        }
			// The map key wraps its own copy, so later writes to zigbee_mac_addr's array cannot
			// change the key's hash.
			byte mac_addr[] = new byte[8];
			System.arraycopy(zigbee_mac_addr, 0, mac_addr, 0, 8);
			fparent.debug("[INIT] Device-Serial_no " + Utils.printAddr(mac_addr));
			((AccountGW)account).SmartDeviceMapBySerial.put(ByteBuffer.wrap(mac_addr), this);
			// A stored short address under four characters counts as absent.
			if(fdest_short_addr==null||fdest_short_addr.length()<4){
	        	zigbee_dest_short_addr = Utils.GetAddr("",2);
	        }else{
	        	zigbee_dest_short_addr = Utils.GetAddr(fdest_short_addr,2);
	        }
		}
	}
	public void init_update_to_device(){
		// Each input sensor must be a SmartDeviceSensorGW, or the cast throws.
		for(int i=0; i < inputSensor.size(); i++){
			((SmartDeviceSensorGW)inputSensor.get(i)).init_update_to_device();
		} 
	}
}
