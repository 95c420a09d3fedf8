/*
 * One log sample, a long date and a float value, with no behavior.
 */
package SmartControlLibMain;

public class SmartDeviceSensorLog {
  public long date;
  public float value;
}
