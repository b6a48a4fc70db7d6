/*
 * Creates a dynamic proxy for IPlatformCipher that defers building the real PlatformCipherImpl
 * until the first proxied call other than toString. invoke initializes the target once, forwards
 * each call by reflection and turns failures into SecurityKeyException, so callers see a single
 * exception type.
 */
package seckey.platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.IPlatformCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.vivo.upnpserver.utils.Logger2;

public class PlatformCipherProxy implements InvocationHandler {
    private static final String TAG = "PlatformCipherProxy";
    private final Context context;
    private PlatformCipherImpl target = null;
    /**
     * This flag becomes true even if createTarget returned null. Creation is then never retried,
     * and every later call throws "target is null".
     */
    private boolean initialized = false;

    private PlatformCipherProxy(Context context) {
        this.context = context;
    }

    public static IPlatformCipher create(Context context) {
        if (context == null) {
            return null;
        }
        ClassLoader classLoader = PlatformCipherImpl.class.getClassLoader();
        if (classLoader == null) {
            Logger2.error(TAG, "classLoader is null");
            return null;
        }
        // The proxy implements exactly the interfaces that PlatformCipherImpl itself declares.
        return (IPlatformCipher) Proxy.newProxyInstance(classLoader, PlatformCipherImpl.class.getInterfaces(), new PlatformCipherProxy(context));
    }

    private void initTarget() {
        // The outer check avoids locking after initialization. The inner check under the lock
        // keeps two racing threads from both calling createTarget.
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    Logger2.info(TAG, "init target");
                    this.target = PlatformCipherImpl.createTarget(this.context);
                    this.initialized = true;
                }
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SecurityKeyException {
        // toString is answered by the handler itself, so logging the proxy does not create the
        // target. Other Object methods, such as equals and hashCode, are forwarded like any other
        // call.
        if (method.getName().equals("toString")) {
            return toString();
        }
        initTarget();
        PlatformCipherImpl currentTarget = this.target;
        if (currentTarget != null) {
            try {
                return method.invoke(currentTarget, args);
            } catch (Throwable e) {
                Throwable throwable = e;
                // Method.invoke wraps anything the target throws in InvocationTargetException.
                // Unwrapping it lets the target's own SecurityKeyException pass through unchanged.
                if (throwable instanceof InvocationTargetException) {
                    throwable = throwable.getCause();
                }
                Logger2.error(TAG, method.getName() + " invoke error, msg=" + throwable.toString());
                if (throwable instanceof SecurityKeyException) {
                    throw ((SecurityKeyException) throwable);
                }
                // Any other failure, including reflection errors, is wrapped with error code
                // -1000.
                throw new SecurityKeyException(throwable, -1000);
            }
        } else {
            Logger2.error(TAG, "target is null");
            throw new SecurityKeyException("target is null", -1000);
        }
    }
}
