// Stand-in for androidx.core.app.NotificationCompat.Builder under its minified name (androidx core AAR, not served
// on Maven Central): each setter is handed on to the platform Notification.Builder; c() builds.
// T is the builder's own type, so that chains keep NotificationCompat.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

@SuppressWarnings("unchecked")
public class i_2<T extends i_2<T>> {
    protected final Notification.Builder builder;

    public i_2(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    /** addAction(icon, title, intent) */
    public T a(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
        return (T) this;
    }

    /** addAction */
    public T b(NotificationCompat.Action action) {
        builder.addAction(action.action);
        return (T) this;
    }

    /** build */
    public Notification c() {
        return builder.build();
    }

    public Notification build() {
        return builder.build();
    }

    /** setAutoCancel */
    public T f(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return (T) this;
    }

    /** setChannelId */
    public T h(String channelId) {
        builder.setChannelId(channelId);
        return (T) this;
    }

    /** setContentIntent */
    public T i(PendingIntent intent) {
        builder.setContentIntent(intent);
        return (T) this;
    }

    /** setContentText */
    public T j(CharSequence text) {
        builder.setContentText(text);
        return (T) this;
    }

    /** setContentTitle */
    public T k(CharSequence title) {
        builder.setContentTitle(title);
        return (T) this;
    }

    /** setColor */
    public T n(int color) {
        builder.setColor(color);
        return (T) this;
    }

    /** addExtras */
    public T o(Bundle extras) {
        builder.addExtras(extras);
        return (T) this;
    }

    /** setCustomContentView */
    public T l(android.widget.RemoteViews views) {
        builder.setCustomContentView(views);
        return (T) this;
    }

    /** setCustomBigContentView */
    public T m(android.widget.RemoteViews views) {
        builder.setCustomBigContentView(views);
        return (T) this;
    }

    /** setGroup */
    public T q(String group) {
        builder.setGroup(group);
        return (T) this;
    }

    /** setOngoing */
    public T r(boolean ongoing) {
        builder.setOngoing(ongoing);
        return (T) this;
    }

    /** setOnlyAlertOnce */
    public T s(boolean onlyOnce) {
        builder.setOnlyAlertOnce(onlyOnce);
        return (T) this;
    }

    /** setVisibility */
    public T t(int visibility) {
        builder.setVisibility(visibility);
        return (T) this;
    }

    /** setShowWhen */
    public T v(boolean show) {
        builder.setShowWhen(show);
        return (T) this;
    }

    /** setSmallIcon */
    public T w(int icon) {
        builder.setSmallIcon(icon);
        return (T) this;
    }

    /** setPriority */
    @SuppressWarnings("deprecation")
    public T x(int priority) {
        builder.setPriority(priority);
        return (T) this;
    }

    /** setWhen */
    public T y(long when) {
        builder.setWhen(when);
        return (T) this;
    }

    public T setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return (T) this;
    }
}
