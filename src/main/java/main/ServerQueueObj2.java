/*
 * Pairs a sensor with a value; ServerQueue3 holds these for cloud upload.
 */
package main;

import ZaldeZa.SmartDeviceSensorGW;

public class ServerQueueObj2 {
  public SmartDeviceSensorGW sensor;
  public int currentValue;
}
