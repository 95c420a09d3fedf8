/*
 * Runs a gateway process. main builds the single static Server instance and starts its services:
 * an SNMP agent, an HTTPS server, a TCP API server, serial dongle modules, worker threads and two
 * external modules. It restores machine info, the account, the template and the users from JSON
 * files in the working directory. AccountGW objects are built in full and then swapped into
 * account or template_account, while the concurrent maps and blocking queues are read by other
 * threads. Outbound commands go through send_command, either to one client or to fatc and every
 * socket in SocketMapGW. The logging wrappers drop all output until initLog sets log.
 */
package main;

import SmartControlLibMain.DeviceGroupTypeRecord;
import SmartControlLibMain.MachineInfo;
import SmartControlLibMain.SmartControlServerBase;
import SmartControlLibMain.SmartControlUserClass;
import SmartControlLibMain.SmartDeviceSensorLibBase;
import SmartControlLibMain.Utils;

import ZaldeZa.AccountGW;
import ZaldeZa.AccountUserRec;
import ZaldeZa.SmartDeviceGW;

import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.GpioPinDigitalOutput;

import devices.AllOne;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.AsynchronousSocketChannel;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import ixtezo.ZigbeeXbeeDongleServer;
import ixtezo.xBeeSerialModule;

import cyrovia.SerialModule;
import cyrovia.ZigbeeNHRDongleServer;

