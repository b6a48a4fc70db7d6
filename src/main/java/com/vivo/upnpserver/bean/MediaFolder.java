/*
 * Describes a media folder: name, id, path, item count, limit, a checked flag and up to three
 * lists of ChoiceItem. Each constructor fills one subset of these. id, count and limit fall back
 * to -1, and unset lists and strings stay null. There are no setters, though the three lists are
 * package-visible.
 */
package com.vivo.upnpserver.bean;

import com.vivo.upnpserver.utils.ChoiceItem;

import java.util.List;

public class MediaFolder {
  /**
   * Package-private, so other classes in this package can read or replace these lists directly.
   */
  List<ChoiceItem> items;
  List<ChoiceItem> files;
  List<ChoiceItem> folders;
  private String name;
  private int id;
  private String path;
  private int count;
  private boolean checked;
  private int limit;

  public MediaFolder(String name) {
    // -1 marks id, count and limit as not supplied by this constructor.
    id = -1;
    count = -1;
    limit = -1;
    this.name = name;
  }

  public List<ChoiceItem> getFolders() {
    return folders;
  }

  public List<ChoiceItem> getItems() {
    return items;
  }

  public List<ChoiceItem> getFiles() {
    return files;
  }

  public String getPath() {
    return path;
  }

  public int getLimit() {
    return limit;
  }

  public int getCount() {
    return count;
  }

  public String getName() {
    return name;
  }

  public int getId() {
    return id;
  }

  public boolean isChecked() {
    return checked;
  }

  /**
   * Sets no name, so getName returns null for folders built this way.
   */
  public MediaFolder(int id, List<ChoiceItem> items) {
    count = -1;
    limit = -1;
    this.id = id;
    this.items = items;
  }

  public MediaFolder(String name, boolean checked) {
    id = -1;
    count = -1;
    limit = -1;
    this.name = name;
    this.checked = checked;
  }

  public MediaFolder(String name, String path, int count, List<ChoiceItem> files) {
    id = -1;
    limit = -1;
    this.name = name;
    this.path = path;
    this.count = count;
    this.files = files;
  }

  /**
   * The only constructor that sets limit and folders.
   */
  public MediaFolder(String name, String path, int count, int limit, List<ChoiceItem> files,
      List<ChoiceItem> folders) {
    id = -1;
    this.name = name;
    this.path = path;
    this.count = count;
    this.limit = limit;
    this.files = files;
    this.folders = folders;
  }
}
