/*
 * Describes a resource by id, title and path, optionally with a URL and a MIME type; which of
 * these are set depends on the constructor used.
 */
package com.vivo.upnpserver.bean;

public class ResourceInfo {
  private int id;
  private String path;
  private String title;
  private String url;
  private String mimeType;

    /**
     * Leaves url and mimeType null.
     */
    public ResourceInfo(int id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

  public int getId() {
    return id;
  }

  public String getMimeType() {
    return mimeType;
  }

  public String getUrl() {
    return url;
  }

  public String getPath() {
    return path;
  }

  public String getTitle() {
    return title;
  }

  public ResourceInfo(int id, String title, String path, String mimeType) {
    this.id = id;
    this.title = title;
    this.path = path;
    // Copies the title into url, so a title of "a.mp3" also makes getUrl return "a.mp3".
    url = title;
    this.mimeType = mimeType;
  }

  public ResourceInfo(int id, String title, String path, String url, String mimeType) {
    this.id = id;
    this.title = title;
    this.path = path;
    this.url = url;
    this.mimeType = mimeType;
  }
}
