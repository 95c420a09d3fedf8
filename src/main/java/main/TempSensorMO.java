/*
 * Exposes a sensor reading as an SNMP scalar. Each read asks the sensor for getOutputValue2,
 * prints the value to standard output and returns it as an Integer32. Writes are passed unchanged
 * to MOScalar's own setValue.
 */
package main;

import ZaldeZa.SmartDeviceSensorGW;

import org.snmp4j.agent.MOAccess;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class TempSensorMO extends MOScalar
{
    SmartDeviceSensorGW sensor;
    public TempSensorMO(SmartDeviceSensorGW fsensor, OID oid, MOAccess moa)
    {
        super(oid, moa, new Integer32());
        sensor = fsensor;
    }
    
    @Override
    public Variable getValue() 
    {
        int temp = sensor.getOutputValue2();
        System.out.println(temp);
        return new Integer32(temp);
    }
    
    @Override
    public int setValue(Variable newValue)
    {
        return super.setValue(newValue);
    }
}
