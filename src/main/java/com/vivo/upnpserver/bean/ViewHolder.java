/*
 * Holds the TextViews of one row: title, subtitle, detail and badge. The constructor is private,
 * so holders come only from ViewHolderBuilder.build. build copies the builder's current views
 * through its static read helpers. A holder has no setters and keeps the views it was given.
 */
package com.vivo.upnpserver.bean;

import android.widget.TextView;

public final class ViewHolder {
  private TextView title;
  private TextView subtitle;
  private TextView detail;
  private TextView badge;

  public TextView getSubtitle() {
    return subtitle;
  }

  public TextView getDetail() {
    return detail;
  }

  public TextView getBadge() {
    return badge;
  }

  public TextView getTitle() {
    return title;
  }

  /**
   * Takes whichever views the builder holds at this moment; any never set stay null.
   */
  private ViewHolder(ViewHolderBuilder builder) {
    title = ViewHolderBuilder.readTitle(builder);
    subtitle = ViewHolderBuilder.readSubtitle(builder);
    detail = ViewHolderBuilder.readDetail(builder);
    badge = ViewHolderBuilder.readBadge(builder);
  }

  /**
   * Only the title (setView) and the badge have setters, so subtitle and detail are null in every
   * holder built here.
   */
  public static class ViewHolderBuilder {
    private TextView title;
    private TextView subtitle;
    private TextView detail;
    private TextView badge;

    static TextView readSubtitle(ViewHolderBuilder builder) {
      return builder.subtitle;
    }

    static TextView readDetail(ViewHolderBuilder builder) {
      return builder.detail;
    }

    static TextView readBadge(ViewHolderBuilder builder) {
      return builder.badge;
    }

    static TextView readTitle(ViewHolderBuilder viewHolderBuilder) {
      return viewHolderBuilder.title;
    }

    /**
     * Each call makes a new holder from the current values, so the builder can be changed or
     * reused later without affecting holders already built.
     */
    public ViewHolder build() {
      return new ViewHolder(this);
    }

    // The view an announcement of the holder is sent from.
    public ViewHolderBuilder setView(TextView view) {
      title = view;
      return this;
    }

    /**
     * Returns the builder so calls chain, e.g. new
     * ViewHolderBuilder().setView(t).setBadge(b).build().
     */
    public ViewHolderBuilder setBadge(TextView badgeView) {
      badge = badgeView;
      return this;
    }
  }
}
