/*
 * Exposes a sensor's label as an SNMP scalar. Each read builds "device_name.sensor_name" from the
 * sensor and its device, prints it to standard output and returns it as an OctetString. Writes are
 * passed to MOScalar's own setValue.
 */
package main;

import ZaldeZa.SmartDeviceSensorGW;

import org.snmp4j.agent.MOAccess;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class TempSensorMODesc extends MOScalar
{
    SmartDeviceSensorGW sensor;
    
    public TempSensorMODesc(SmartDeviceSensorGW fsensor, OID oid, MOAccess moa)
    {
        super(oid, moa, new Integer32());
        sensor = fsensor;
    }
    
    @Override
    public Variable getValue() 
    {
        String temp = sensor.device.device_name + "." + sensor.sensor_name;
        System.out.println(temp);
        return new OctetString(temp);
    }
    
    @Override
    public int setValue(Variable newValue)
    {
        return super.setValue(newValue);
    }
}
