/*
 * Holds the twelve integers decoded from a feature-bundle status record, filled by the codec's
 * decodeFeatBundle through the setters. Sending delegates encoding to the codec passed in.
 */
package com.app.protocol;

import java.io.OutputStream;

public final class StatusRecord extends Message {
  private int id = 0;
  
  private int type = 0;
  
  private int length = 0;
  
  private int offset = 0;
  
  private int flags = 0;
  
  private int mode = 0;
  
  private int level = 0;
  
  private int state = 0;
  
  private int count = 0;
  
  private int limit = 0;
  
  private int timeout = 0;
  
  private int checksum = 0;
  
  /**
   * With CommRev3Codec, encodeFeatBundle always throws, so this call fails there.
   */
  @Override
  public final void send(OutputStream os, int initializationVector, TypeVisitor codec) { sendPacket(os, codec.encodeFeatBundle(), codec, initializationVector); }
  
  /**
   * Each setter returns the value it stores.
   */
  public final int setId(int id) { return this.id = id; }
  
  public final int setType(int type) { return this.type = type; }
  
  public final int setLength(int length) { return this.length = length; }
  
  public final int setOffset(int offset) { return this.offset = offset; }
  
  public final int setFlags(int flags) { return this.flags = flags; }
  
  public final int setMode(int mode) { return this.mode = mode; }
  
  public final int setLevel(int level) { return this.level = level; }
  
  public final int setState(int state) { return this.state = state; }
  
  public final int setCount(int count) { return this.count = count; }
  
  public final int setLimit(int limit) { return this.limit = limit; }
  
  public final int setTimeout(int timeout) { return this.timeout = timeout; }
  
  public final int setChecksum(int checksum) { return this.checksum = checksum; }
}
