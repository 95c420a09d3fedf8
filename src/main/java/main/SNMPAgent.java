/*
 * Runs a read-only SNMP agent that serves sensor names and values. Any v1 or v2c request with
 * community "public" may read the whole tree, and there are no v3 users. Sensor scalars are not
 * registered at start. They are created through the createSensorMO methods, added with
 * registerManagedObject and removed together by unregisterManagedObjects.
 */
package main;

import ZaldeZa.SmartDeviceSensorGW;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.ManagedObject;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.TransportMappings;

/** Read-only SNMP v1/v2c agent (community public) serving the sensors' names and values. */
public class SNMPAgent extends BaseAgent {
  String address;
  ArrayList<ManagedObject> sensorMOs = new ArrayList<ManagedObject>();

  public SNMPAgent(String address) {
    // The two files hold the agent's boot counter and its persistent configuration. The engine id
    // is made locally by MPv3.
    super(new File("SNMPAgentBC.cfg"), new File("SNMPAgentConfig.cfg"),
        new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));
    this.address = address;
  }

  /**
   * BaseAgent needs this order: init sets up the transports and MIBs, finishInit completes the
   * configuration, and run starts listening.
   */
  public void start() throws IOException {
    init();
    addShutdownHook();
    finishInit();
    run();
  }

  @Override
  protected void initTransportMappings() throws IOException {
    transportMappings = new TransportMapping[] {
        TransportMappings.getInstance().createTransportMapping(GenericAddress.parse(address)) };
  }

  /** Does nothing when start failed (no MIB), so the gateway runs on without SNMP. */
  public void unregisterManagedObject(MOGroup group) {
    if (group != null)
      group.unregisterMOs(server, getContext(group));
  }

  @Override
  public void unregisterManagedObjects() {
    // Only the sensor scalars added through registerManagedObject are removed. The agent's
    // standard MIBs stay.
    for (ManagedObject mo : sensorMOs) {
      server.unregister(mo, null);
    }
    sensorMOs.clear();
  }

  public void registerManagedObject(OID oid, MOScalar mo) throws Exception {
    // A null context registers the object in the default context.
    server.register(mo, null);
    sensorMOs.add(mo);
  }

  public MOScalar createSensorMO(SmartDeviceSensorGW sensor, OID oid) {
    MOScalar mo = new TempSensorMO(sensor, oid, MOAccessImpl.ACCESS_READ_ONLY);
    // Volatile objects are not saved to the configuration file, so sensor values are not kept
    // between runs.
    mo.setVolatile(true);
    return mo;
  }

  public MOScalar createSensorMO_Name(SmartDeviceSensorGW sensor, OID oid) {
    MOScalar mo = new TempSensorMODesc(sensor, oid, MOAccessImpl.ACCESS_READ_ONLY);
    mo.setVolatile(true);
    return mo;
  }

  /**
   * Nothing is registered at init, because sensor objects are added later through
   * registerManagedObject.
   */
  @Override
  protected void registerManagedObjects() {
  }

  /**
   * With no USM users, SNMPv3 requests cannot authenticate.
   */
  @Override
  protected void addUsmUser(USM usm) {
  }

  @Override
  protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
  }

  @Override
  protected void addViews(VacmMIB vacm) {
    OctetString group = new OctetString("v1v2group");
    // Community "public" is mapped to the same group under both v1 and v2c.
    vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("public"), group, StorageType.nonVolatile);
    vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("public"), group, StorageType.nonVolatile);
    // The group gets read access to readView only: the write and notify views are empty, so sets
    // and notifications are refused.
    vacm.addAccess(group, new OctetString(), SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV,
        MutableVACM.VACM_MATCH_EXACT, new OctetString("readView"), new OctetString(), new OctetString(), StorageType.nonVolatile);
    // The view includes the subtree at OID 1, which covers every object.
    vacm.addViewTreeFamily(new OctetString("readView"), new OID("1"), new OctetString(), VacmMIB.vacmViewIncluded, StorageType.nonVolatile);
  }

  @Override
  protected void addCommunities(SnmpCommunityMIB communityMIB) {
    // This maps the community name "public" to security name "public" in the agent's context
    // engine and the default context.
    communityMIB.addSnmpCommunityEntry(new OctetString("public"), new OctetString("public"), new OctetString("public"),
        getAgent().getContextEngineID(), new OctetString(), new OctetString(), StorageType.nonVolatile);
  }
}
