package main;

import com.microsoft.azure.iothub.IotHubClientProtocol;

public class CloudServer {
  public String Cloud_ConnectionString = "";
  public boolean closeflag = true;

  public void open(String connection, IotHubClientProtocol protocol) {
  }

  public void close() {
  }
}
