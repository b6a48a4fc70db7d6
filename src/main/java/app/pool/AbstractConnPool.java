/*
 * Base for a connection pool that holds its set of entries, an idle-connection handler and one
 * reentrant lock that subclasses share to guard pool state.
 */
package app.pool;

import androidx.annotation.GuardedBy;
import cz.msebera.android.httpclient.extras.HttpClientAndroidLog;
import cz.msebera.android.httpclient.impl.conn.IdleConnectionHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Deprecated
public abstract class AbstractConnPool {
  public HttpClientAndroidLog log = new HttpClientAndroidLog(getClass());

  @GuardedBy("poolLock")
  protected Set<PoolEntry> entries = new HashSet<PoolEntry>();

  protected IdleConnectionHandler routeToPool = new IdleConnectionHandler();

  protected final Lock lock;

  protected AbstractConnPool() {
    // Created once here and final, so every subclass method locks the same instance.
    lock = new ReentrantLock();
  }
}
