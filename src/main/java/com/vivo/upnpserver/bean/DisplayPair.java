/*
 * Holds two strings fixed by the constructor and read back through getFirst and getSecond; there
 * are no setters.
 */
package com.vivo.upnpserver.bean;

public class DisplayPair {
  private String first;
  private String second;

  public DisplayPair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  public String getSecond() {
    return second;
  }

  public String getFirst() {
    return first;
  }
}
