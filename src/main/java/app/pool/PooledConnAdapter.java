package app.pool;

import app.conn.ConnectionManager;
import app.poolbase.AbstractPoolEntry;
import app.poolbase.AbstractPooledConnAdapter;

@Deprecated
public class PooledConnAdapter extends AbstractPooledConnAdapter {

  /**
   * New adapters start out marked reusable.
   */
  protected PooledConnAdapter(
      final PooledConnManager manager, AbstractPoolEntry entry) {
    super(manager, entry);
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
  protected ConnectionManager getManager() {
    return super.getManager();
  }
}
