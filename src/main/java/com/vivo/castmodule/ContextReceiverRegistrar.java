/*
 * Registers a broadcast receiver for a given user by calling Context.registerReceiverAsUser
 * through reflection, and returns the intent that call yields, or null when the lookup or the call
 * fails.
 */
package com.vivo.castmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public abstract class ContextReceiverRegistrar {
     public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter,String broadcastPermission,Handler scheduler) {
        Intent intent = null;
        try {
            Class contextClass = Class.forName("android.content.Context");
            // On API 34 and above, the overload with a trailing flags argument is looked up and
            // passed RECEIVER_EXPORTED; lower levels use the five-argument overload without flags.
            if (Build.VERSION.SDK_INT >= 34){
                Method method = contextClass.getMethod("registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class,
                        IntentFilter.class,String.class,Handler.class,int.class);
                intent = (Intent) method.invoke(context, receiver, user, filter, broadcastPermission, scheduler,Context.RECEIVER_EXPORTED);
            }else {
                Method method = contextClass.getMethod("registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class,
                        IntentFilter.class,String.class,Handler.class);
                intent = (Intent) method.invoke(context, receiver, user, filter, broadcastPermission, scheduler);
            }
        } catch (Exception e) {
            EasyLog.error("ContextReflection", "registerReceiverAsUser", e);
        }
        return intent;
    }
}