public class SmartControlGW extends SmartControlServerBase{
  /**
   * Runs the external gpio command as a child process. exec does not wait for it or read its
   * output, and an IOException is only printed.
   */
  public static void pin4_high() {
    try {
        Runtime.getRuntime().exec("gpio write 3 1");
        System.out.println("gpio write 3 1");
      
    } catch (java.io.IOException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Only a len of exactly 1000 writes 1. Any other value, such as 500 or 0, writes 0, and this
   * method applies no timing of its own.
   */
  public static void pin_pulse(int len) {
    try {
      if (len==1000) {
        Runtime.getRuntime().exec("gpio write 5 1");
        System.out.println("gpio write 5 1");
      } else {
        Runtime.getRuntime().exec("gpio write 5 0");
        System.out.println("gpio write 5 0");
      } 
      
    } catch (java.io.IOException ex) {
      ex.printStackTrace();
    }
  }
  
  
  
  /**
   * Launches heartbeat.sh relative to the working directory. Any exception is printed and never
   * propagated, so a missing script does not stop the caller.
   */
  static void watchdog() {
    try {
      System.out.println("watchdog_reset");
      
      java.lang.Runtime.getRuntime().exec("sh ./heartbeat.sh &");

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
	/**
	 * Installs a process-wide default socket factory, so every later HttpsURLConnection uses this
	 * context; main calls it first for that reason. A failure is rethrown as an Error, which ends
	 * main before Server is created.
	 */
	private static void initssh() {
		try {
    	final SSLContext sc = SSLContext.getInstance("SSL");
      // default trust managers: server certificates are validated
      sc.init(null, null, new java.security.SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    } catch (final GeneralSecurityException e) {
      throw new ExceptionInInitializerError(e);
    }
	}
	
  /**
   * These three cloud fields are overwritten from machine_info.txt at startup when that file
   * exists.
   */
  public String Cloud_ConnectionString="";
  public int Cloud_Host_type = 0;
  public CloudServer cloudServer = new CloudServer();
  
  /**
   * main sets this to false on entry, whatever the initializer says.
   */
  public static boolean OrviboIR = true;
  public static int AsynPort = 11009;
  
  
  /**
   * Keyed by username lowercased at load time. main builds a fresh map and assigns it in one step,
   * so readers never see a half-filled map.
   */
  public ConcurrentHashMap<String, IcodeIRSensorRec> IcodeIRSensor = new ConcurrentHashMap();
  
  public ConcurrentHashMap<String, SmartControlUserClass> AllUser = new ConcurrentHashMap();
  
  /**
   * Looked up by the numeric account_pass parameter in getCurrentAccountId; a missing key rejects
   * the request.
   */
  public ConcurrentHashMap<Integer, AccountUserRec> SmartAccountUser = new ConcurrentHashMap();
  private SimpleHTTPSServer httpsserver;
  
  public int cloud_type = 0;
  /**
   * At startup both flags of each pair are set to the same value from machine_info; only a missing
   * alluser.txt makes last_user_update_flag differ, by setting it to -1.
   */
  int user_update_flag=0;
  int last_user_update_flag=0;
  
  int template_version = 0;
  int last_template_version = 0;
  
  private ExternalModule externalModule;
  private ExternalModule2 externalModule2;
  public static String Context = "SmartControl2/";
  /**
   * Gates debug, info and println only; warn and error log regardless of it.
   */
  public static boolean debugflag = true;
  
  /**
   * Sends a fixed byte array through the AllOne device stored under a fixed key in ocw's device
   * map. Nothing happens when ocw was never created or the key is absent, and an emit failure is
   * logged as a warning.
   */
  private void testingIR() {
byte[] sampleData = new byte[]{0,0,0,0,(byte)0xA8,1,0,0,0,0,0,0,0,0,(byte)0x98,1,(byte)0xC0,0x11,(byte)0x9A,0x11,0x3e,0x02,0x1d,0x02,0x3e,0x02,(byte)0x96,0x06,0x3e,
  0x02,0x1e,0x02,0x3d,0x02,0x1e,0x02,0x3d,0x02,(byte)0x96,0x06,0x3e,0x02,(byte)0x96,0x06,0x3e,0x02,(byte)0x96,0x06,0x58,0x02,0x7c,0x06,0x43,0x02,0x18,0x02,0x3d,
  0x02,(byte)0x96,0x06,0x3e,0x02,0x1d,0x02,0x3e,0x02,(byte)0x96,0x06,0x3e,0x02,(byte)0x96,0x06,0x3e,0x02,0x1e,0x02,0x3d,0x02,0x1e,0x02,0x3d,0x02,0x1e,0x02,0x3d,
  0x02,0x1e,0x02,0x3d,0x02,(byte)0x97,0x06,0x3d,0x02,(byte)0x97,0x06,0x28,0x02,(byte)0xAD,0x06,0x28,0x02,(byte)0xAD,0x06,0x27,0x02,0x34,0x02,0x26,0x02,0x34,0x02,
  0x27,0x02,0x35,0x02,0x26,0x02,(byte)0xAD,0x06,0x27,0x02,0x35,0x02,0x26,0x02,0x35,0x02,0x26,0x02,0x34,0x02,0x26,0x02,0x35,0x02,0x26,0x02,(byte)0xAD,0x06,0x27,
  0x02,0x7D,0x06,0x56,0x02,(byte)0xAD,0x06,0x27,0x02,0x2E,(byte)0xAF,(byte)0xB9,0x11,(byte)0xB7,0x11,0x24,0x02,0x36,0x02,0x25,0x02,(byte)0xAE,0x06,0x25,0x02,0x36,0x02,
  0x25,0x02,0x36,0x02,0x25,0x02,(byte)0xAE,0x06,0x26,0x02,(byte)0xAE,0x06,0x25,0x02,(byte)0xAE,0x06,0x26,0x02,(byte)0xAE,0x06,0x26,0x02,0x36,0x02,0x25,0x02,
  (byte)0xAE,0x06,0x26,0x02,0x36,0x02,0x30,0x02,(byte)0xA4,0x06,0x26,0x02,(byte)0xAE,0x06,0x26,0x02,0x36,0x02,0x25,0x02,0x36,0x02,0x25,0x02,0x36,0x02,0x25,0x02,
  0x35,0x02,0x26,0x02,(byte)0xAE,0x06,0x26,0x02,(byte)0xAE,0x06,0x27,0x02,(byte)0xAE,0x06,0x26,0x02,(byte)0xAE,0x06,0x27,0x02,0x35,0x02,0x26,0x02,0x35,0x02,0x26,
  0x02,0x35,0x02,0x26,0x02,(byte)0xAE,0x06,0x27,0x02,0x35,0x02,0x25,0x02,0x35,0x02,0x25,0x02,0x35,0x02,0x26,0x02,0x35,0x02,0x26,0x02,(byte)0xAE,0x06,0x27,0x02,
  (byte)0xAE,0x06,0x27,0x02,(byte)0xAE,0x06,0x27,0x02,0x34,(byte)0xAF,(byte)0xD2,0x11,0x27,0x11,(byte)0xB3,0x02,0x1f,0x02,0x37,0x02,(byte)0x9C,0x06,0x28,0x02,0x34,0x02,
  0x27,0x02,0x34,0x02,0x26,0x02,(byte)0xAD,0x06,0x27,0x02,(byte)0xAD,0x06,0x27,0x02,(byte)0xAD,0x06,0x27,0x02,(byte)0xAD,0x06,0x27,0x02,0x3B,0x02,0x20,0x02,(byte)0xAE,
  0x06,0x27,0x02,0x35,0x02,0x26,0x02,(byte)0xAE,0x06,0x27,0x02,(byte)0xAD,0x06,0x27,0x02,0x35,0x02,0x26,0x02,0x35,0x02,0x27,0x02,0x34,0x02,0x26,0x02,0x36,0x02,
  0x26,0x02,(byte)0xAE,0x06,0x26,0x02,(byte)0xB0,0x06,0x25,0x02,(byte)0xAF,0x06,0x26,0x02,(byte)0xAF,0x06,0x25,0x02,0x36,0x02,0x25,0x02,0x36,0x02,0x25,0x02,0x37,
  0x02,0x25,0x02,(byte)0xAF,0x06,0x25,0x02,0x37,0x02,0x24,0x02,0x37,0x02,0x24,0x02,0x37,0x02,0x0D,0x02,0x4E,0x02,0x0D,0x02,(byte)0xC7,0x06,0x0D,0x02,(byte)0xC7,0x06,
  0x0D,0x02,(byte)0xC7,0x06,0x0D,0x02,0,0};
  
    AllOne al = null;
    if (ocw != null) {
      al = (AllOne) ocw.client.getAllDevices().get("ACCF232AB980");
    }
    if (al != null) {
      try {
        al.emit(sampleData);
      } catch (Exception ex) {
        warn("", ex);
      }
    }
  }
  /**
   * Stays null until initLog runs; every wrapper checks it, so messages logged before then are
   * dropped silently.
   */
  Logger log = null;
  
  AsynchronousTcpServerGW apiServerGW;
  boolean synFlag = true;
  AsynchromousTcpClient fatc;
  SmartControlGWThread Sgt;
  SmartControlGWThread2 Sgt2;
  /**
   * Set once in main; the static println and the account handling reach the instance through it.
   */
  public static SmartControlGW  Server;
  public OrviboClientGW ocw = null;
  
  public LinkedBlockingQueue<String> DownloadAndExecuteFile = new LinkedBlockingQueue();
  public LinkedBlockingQueue<ServerQueueObj> ServerQueue2 = new LinkedBlockingQueue();
  public LinkedBlockingQueue<ServerQueueObj> ServerQueue5 = new LinkedBlockingQueue();
  public LinkedBlockingQueue<ServerQueueObj2> ServerQueue3 = new LinkedBlockingQueue();
  public LinkedBlockingQueue<ServerQueueObj2> ServerQueue4 = new LinkedBlockingQueue();
  /**
   * Keyed by a channel's hashCode, the same key CloseSocket uses to remove an entry.
   */
  public ConcurrentHashMap<Integer, AsynTCPObjGW> SocketMapGW = new ConcurrentHashMap();
  public ZigbeeNHRDongleServer SerialServer = new ZigbeeNHRDongleServer();
  public ZigbeeXbeeDongleServer xBeeSerialServer = new ZigbeeXbeeDongleServer();
  public AccountGW account = new AccountGW(this);
  public AccountGW template_account = new AccountGW(this);
  String serial_number;
  String serial_number2;
  int account_id;
  SerialModule sm ;
  xBeeSerialModule sm2;
  MachineInfo machine_info;
  String  path = "";
  String location_str = "";
  String os_version = "";
  long connect_time = 120;
  GpioController gpio;
  public GpioPinDigitalOutput ffpin;
  public GpioPinDigitalOutput ffpin4;
  public GpioPinDigitalOutput ffpin2;
  public GpioPinDigitalOutput ffpin3;
  public GpioPinDigitalInput fmyButton;
  public GpioPinDigitalInput fmyButton2;
  private boolean OrviboOnvifFlag = true;
  private boolean gpioEnable = false;
  
  public SNMPAgent agent;

  /**
   * Falls back to stdout only while Server is still null. After that, text goes to debug, which
   * drops it until initLog has run.
   */
  public static void println(String text) {
    if (SmartControlGW.debugflag) {
      if (Server!=null) {
        Server.debug(text);
      } else {
        System.out.println(text);
      }
    }
  }
  
  @Override
  public void debug(String text) {
    if (SmartControlGW.debugflag && log!=null) {
      log.debug(text);
    }
  }

  public void info(String txt) {
    if (SmartControlGW.debugflag && log!=null) {
      log.info(txt);
    }
  }
  /**
   * Unlike debug and info, both warn overloads and both error overloads ignore debugflag.
   */
  @Override
  public void warn(String txt, Throwable exc) {
    if (log!=null) {
      log.warn(txt,exc);
    }
  }

  public void warn(String txt) {
    if (log!=null) {
      log.warn(txt);
    }
  }  
  @Override
  public void error(String txt) {
    if (log!=null) {
      log.error(txt);
    }
  }  
  
  public void error(String txt, Throwable exc) {
    if (log!=null) {
      log.error(txt,exc);
    }
  }
  /**
   * Configures log4j from "<name>.cfg" in the working directory; for example, "SmartControlGW"
   * reads SmartControlGW.cfg. Only the first call has any effect.
   */
  public void initLog(String name) {
    if (log==null) {
      PropertyConfigurator.configure(name+".cfg");
      log = Logger.getLogger(this.getClass().getName());    
    }
  }
  
  /**
   * Arguments: args[0] is the first serial port and args[1] is the serial number, and both are
   * required. args[2] is an optional path, args[3] an optional second serial port and args[4] an
   * optional option string.
   */
  public static void main(String[] args) {
    OrviboIR = false;
    SmartControlGW.initssh();
    Server = new SmartControlGW();
    // Only the first character is read, and only from a string of at least 10 characters. For
    // example, "0100000000" stops ocw from being created, while a 5-character string is ignored
    // and the default of true stays.
    String optionflag = "110000000000";
    if (args.length > 4) {
      optionflag = args[4];
    }
    if (optionflag.length() >= 10) {    
      Server.OrviboOnvifFlag = optionflag.charAt(0)=='1';
    }
    // Listens on all interfaces, port 2001. A failure is only printed and may leave agent null,
    // which is why UpdateAccount checks agent before using it.
    try {
    Server.agent  = new SNMPAgent("0.0.0.0/2001");
    Server.agent.start();
    Server.agent.unregisterManagedObject(Server.agent.getSnmpv2MIB());
    } catch (Exception e) {
      e.printStackTrace();
    }

    Server.httpsserver = new SimpleHTTPSServer(Server);
    // initLog runs before the serial connects and file loads below, because their warnings and
    // debug lines would otherwise be dropped.
    Server.initLog("SmartControlGW");
    Server.initGPIO();
    Server.serial_number = args[1];
    if (Server.OrviboOnvifFlag) {
      Server.ocw = new OrviboClientGW(Server);
    }
    Server.machine_info = new MachineInfo(Server);
    if (args.length > 2) 
      Server.path = args[2];
    // Starts the TCP API server on port 11001.
    Server.apiServerGW = new AsynchronousTcpServerGW(Server,11001,1);
    Server.Sgt = new SmartControlGWThread(Server);
    Server.Sgt2 = new SmartControlGWThread2(Server);
      Server.sm = new SerialModule(Server);
      // A failed connect is logged and startup continues without that port.
      try {
        Server.sm.connect(args[0]);
      } catch (Exception ex) {
        Server.warn("[INIT] zigbee port " + args[0], ex);
      }
    if (args.length > 3) {
      Server.sm2 = new xBeeSerialModule(Server);
      try {
        Server.sm2.connect(args[3]);
      } catch (Exception ex) {
        Server.warn("[INIT] xbee port " + args[3], ex);
      }
    }

    
    // machine_info.txt is read first so that account_id is set before requests are checked against
    // it. Any JSONException skips the remaining loads; for example, a malformed smartcontrol.txt
    // also skips the template and users. Startup carries on either way.
    try {
      Server.debug("[INIT] load db machine_info");
      String jsonText = Utils.loadfromFile("machine_info.txt");
      if (jsonText!=null) {
        Server.debug("[INIT] load db machine_info :ok");
        JSONObject json = new JSONObject(jsonText);
        Server.machine_info.setJSONObj(json);
        Server.account_id = Server.machine_info.account_id;
        Server.user_update_flag = Server.machine_info.user_update_flag;
        Server.last_user_update_flag = Server.machine_info.user_update_flag;
        
        Server.template_version = Server.machine_info.template_version;
        Server.last_template_version = Server.machine_info.template_version;
        
        Server.cloud_type = Server.machine_info.cloud_type;
        Server.Cloud_ConnectionString = Server.machine_info.Cloud_ConnectionString;
        Server.Cloud_Host_type = Server.machine_info.Cloud_Host_type;

        Server.debug("[INIT] load db machine_info " + Server.machine_info.version + " " + Server.machine_info.firmware_version);
      } 
      
      Server.debug("[INIT] load db");
      jsonText = Utils.loadfromFile("smartcontrol.txt");
      Server.debug("[INIT] load db.");
      if (jsonText!=null) {
        Server.debug("[INIT] load db :ok");
        JSONObject json = new JSONObject(jsonText);
        // Passing false takes the restore_to_file path. The two version fields are read afterwards
        // so they land on the newly installed account.
        Server.UpdateAccount(json,false);
        Server.account.account_gwVersion = json.getInt("gw_version");
        Server.account.account_viewVersion = json.getInt("view_version");
      }
      
      jsonText = Utils.loadfromFile("smartcontrol_template.txt");
      Server.debug("[INIT] load db");
      if (jsonText!=null) {
        Server.debug("[INIT] load db :ok");
        JSONObject json = new JSONObject(jsonText);
        Server.UpdateTemplate(json);
      }
      
      jsonText = Utils.loadfromFile("alluser.txt");
      Server.debug("[INIT] load user");
      if (jsonText!=null) {
        Server.debug("[INIT] load user :ok.");
        JSONObject json = new JSONObject(jsonText);
        JSONArray list2 = json.getJSONArray("user_lib");
        // Builds a fresh map and assigns it only after the loop; duplicate usernames that differ
        // only in case keep the last entry.
        ConcurrentHashMap<String,SmartControlUserClass> _allUser = new ConcurrentHashMap();
        for (int i=0;i < list2.length() ; i++) {
          JSONObject json3 = list2.getJSONObject(i);
          if (json3!=null) {
            SmartControlUserClass scud = new SmartControlUserClass();
            scud.setJSONObj(json3);
            Server.debug("[INIT] --. " + scud.tu_username);
            _allUser.put(scud.tu_username.toLowerCase(), scud);
          }
          Server.debug("USER="+json3.getString("tu_username").toLowerCase());
        }
        Server.AllUser = _allUser;
      } else {
        // Makes the current and last user flags differ when no user file exists.
        Server.last_user_update_flag = -1;
      }
    } catch (JSONException ex) {
      Server.warn("main:", ex);
    } 
    
    // Each external module runs on its own thread; exceptions from starting it are swallowed.
    Server.externalModule = new ExternalModule(Server);
    try {
      new Thread(Server.externalModule).start();
    } catch (Exception ee) {}
    Server.externalModule2 = new ExternalModule2(Server);
    try {
      new Thread(Server.externalModule2).start();
    } catch (Exception ee) {}
    // The worker threads start only after the stored state has been loaded.
    Server.Sgt.start();
    Server.Sgt2.start();
    pin4_high();
    
    if (Server.ffpin3!=null) {
      Server.ffpin3.low();
    }

    // Keeps the main thread, and so the JVM, alive; all work runs on other threads.
    while (true) {
      try {
        Thread.sleep(5000);
      } catch (Exception ex) {
      }
    }
  }
  
  /**
   * A null target broadcasts: the same ServerQueueObj instance is queued to fatc, when present,
   * and to every connected socket's client. Each client's send is called right after its enqueue.
   */
  public void send_command(AsynchronousTcpClientGW _atc, ServerQueueObj send) {
    if (_atc==null) {
      if (fatc!=null) {
        fatc.ServerQueue.add(send);
        fatc.send();
      }
      for (Map.Entry<Integer, AsynTCPObjGW> entry : SocketMapGW.entrySet()) {
        AsynTCPObjGW value = entry.getValue();
        value.server.ServerQueue.add(send);
        value.server.send();
      }
    } else {
      _atc.ServerQueue.add(send);
      _atc.send();
    }
  }
  
  /**
   * Needs fatc to be non-null. It drops pending outbound messages before update_account runs.
   */
  void init_send() {
    fatc.ServerQueue.clear();
    account.update_account();
    
  }
  
  /**
   * Installs the new template only when parsing succeeds. On a JSONException the previous
   * template_account stays, and the warning text reads UpdateAccount.
   */
  void UpdateTemplate(  JSONObject json2 ) {
    try {
      AccountGW new_account = new AccountGW(this);
      
      debug( "[INIT]update template");
      JSONObject jsonAccount = json2.getJSONObject("template");
      new_account.setJSONObj(jsonAccount);

      template_account = new_account;
      Server.debug("[INIT]update db done");
    } catch (JSONException ex) {
      warn( "UpdateAccount:", ex);
    } 
  }
    
  
  /**
   * Builds a complete new AccountGW, with maps keyed by db ids where a duplicate id replaces the
   * earlier entry, then swaps it into account. If updateFlag is true, values merge from the
   * current account; if false, the account is restored from file. doChangeScene gets the inverse
   * flag. SNMP objects are unregistered before the swap and re-registered on the new account. A
   * JSONException before the swap leaves account unchanged.
   */
  void UpdateAccount(  JSONObject json2, boolean updateFlag) {
    try {
      AccountGW new_account = new AccountGW(this);
      
      new_account.DeviceGroupType = new ConcurrentHashMap<>();
      JSONArray list2 = json2.getJSONArray("DeviceGroupType");
      for (int  i=0;i < list2.length() ; i++) {
        
        JSONObject json3 = list2.getJSONObject(i);
        DeviceGroupTypeRecord dgt = new DeviceGroupTypeRecord(this);
        dgt.setJSONObj(json3);
        new_account.DeviceGroupType.put(dgt.ldt_db_id, dgt);
      }
      
      new_account.smartDeviceSensorLib = new ConcurrentHashMap<>();
      list2 = json2.getJSONArray("smartDeviceSensorLib");
      for (int  i=0;i < list2.length() ; i++) {
        JSONObject json3 = list2.getJSONObject(i);
        SmartDeviceSensorLibBase sdsl = new SmartDeviceSensorLibBase(this);
        sdsl.setJSONObj(json3);
        new_account.smartDeviceSensorLib.put(sdsl.sensor_lib_db_id, sdsl);
      }
      
      debug( "[INIT]update account");
      JSONObject jsonAccount = json2.getJSONObject("account");
      new_account.setJSONObj(jsonAccount);
      debug( "[INIT]update value");
      
      if (updateFlag)
        new_account.update_value(account, updateFlag);
      else
        new_account.restore_to_file();
      
      debug( "[INIT]ChangeScene");
      new_account.doChangeScene(new_account.scene_db_id,! updateFlag);
      debug( "[INIT]update done");
      
      if (Server.agent != null) {
        Server.agent.unregisterManagedObject(Server.agent.getSnmpv2MIB());
        Server.agent.unregisterManagedObjects();
      }
      
      account = new_account;
      if (cloud_type==1) {
        Sgt.updateCloudType();
      }
      account.reregisterManageObject();
      // Broadcasts an 8-byte message whose last four bytes hold the int 0.
      ServerQueueObj send = new ServerQueueObj();
      send.data = new byte[8];
      send.data[0] = 'Z';
      send.data[1] = 5;
      send.data[2] = 0;
      send.data[3] = 17;
      Utils.copyIntToBytes(send.data, 4, 0);
      Server.send_command(null,send);
      
      
      Server.debug("[INIT]update db done");
    } catch (JSONException ex) {
      warn( "UpdateAccount:", ex);
    } 
  }
  
  /**
   * Closes the channel and then drops its SocketMapGW entry. If close throws an IOException, the
   * entry stays in the map.
   */
  public void CloseSocket(AsynchronousSocketChannel ch) {
    
    try {
      ch.close();
      AsynTCPObjGW at = SocketMapGW.get(ch.hashCode());
      if (at!=null) {
        SocketMapGW.remove(ch.hashCode());
      }
    } catch (IOException ex) {
    }
  }
  
  /**
   * Returns an empty string when the local host lookup fails.
   */
  String getLocalIpAddr() {
    String currentIp = ""; 
    try{
      java.net.InetAddress iAddress = java.net.InetAddress.getLocalHost();
      currentIp = iAddress.getHostAddress();
    }catch(Exception e){
    }

    return currentIp;
  }
  
  void initGPIO() {
  }
    
  void endGPIO() throws InterruptedException {
      gpio.shutdown();
  }
  
  /**
   * Builds a one-line summary of queue sizes. Q1 shows "??" while fatc is null, and any exception
   * yields an empty string.
   */
  String infoServer() {
    try {
      if (fatc!=null) {
      return " Q2:"+ServerQueue2.size()+"-"+ServerQueue5.size()+";Q3:"+SerialServer.ServerQueue3.size()+"-"+xBeeSerialServer.ServerQueue3.size()+";Q1:"+fatc.ServerQueue.size()+";Q4:"+ServerQueue3.size()+";Q5:"+ServerQueue4.size();
      } else {
      return " Q2:"+ServerQueue2.size()+"-"+ServerQueue5.size()+";Q3:"+SerialServer.ServerQueue3.size()+"-"+xBeeSerialServer.ServerQueue3.size()+";Q1:??;Q4:"+ServerQueue3.size()+";Q5:"+ServerQueue4.size();
      }
    } catch (Exception ex) {
      return "";
    }
  }
  
  /**
   * Error codes set in jsond: 1002 means no account_id, 1003 an account_id different from this
   * gateway's, 1004 a failed username/password check, and 1006 an account_pass absent from
   * SmartAccountUser. The account_pass route skips the user check and leaves uo unset. A
   * non-numeric account_id or account_pass throws NumberFormatException to the caller, because
   * only JSONException is caught.
   */
  SessionRecord getCurrentAccountId(Map<String, String> params, JSONObject jsond) {
    SessionRecord resObj = new SessionRecord();
    try {
      if (resObj.ao==null) {
        String user_name_str = params.get("user_name");
        String password_str = params.get("password");
        String account_pass_str = params.get("account_pass");
        String faccount_id_str = params.get("account_id");
        if (faccount_id_str!=null) {
          int faccount_id = Integer.parseInt(faccount_id_str);
          if (account_id == faccount_id) {
            resObj.ao = this.account;
            
            if (account_pass_str!=null) {
              AccountUserRec res = SmartAccountUser.get(Integer.parseInt(account_pass_str));
              
              if (res == null) {
                resObj.ao = null;
                jsond.put("error", "1006"); // password salah
              }
            } else {
              resObj.uo = resObj.ao.checkUserPassword(user_name_str,password_str);
              if ((resObj.uo==null)) {
                resObj.ao = null;
                jsond.put("error", "1004"); // user salah
              }
            }
          }
          else {
            jsond.put("error", "1003"); // account salah
          }
        }
        else {
          jsond.put("error", "1002");
        }
      }
      else {
        jsond.put("error", "1001");
      }
    }
    catch (JSONException ex)
    {
      resObj.ao = null;
    } 
    return resObj;
  }
  
  /**
   * Keeps the serial up to its first hyphen, so "ABC123-2" becomes "ABC123"; a null serial becomes
   * "". It then copies template device dev_id into ao under fresh ids. The method returns 1 in
   * every case, including a missing template device.
   */
  int WizardObject(AccountGW ao, int account_id, int dev_id, String serial, String name, String desc, String config_file, int room_id, int advance_configure, int uploadToCloud) {
    if (serial==null) 
      serial = "";
    else {
      String[] tempS = serial.split("-");
      if (tempS.length >= 1) {
        serial = tempS[0];
      }
    }
    
    AccountGW ao2 = this.template_account;
    if (ao2==null) return 1;
    if (ao==null) return 1;
    SmartDeviceGW sd2 = (SmartDeviceGW)ao2.SmartDeviceMap.get(dev_id);
    if (sd2!=null) {
      int config_file2 = ao.new_config_file2();
      int new_device_id = ao.new_device_db_id();
      ao.CreateSmartDeviceObj(sd2, serial, name, desc, new_device_id, config_file2, config_file, room_id, advance_configure, uploadToCloud);
    }
      return 1;
  }
  
  
  /**
   * Rejects names whose canonical path leaves the working directory and skips names already
   * present. Otherwise it downloads firmware_url plus the name into that file and runs execute2.sh
   * on it. Output is read until end of stream before waitFor, so the script cannot block on a full
   * pipe. Failures are logged at debug level only.
   */
  public void download_firmware(String firmwareStr) {

    try {
      File f = new File(firmwareStr);
      if (!isInsideWorkingDir(f)) {
        debug("[SYNC] invalid firmware name "+firmwareStr);
        return;
      }
      if (!f.exists() && !f.isDirectory()) {
        String url = MachineInfo.firmware_url+firmwareStr;
        debug("[SYNC] download "+firmwareStr+ " from "+url);
        if (Utils.readBinaryFromUrl(url, firmwareStr)) {
          try {
            StringBuffer output = new StringBuffer();
            debug("[SYNC] execute shell script unzip " + "sh ./execute2.sh "+firmwareStr+" &");
            java.lang.Process p = new ProcessBuilder("sh", "./execute2.sh", firmwareStr, "&").redirectErrorStream(true).start();
            BufferedReader reader =  
                               new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";  
            while ((line = reader.readLine())!= null) {
              output.append(line + "\n");
            }
            reader.close();
            p.getOutputStream().close();
            p.waitFor();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception ex) {
      debug("[SYNC] exception download_firmware:"+ex.getMessage());
    }
  }
  
  /**
   * Canonical paths resolve ".." and symbolic links before the check. The trailing separator stops
   * a sibling such as /opt/app2/x from passing against the base /opt/app.
   */
  private static boolean isInsideWorkingDir(File f) throws IOException {
    String base = new File("").getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return f.getCanonicalPath().startsWith(base);
  }
  
  
}
