package app.pool;

import cz.msebera.android.httpclient.conn.routing.a_2;

import java.util.concurrent.TimeUnit;

import app.conn.ConnectionOperator;
import app.conn.OperatedConnection;
import app.poolbase.AbstractPoolEntry;
import app.util.Args;

@Deprecated
public class PoolEntry extends AbstractPoolEntry {

  private final long created;
  private long lastUpdated;
  private long validUntil;
  private final long expiry;

  /**
   * A non-positive timeToLive means no hard expiry. For example, created at 1000 ms with 5 seconds
   * gives expiry 6000.
   */
  public PoolEntry(
      ConnectionOperator conn, a_2 route, long timeToLive, TimeUnit tunit) {
    super(conn, route);
    Args.notNull(route, "HTTP route");
    this.created = System.currentTimeMillis();
    if (timeToLive > 0) {
      this.expiry = this.created + tunit.toMillis(timeToLive);
    } else {
      this.expiry = Long.MAX_VALUE;
    }
    this.validUntil = this.expiry;
  }

  protected final a_2 getRoute() {
    return this.route;
  }

  protected final OperatedConnection getConnection() {
    return this.connection;
  }

  @Override
  protected void shutdownEntry() {
    super.shutdownEntry();
  }

  /**
   * The entry counts as expired at exactly validUntil, not only after it.
   */
  public boolean isExpired(final long now) {
    return now >= this.validUntil;
  }

  /**
   * A refresh may move validUntil either way but never past the creation-time expiry. With expiry
   * 6000, a refresh at 5000 with 5 seconds keeps 6000.
   */
  public void updateExpiry(final long timeToLive, final TimeUnit tunit) {
    this.lastUpdated = System.currentTimeMillis();
    long newExpiry;
    if (timeToLive > 0) {
      newExpiry = this.lastUpdated + tunit.toMillis(timeToLive);
    } else {
      newExpiry = Long.MAX_VALUE;
    }
    this.validUntil = Math.min(this.expiry, newExpiry);
  }
}
