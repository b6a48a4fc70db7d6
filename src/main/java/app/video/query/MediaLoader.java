/*
 * Base class for the media loaders: a subclass supplies buildItem, which turns the cursor's
 * current row into an item, and gets a synchronous queryList and an asynchronous executeAsync.
 * executeAsync packs the query into QueryParams and runs a QueryTask on the application's shared
 * executor. On the worker thread the task calls queryList and then the consumer's transformList,
 * and hands the result to handleList on the main thread. queryList prefixes every selection with
 * flacExclusion(), builds one item per row, passes the list through filterList and closes the
 * cursor in a finally block.
 */
package app.video.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import app.task.TaskExecutor;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.QueryParams;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import callback.ImageDataCallback;
import listeners.ListConsumer;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaLoader<T> {

    /**
     * Taken from the application once, when MediaLoader is first loaded, and shared by every
     * loader.
     */
    private static final TaskExecutor executor = UpnpApplication.getInstance().getTaskExecutor();

    /**
     * Hook applied to the built list before it is returned; the base version returns it unchanged,
     * including null.
     */
    protected List<T> filterList(Context context, ArrayList<T> ls) {
        return ls;
    }

    /**
     * Called once per row with the cursor already on that row; a null return skips the row.
     */
    abstract T buildItem(Context context, Cursor cursor);

    /**
     * Prepended to every selection; the trailing " AND " means the selection that follows must be
     * a complete condition, so "bucket_id = ?" becomes "_data NOT LIKE '%.fl' AND bucket_id = ?".
     * An override returning "" drops the exclusion.
     */
    protected String flacExclusion() {
        return "_data NOT LIKE '%.fl' AND ";
    }

    protected List<T> queryList(Context context, Uri uri, String projection[], String selection, String selectionArgs[], String sortData) {
        Cursor cursor = null;

        // A null context returns null without querying.
        if (context == null) {
            CommonUtils.closeQuietly(null);
            return null;
        }
        try {
            ArrayList<T> data = null;
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                // Added inside the resolver check, so the prefix is applied only when a query
                // actually runs.
                selection = flacExclusion() + selection;
                cursor = resolver.query(uri, projection, selection, selectionArgs,
                        sortData);
                // moveToFirst fails on an empty cursor, so data stays null and filterList gets
                // null; with the base filterList, no rows and a failure both come back as null.
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    data = new ArrayList<T>();
                    T item;
                    do {
                        item = buildItem(context, cursor);
                        if (item != null) {
                            data.add(item);
                        }
                    } while (cursor.moveToNext());
                }
                // Returning from inside try still runs the finally block, so the cursor is closed
                // on this path too.
                return filterList(context, data);
            }
        } catch (Exception ex) {
            // Any exception from the query or from buildItem is logged, and the method falls
            // through to return null.
            Logger2.e( "BaseProvider", "ex = " + ex);
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * 多线程异步处理
     */
    protected void executeAsync(Context context, Uri uri, String projection[],
                      String selection, String selectionArgs[], String sortData, ListConsumer<T> callback) {
        QueryParams p = new QueryParams();
        p.context = context;
        p.projection = projection;
        p.selection = selection;
        p.selectionArgs = selectionArgs;
        p.sortOrder = sortData;
        p.uri = uri;
        // The same QueryParams goes to the constructor and as the execute argument; doInBackground
        // reads the stored field. executeOnExecutor uses the shared executor's Executor instead of
        // AsyncTask's default one.
        new QueryTask<T>(p, callback).executeOnExecutor(executor.getExecutor(), p);
    }

    /**
     * 多线程异步处理, the rows handed to a list screen's callback on the main thread
     */
    protected void executeAsync(Context context, Uri uri, String projection[],
                      String selection, String selectionArgs[], String sortData, final ImageDataCallback<T> callback) {
        // Wraps the ImageDataCallback in a ListConsumer so both overloads share one path;
        // onDataLoaded runs on the main thread with the list or null.
        executeAsync(context, uri, projection, selection, selectionArgs, sortData, new ListConsumer<T>() {
            @Override
            public void handleList(List<T> list) {
                callback.onDataLoaded(list);
            }
        });
    }

    /**
     * 异步线程
     *
     * @param <T>
     */
    public class QueryTask<T> extends AsyncTask<QueryParams, Void, List<T>> {

        /**
         * A raw ListConsumer: its transformList runs on the worker thread and its handleList on
         * the main thread.
         */
        private ListConsumer callback;
        private QueryParams request;
        /**
         * Kept in a field so onPostExecute can deliver it.
         */
        private List<T> result;

        /**
         * 构造方法，设置回调
         */
        public QueryTask(QueryParams request, ListConsumer callback) {
            this.callback = callback;
            this.request = request;
        }

        /**
         * 异步执行方法（多线程）
         *
         * @see AsyncTask#doInBackground(Object[])
         */
        @Override
        protected List<T> doInBackground(QueryParams... params) {
            if (request != null) {
                String args[] = request.selectionArgs;
                // QueryTask declares its own type parameter T, separate from MediaLoader's, so the
                // list passes through raw List casts; as a non-static inner class it reaches
                // queryList through MediaLoader.this.
                List<T> temp = (List) MediaLoader.this.queryList(request.context, request.uri, request.projection, request.selection, args, request.sortOrder);
                // transformList receives null when the query failed or found no rows.
                result = (List<T>) callback.transformList(temp);
            }
            // Stays null when no request was given.
            return result;
        }

        /**
         * 主线程
         *
         * @see AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(List<T> result) {
            super.onPostExecute(result);
            // Runs on the main thread and reads the field, which holds the same list as the
            // parameter.
            callback.handleList(this.result);
        }
    }

}
