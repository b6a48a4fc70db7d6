/*
 * List entry that is a named item with path and author, a folder, or both; two flags record which
 * parts the constructor filled.
 */
package com.vivo.upnpserver.bean;

public class ServiceEntry {
  private MediaFolder folder;
  private boolean hasFolder;
  private boolean hasName;
  private String name;
  private String path;
  private String author;

  public ServiceEntry(String name, String path, String author) {
    this.name = name;
    this.path = path;
    this.author = author;
    // Named-only entry: folder stays null, so isFolderEntry is false.
    hasName = true;
    hasFolder = false;
  }

  public MediaFolder getFolder() {
    return folder;
  }

  public String getAuthor() {
    return author;
  }

  public String getPath() {
    return path;
  }

  public String getName() {
    return name;
  }

  public boolean isFolderEntry() {
    return hasFolder;
  }

  public boolean hasNameFlag() {
    return hasName;
  }

  public ServiceEntry(String name, String path, String author, MediaFolder folder) {
    this.name = name;
    this.path = path;
    this.author = author;
    this.folder = folder;
    hasName = true;
    hasFolder = true;
  }

  /**
   * Folder-only entry: name, path and author stay null and hasNameFlag is false, so callers should
   * check the flags before reading those values.
   */
  public ServiceEntry(MediaFolder folder) {
    this.folder = folder;
    hasName = false;
    hasFolder = true;
  }
}
