/*
 * Connection adapter tied to a thread-safe connection manager and a pool entry; its overrides only
 * delegate to the base adapter.
 */
package app.pool;

import cz.msebera.android.httpclient.conn.ClientConnectionManager;
import cz.msebera.android.httpclient.impl.conn.AbstractPoolEntry;
import cz.msebera.android.httpclient.impl.conn.AbstractPooledConnAdapter;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;

@Deprecated
public class PooledConnAdapter extends AbstractPooledConnAdapter {

  protected PooledConnAdapter(
      final ThreadSafeClientConnManager manager, AbstractPoolEntry entry) {
    super(manager, entry);
    // Starts out marked reusable, so the connection counts as fit to return to the pool unless it
    // is later marked otherwise.
    markReusable();
  }

  @Override
  protected void detach() {
    super.detach();
  }

  @Override
  protected AbstractPoolEntry getPoolEntry() {
    return super.getPoolEntry();
  }

  @Override
  protected ClientConnectionManager getManager() {
    return super.getManager();
  }
}
