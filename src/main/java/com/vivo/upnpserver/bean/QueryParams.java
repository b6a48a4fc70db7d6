/*
 * Public mutable fields that group a Context with a content query's uri, projection, selection,
 * arguments and sort order.
 */
package com.vivo.upnpserver.bean;

import android.content.Context;
import android.net.Uri;

public class QueryParams {
  public Context context;
  public Uri uri;
  public String[] projection;
  public String selection;
  public String[] selectionArgs;
  public String sortOrder;
}
