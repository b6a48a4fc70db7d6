/*
 * Pool contract: wait up to a timeout for an entry, failing on timeout or interruption, and clean
 * up pool state.
 */
package app.pool;

import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;

import java.util.concurrent.TimeUnit;

@Deprecated
public interface LeasePool {
  PoolEntry awaitEntry(long timeout, TimeUnit tunit)
      throws ConnectionPoolTimeoutException, InterruptedException;

  void cleanup();
}
