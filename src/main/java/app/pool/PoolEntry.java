/*
 * Pooled connection entry with a hard lifetime fixed at creation and a validity window that
 * updateExpiry moves but never pushes past that lifetime. isExpired compares a given time against
 * the window.
 */
package app.pool;

import cz.msebera.android.httpclient.conn.ClientConnectionOperator;
import cz.msebera.android.httpclient.conn.OperatedClientConnection;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;
import cz.msebera.android.httpclient.impl.conn.AbstractPoolEntry;
import cz.msebera.android.httpclient.util.Args;

import java.util.concurrent.TimeUnit;

@Deprecated
public class PoolEntry extends AbstractPoolEntry {

  private final long created;
  private long lastUpdated;
  private long validUntil;
  private final long expiry;

  public PoolEntry(
      ClientConnectionOperator conn, HttpRoute route, long timeToLive, TimeUnit tunit) {
    super(conn, route);
    Args.notNull(route, "HTTP route");
    this.created = System.currentTimeMillis();
    // A non-positive timeToLive means no hard limit; otherwise, for example, an entry created at
    // 1000 ms with 5 seconds gets expiry 6000.
    if (timeToLive > 0) {
      this.expiry = this.created + tunit.toMillis(timeToLive);
    } else {
      this.expiry = Long.MAX_VALUE;
    }
    this.validUntil = this.expiry;
  }

  protected final HttpRoute getRoute() {
    return this.route;
  }

  protected final OperatedClientConnection getConnection() {
    return this.connection;
  }

  @Override
  protected void shutdownEntry() {
    super.shutdownEntry();
  }

  /**
   * The entry counts as expired from the exact moment validUntil is reached, not only after it.
   */
  public boolean isExpired(final long now) {
    return now >= this.validUntil;
  }

  public void updateExpiry(final long timeToLive, final TimeUnit tunit) {
    this.lastUpdated = System.currentTimeMillis();
    long newExpiry;
    if (timeToLive > 0) {
      newExpiry = this.lastUpdated + tunit.toMillis(timeToLive);
    } else {
      newExpiry = Long.MAX_VALUE;
    }
    // The result is capped by the hard expiry: with expiry 6000, an update at 4000 for 5 seconds
    // asks for 9000 but keeps 6000.
    this.validUntil = Math.min(this.expiry, newExpiry);
  }
}
