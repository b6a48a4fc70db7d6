/*
 * Host and port pair used as a key: equality needs the same port and an equal host, and the hash
 * adds the host's hash to the port so equal keys hash alike.
 */
package app.http;

import com.vivo.xuanyuan.util.ObjectFormatter;

public class HostPortKey {
  private String host;
  private int port;

  public int getPort() {
    return port;
  }

  public String getHost() {
    return host;
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof HostPortKey)
        && (this.port == ((HostPortKey) obj).port)
        && host.equals(((HostPortKey) obj).getHost());
  }

  @Override
  public int hashCode() {
    return host.hashCode() + port;
  }

  @Override
  public String toString() {
    return ObjectFormatter.format(this);
  }
}
