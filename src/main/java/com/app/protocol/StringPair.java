/*
 * Holds two strings set at construction; lookupHostName returns the first and getSecond the
 * second.
 */
package com.app.protocol;

public final class StringPair extends Message {
  private String first;
  
  private String second;
  
  public StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }
  
  public final String lookupHostName() { return this.first; }
  
  public final String getSecond() { return this.second; }
}
