/*
 * Holds a path string together with a context object and an int type, and exposes the context and
 * the path.
 */
package com.vivo.fastrenderengine.utils;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PathWrap {

  private String path;
  private final Object context;
  private final int type;

  public PathWrap(Object context, int type, String path) {
    this.context = context;
    this.type = type;
    this.path = path;
  }

  /**
   * Casts on every call, so a non-Context object passed to the constructor raises
   * ClassCastException here; a null context returns null.
   */
  public Context getContext() {
    return (Context) context;
  }

  public String getPath() {
    return path;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface PathType {

  }
}
