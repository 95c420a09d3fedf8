/*
 * Runs a polling loop that, until terminated, makes one pass about every second against an HTTPS
 * backend on behalf of the parent gateway. Each pass stamps lastProcess and refreshes connection
 * status. When the server sync flag is set, a pass logs in with query_machine_info, then uses the
 * account_id and account_pass from that login to fetch account objects, the user database and the
 * template, each only when its version or flag differs from the last applied one, saving each
 * response to a file. A second block steps a 30-pass counter that schedules device discovery,
 * forces a re-login and takes at most one queued download per cycle.
 */
package main;

import SmartControlLibMain.MachineInfo;
import SmartControlLibMain.SmartControlUserClass;
import SmartControlLibMain.Utils;

import com.microsoft.azure.iothub.IotHubClientProtocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Persistent thread.
     */
    public class SmartControlGWThread implements Runnable {

        /**
         * Thread that executes run(); it is created in the constructor and started by start().
         */
        private Thread th = null;

        /**
         * True if the thread has been terminated.
         */
        private volatile boolean terminated = false;

        /**
         * Parent that started this thread. Exceptions are reported to the
         * parent.
         */
        private final SmartControlGW parent;
        /**
         * Set after a login whose result is 1. It is cleared when the version check gets a bad
         * response and on every 30th pass, so the login request is sent again on the next pass.
         */
        public boolean loginFlag = false;

        /**
         * Construct the thread.
         *
         * @param _parent The parent object.
         */
        public SmartControlGWThread(SmartControlGW _parent) {
            parent = _parent;
            th = new Thread(this);
            // Seeds the timestamp so it already holds a recent time before run() stamps it for the
            // first time.
            lastProcess = System.currentTimeMillis();
        }

        /**
         * Start the thread.
         */
        void start() {
            // Call this only once: Thread.start throws IllegalThreadStateException if the thread
            // was already started.
            th.start();
        }

        /**
         * Terminate the thread.
         */
        public void terminate() {
            // Only sets the flag and does not interrupt the thread. The loop ends after it
            // finishes the current pass, including its one-second sleep.
            terminated = true;
        }

        /**
         * Reads one char at a time until read() returns -1 at end of stream. Reader.read yields
         * values 0..65535, so the cast to char loses nothing.
         */
        private static String readAll(Reader rd) throws IOException {

            StringBuilder sb = new StringBuilder();

            int cp;

            while ((cp = rd.read()) != -1) {

                sb.append((char) cp);

            }

            return sb.toString();

        }

        /**
         * Decodes the whole response body as UTF-8 and parses it as a single JSON object. It
         * returns the parsed object or throws IOException or JSONException. The finally block
         * closes the stream even when parsing fails.
         */
        public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {

            InputStream is = new URL(url).openStream();

            try {

                BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));

                String jsonText = readAll(rd);

                JSONObject json1 = new JSONObject(jsonText);

                return json1;

            } finally {

                is.close();

            }

        }
  
        /**
         * Password returned by the last successful login and appended to every later request URL.
         * It stays 0 until a login succeeds.
         */
        int account_pass = 0;
        /**
         * Wall-clock milliseconds at the start of the latest pass. It is package-visible so other
         * code can read it.
         */
        long lastProcess;
        /**
         * gw_version last applied. Starting at -1 means any first reported version other than -1
         * counts as a change and triggers a fetch.
         */
        private int last_version = -1;

        /**
         * Pass counter in the range 0..29. Each pass increments it once, and it is reset to 0 when
         * it reaches 30.
         */
        private int firmware_counter = 0;

        @Override
        public void run() {
            parent.debug("[CMD] Start Thread 1");
            while (!terminated) {
               
                try {
                    // checked by the watchdog thread
                    lastProcess = System.currentTimeMillis();
                    
                    // An async TCP client is created only on passes where the counter is 0, 6, 12,
                    // 18 or 24 and none exists yet. If the client is later set to null, a new one
                    // can be created within at most six passes.
                    if (((firmware_counter % 6) == 0) && (parent.fatc == null)) {
                        parent.fatc = new AsynchromousTcpClient(parent, "iot.gateway.example", parent.AsynPort);
                        parent.fatc.start();
                    }
                    // Runs on every pass, whether or not the server is in sync.
                    parent.account.update_connect_status();

                    // When synFlag is false, none of the HTTP work runs and the pass only gives a
                    // long pulse.
                    if (parent.Server.synFlag) {
                        if (loginFlag == false) {
                            // Only os_version and location_str are URL-encoded. The other values
                            // are appended as they are.
                            String url = "  https://iot.gateway.example/" + parent.Context + "SmartControlRequestObjAuth?command=query_machine_info&serial_number=" + parent.serial_number + "&os_version=" + URLEncoder.encode(parent.os_version, "UTF-8") + "&location_str=" + URLEncoder.encode(parent.location_str, "UTF-8") + "&ta_local_ip_addr=" + parent.getLocalIpAddr() + "&version=" + parent.machine_info.version;
                            parent.debug("[HTTP_SERVICES] login [" + url + "]");
                            JSONObject json1 = readJsonFromUrl(url);
                            if (json1 != null) {
                                if (json1.has("result")) {
                                    int res = json1.getInt("result");
                                    if (res == 1) {
                                        // successfully authorised from backend, now update userlib and noti

                                        MachineInfo machine_info = new MachineInfo(parent);
                                        machine_info.setJSONObj(json1.getJSONObject("machine_info"));
                                        // store machine info
                                        if (machine_info.version != parent.machine_info.version) {
                                            parent.account.save_to_file();
                                            SmartControlGW.pin_pulse(200);
                                            parent.debug("[REINIT] update machine_info");
                                            if (machine_info.firmware_version != parent.machine_info.firmware_version) {
                                                machine_info.download_firmware(parent.path);
                                            }
                                            parent.machine_info = machine_info;
                                            parent.machine_info.write_command_file(parent.path);
                                        }
                                        // getInt throws JSONException if the key is missing. The
                                        // outer catch handles it, and loginFlag stays false, so
                                        // the login is retried on the next pass.
                                        account_pass = json1.getInt("account_pass");
                                        parent.account_id = machine_info.account_id;

                                        parent.debug("[HTTP_SERVICES] login ok : account_id=" + parent.account_id);

                                        // If any of the four compared fields differ, they are
                                        // copied into the parent and the raw machine_info object
                                        // is saved to machine_info.txt. Cloud_Host_type is copied
                                        // but is not part of the comparison.
                                        if (parent.cloud_type != machine_info.cloud_type
                                                || parent.user_update_flag != machine_info.user_update_flag
                                                || parent.template_version != machine_info.template_version
                                                || (parent.Cloud_ConnectionString.equals(machine_info.Cloud_ConnectionString) == false)) {

                                            parent.Cloud_ConnectionString = machine_info.Cloud_ConnectionString;
                                            parent.Cloud_Host_type = machine_info.Cloud_Host_type;

                                            parent.cloud_type = machine_info.cloud_type;
                                            parent.user_update_flag = machine_info.user_update_flag;
                                            parent.template_version = machine_info.template_version;

                                            JSONObject json2 = json1.getJSONObject("machine_info");
                                            if (json2 != null) {
                                                Utils.saveToFile("machine_info.txt", json2.toString());
                                            }
                                        }
                                        /* update connection string */
                                        if (parent.cloudServer.closeflag == false) {
                                            // An open cloud connection is replaced only when its
                                            // connection string no longer matches the parent's. It
                                            // is reopened over HTTPS only if the new string is
                                            // non-empty.
                                            if ((parent.cloudServer.Cloud_ConnectionString.equals(parent.Cloud_ConnectionString)) == false) {// if not the same, close and reconnect
                                                parent.cloudServer.close();
                                                if (parent.Cloud_ConnectionString.length() > 0) {
                                                    parent.cloudServer = new CloudServer();
                                                    parent.Server.cloudServer.open(parent.Cloud_ConnectionString, IotHubClientProtocol.HTTPS);
                                                }
                                            }
                                        } else {// try to open again
                                            // While the cloud server is marked closed, every
                                            // successful login tries to open it again if a
                                            // connection string is present.
                                            if (parent.Cloud_ConnectionString.length() > 0) {
                                                parent.Server.cloudServer.open(parent.Cloud_ConnectionString, IotHubClientProtocol.HTTPS);
                                            }

                                        }
                                        // Type 0 keeps local users. Type 2 clears them only when
                                        // the account id differs from account.ta_account_id, and
                                        // then falls back to type 1. Any other type always clears
                                        // them. Clearing sets last_user_update_flag to -1, so the
                                        // user-db block below differs and refetches. For example,
                                        // with user_update_flag 0, 0 != -1 triggers the fetch.
                                        if (parent.cloud_type == 0) {
                                            loginFlag = true;
                                        } else {
                                            if (parent.cloud_type == 2) {
                                                if (machine_info.account_id != parent.account.ta_account_id) {
                                                    // account changed, clear all user data
                                                    parent.cloud_type = 1;
                                                    parent.AllUser = new ConcurrentHashMap<String, SmartControlUserClass>();
                                                    parent.last_user_update_flag = -1;
                                                    Utils.removeFile("alluser.txt");

                                                }
                                            } else {

                                                // reset local user
                                                parent.AllUser = new ConcurrentHashMap<String, SmartControlUserClass>();
                                                parent.last_user_update_flag = -1;
                                                Utils.removeFile("alluser.txt");
                                            }
                                            loginFlag = true;
                                        }

                                    } else {
                                        // A long pulse (1000) marks a failure, and a short pulse
                                        // (200) marks a success.
                                        SmartControlGW.pin_pulse(1000);
                                        parent.debug("[HTTP_SERVICES] login:fail 3");
                                    }
                                } else {
                                    SmartControlGW.pin_pulse(1000);
                                    parent.debug("[HTTP_SERVICES] login:fail 2");
                                }   // invalid response
                            } else {
                                parent.debug("[HTTP_SERVICES] login:fail [" + url + "]");
                                SmartControlGW.pin_pulse(1000);

                            }  // error in connection
                        }    // login
                        /* process cloud */

                        if (parent.cloud_type == 0 || parent.cloud_type == 1) {
                            if (loginFlag) {
                                parent.debug("[HTTP_SERVICES] check version " + firmware_counter);
                                String url = "https://iot.gateway.example/" + parent.Context + "SmartControlRequestObj?account_id=" + parent.account_id + "&command=request_version_gw&account_pass=" + account_pass;
                                JSONObject json1 = readJsonFromUrl(url);
                                if (json1 != null) {
                                    if (json1.has("gw_version")) {
                                        int res = json1.getInt("gw_version");
                                        // If the version is unchanged and the cloud type is 1,
                                        // updateCloudType may switch the type to 2, which stops
                                        // this polling on later passes.
                                        if (res == last_version) {
                                            SmartControlGW.pin_pulse(200);
                                            parent.debug("[HTTP_SERVICES] gw_version - not changed [" + last_version + "]");
                                            if (parent.cloud_type == 1) {
                                                // convert to cloud service
                                                updateCloudType();
                                            }
                                        } else {
                                            parent.debug("[HTTP_SERVICES] version - change [" + res + "]");
                                            // last_version is updated only after the account has
                                            // been applied and saved. If the fetch fails, the same
                                            // change is detected and retried on the next pass.
                                            url = "https://iot.gateway.example/" + parent.Context + "SmartControlRequestObj?account_id=" + parent.account_id + "&command=request_obj&account_pass=" + account_pass;
                                            JSONObject json2 = readJsonFromUrl(url);
                                            if (json2 != null) {
                                                if (json2.has("account")) {
                                                    // update account
                                                    SmartControlGW.pin_pulse(200);
                                                    parent.UpdateAccount(json2, true);
                                                    Utils.saveToFile("smartcontrol.txt", json2.toString());
                                                    last_version = json1.getInt("gw_version");
                                                } else {// error
                                                    SmartControlGW.pin_pulse(1000);
                                                    // A response without an account forces a fresh login
                                                    // on the next pass.
                                                    loginFlag = false;

                                                }
                                            } else {
                                                SmartControlGW.pin_pulse(1000);
                                                parent.debug("[HTTP_SERVICES] update version: fail [" + url + "]");
                                            }
                                        }

                                    } else {
                                        SmartControlGW.pin_pulse(1000);
                                        parent.debug("[HTTP_SERVICES] check version:fail 2 [" + url + "]");
                                        loginFlag = false;
                                    }
                                } else {
                                    SmartControlGW.pin_pulse(1000);
                                    parent.debug("[HTTP_SERVICES] check version: fail [" + url + "]");

                                }
                            }

                        }
                        /* update user db */
                        if (parent.user_update_flag != parent.last_user_update_flag) {
                            // update user db
                            String url = "https://iot.gateway.example/" + parent.Context + "SmartControlRequestObj?account_id=" + parent.account_id + "&command=request_user_db&account_pass=" + account_pass;
                            // Runs whenever user_update_flag differs from last_user_update_flag.
                            // That happens after a login copies a new flag from machine info, or
                            // after a user reset sets the last flag to -1.
                            JSONObject json1 = readJsonFromUrl(url);
                            if (json1 != null) {
                                // getInt throws if "result" is absent. The outer catch handles it,
                                // and the flags stay unequal, so the fetch repeats next pass.
                                if (json1.getInt("result") == 1) {
                                    parent.debug("[HTTP_SERVICES] request_user_db:ok");
                                    // The flag is set to 0 and then copied to
                                    // last_user_update_flag, so both are 0 after a success. No
                                    // further fetch happens until a login changes the flag again.
                                    parent.user_update_flag = 0;
                                    JSONArray list2 = json1.getJSONArray("user_lib");
                                    ConcurrentHashMap<String, SmartControlUserClass> _allUser = new ConcurrentHashMap<>();
                                    for (int i = 0; i < list2.length(); i++) {
                                        JSONObject json3 = list2.getJSONObject(i);
                                        SmartControlUserClass scud = new SmartControlUserClass();
                                        scud.setJSONObj(json3);
                                        // Keys are lowercased usernames. If two entries share a
                                        // key, the later entry wins.
                                        _allUser.put(scud.tu_username.toLowerCase(), scud);
                                    }
                                    Utils.saveToFile("alluser.txt", json1.toString());
                                    // The new map is filled completely and saved to file, then
                                    // assigned to parent.AllUser in one step, rather than being
                                    // filled in place.
                                    parent.AllUser = _allUser;
                                    parent.last_user_update_flag = parent.user_update_flag; //  reset back update flag
                                } else {
                                    parent.debug("[HTTP_SERVICES] request_user_db:fail");
                                }
                            } else {
                                parent.debug("[HTTP_SERVICES] request_user_db:fail");
                            }

                        }
                        /* uploading template */
                        if (parent.template_version != parent.last_template_version) {

                            // The template is requested whenever template_version differs from
                            // last_template_version. last_template_version advances only when the
                            // response contains "template", so a failed fetch repeats on the next
                            // pass.
                            String url = "https://iot.gateway.example/" + parent.Context + "SmartControlRequestObj?account_id=" + parent.account_id + "&command=request_template&account_pass=" + account_pass;
                            parent.debug("[HTTP_SERVICES] uploading template " + url);
                            JSONObject json2 = readJsonFromUrl(url);
                            if (json2 != null) {
                                if (json2.has("template")) {
                                    parent.debug("[HTTP_SERVICES] uploading template done");
                                    parent.debug("[HTTP_SERVICES] template :" + json2.toString());
                                    parent.UpdateTemplate(json2);
                                    Utils.saveToFile("smartcontrol_template.txt", json2.toString());
                                    parent.last_template_version = parent.template_version; // reset back last template version
                                } else {
                                    parent.debug("[HTTP_SERVICES] uploading template failure");
                                }
                            }
                        }

                    } else {
                        SmartControlGW.pin_pulse(1000);
                    }
                } catch (Throwable e) {
                    // Any Throwable from this pass is logged with a long pulse, including IO
                    // errors and JSON exceptions from missing keys. The loop then continues with
                    // the counter block.
                    parent.warn("run:", e);
                    /* error display take 1 sec*/
                    SmartControlGW.pin_pulse(1000);
                }
                // This block has its own try, so the counter, the account save and the sleep still
                // run after the first block fails.
                try {
                    firmware_counter++;

                    // On reaching 30, the counter resets and the login flag is cleared, so the
                    // gateway logs in again about every 30 passes. At most one queued download
                    // entry is taken per cycle.
                    if (firmware_counter >= 30) {
                        firmware_counter = 0;
                        loginFlag = false;
                        /* check download firmware */
                        String tempS = parent.DownloadAndExecuteFile.poll();
                        if (tempS != null) {
                            parent.download_firmware(tempS);
                        }
                    } else if (firmware_counter == 1) {
                        parent.debug("[INFO] Scanning Orvibo/Onvif client");
                        if (parent.ocw != null) {
                            parent.ocw.DoDiscovery();
                        }
                    } else if (firmware_counter == 6) {
                        if (parent.ocw != null) {
                            parent.ocw.processDiscovery();
                        }
                    } else if (firmware_counter == 11) {
                        if (parent.ocw != null) {
                            parent.ocw.processDiscovery2();
                        }
                    }
                    /* save account */
                    parent.account.save_to_file();
                    parent.debug("[INFO] " + parent.infoServer());
                    // Paces the loop. A full pass also includes the HTTP request time, so passes
                    // are more than one second apart.
                    Thread.sleep(1000);
                } catch (Throwable ex) {
                    parent.warn("run:", ex);
                }
            }

        }

        /**
         * Sends update_machine_info for this serial number. Any response that contains "result",
         * whatever its value, sets cloud_type to 2. Exceptions are only logged, so run() carries
         * on.
         */
        void updateCloudType() {
            try {
                String url = "https://iot.gateway.example/" + parent.Context + "SmartControlRequestObjAuth?command=update_machine_info&serial_number=" + parent.serial_number;
                parent.debug("[HTTP_SERVICES] update_machine_info [" + url + "]");
                JSONObject json1 = readJsonFromUrl(url);
                if (json1 != null) {
                    if (json1.has("result")) {
                        parent.cloud_type = 2;
                    }
                }
            } catch (Throwable ex) {
                parent.warn("run:", ex);
            }
        }
        
    }
