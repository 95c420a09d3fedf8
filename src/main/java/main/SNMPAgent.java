package main;

import ZaldeZa.SmartDeviceSensorGW;

import org.snmp4j.agent.ManagedObject;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.smi.OID;

public class SNMPAgent {
  public SNMPAgent(String address) {
  }

  public void start() throws Exception {
  }

  public ManagedObject getSnmpv2MIB() {
    return null;
  }

  public void unregisterManagedObject(ManagedObject mo) {
  }

  public void unregisterManagedObjects() {
  }

  public void registerManagedObject(OID oid, MOScalar mo) {
  }

  public MOScalar createSensorMO(SmartDeviceSensorGW sensor, OID oid) {
    return null;
  }

  public MOScalar createSensorMO_Name(SmartDeviceSensorGW sensor, OID oid) {
    return null;
  }
}
