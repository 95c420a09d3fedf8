/*
 * Holds the client link that the TCP server keeps in SocketMapGW under the channel's hash code.
 */
package main;

public class AsynTCPObjGW {
  public AsynchronousTcpClientGW server;
}
