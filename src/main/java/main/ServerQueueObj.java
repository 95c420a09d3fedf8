/*
 * Carries one frame's raw bytes through the gateway's send queues.
 */
package main;

public class ServerQueueObj {
  public byte[] data;
}
