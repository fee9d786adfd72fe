/*
 * Plain mutable holder for a host, port, path, status and label; the three-argument constructor
 * fills only host, port and path, leaving status and label null.
 */
package app.device;

public class ConnectionInfo {

   public String host;
   public String port;
   public String path;
   public String status;
   public String label;

   public ConnectionInfo() {
   }

   public ConnectionInfo(String collectorHost, String collectorChannel, String collectorPath) {
      this.host = collectorHost;
      this.port = collectorChannel;
      this.path = collectorPath;
   }
}
