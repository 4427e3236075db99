/*
 * Parses a dash-separated hex descriptor of getWordCount four-digit words into an int array that
 * packs two words per element, then prints and orders that array. setValue fills the array and
 * toString rebuilds the descriptor from it. compareValue orders two such arrays as unsigned
 * values.
 */
package com.a.a.numeric;

import com.license.client.LicenseException;

/**
  Base class for SixWordId, FourWordId, and TwoWordId
*/
public abstract class WildcardId extends StringIdBase
  {
  
  private int[] words;
  
  /**
    Creates a new <code>WildcardId<code>.  Typically, only subclasses of
    <code>WildcardId</code> will be created directly.
    @param descriptor The string descriptor
  */
  public WildcardId(String descriptor) { super(descriptor); }
  
  protected final void parse(String descriptor) throws LicenseException
    {
    setValue(descriptor);
    }
  
  protected final void setValue(String descriptor) throws LicenseException
    {
    int wordCount = getWordCount();
    words = new int[wordCount/2];
    // Each word takes four hex digits plus a dash, except the last, so four words need 19
    // characters.
    if (descriptor.length() != wordCount * 5 - 1)
      throw new LicenseException(-503, 2021);
    int[] d = new int[wordCount];
    for (int i = 0; i < wordCount; i++)
      {
      String temp;
      if (i < wordCount - 1)
        {
        if (descriptor.charAt(4) != '-')
          throw new LicenseException(-503, 2022);
        temp = descriptor.substring(0, 4);
        descriptor = descriptor.substring(5);
        }
      else temp = descriptor;
      d[i] = parseWord(temp);
      if ((d[i] < 0) || (d[i] >= 65536))
        throw new LicenseException(-503, 2024);
      }
    // Pairs are packed high word first and stored in reverse, so 0001-0002-0003-0004 becomes
    // [0x00030004, 0x00010002]. toString walks from the last element to undo this.
    int half = wordCount / 2;
    for (int i = 0; i < half; i++)
      words[half - i - 1] = ((d[2*i] << 16) | d[2*i + 1]);
    }
  
  private static int parseWord(String str) throws LicenseException
    {
    try
      {
      return(Integer.parseInt(str, 16));
      }
    catch (NumberFormatException e)
      {
      throw new LicenseException(-503, 2023);
      }
    }
    
  protected abstract int getWordCount();
    
    
  public final String getPrefix() { return null; }
  public final int getTypeCode() { return 0; }
    
  public final Object getValue()
    {
    return words;
    }
  
  public String toString()
    {
    StringBuffer descriptor = new StringBuffer();
    for (int i = words.length - 1; i >= 0; i--)
      {
      // get higher 16 bits
      int h = ((words[i] >> 16) & 0xffff);
      // get lower 16 bits
      int lo = (words[i] & 0xffff);
      // Pads each half to four hex digits, so the output has the fixed length that setValue
      // requires.
      if (h < 0x10) descriptor.append("000");
      else if (h < 0x100) descriptor.append("00");
      else if (h < 0x1000) descriptor.append("0");
      descriptor.append(Integer.toString(h, 16));
      descriptor.append("-");
      if (lo < 0x10) descriptor.append("000");
      else if (lo < 0x100) descriptor.append("00");
      else if (lo < 0x1000) descriptor.append("0");
      descriptor.append(Integer.toString(lo, 16));
      if (i > 0) descriptor.append("-");
      }
    return descriptor.toString();
    }
  
  protected final int compareValue(Object d)
    {
    int[] w2 = (int[])d;
    int result = words.length - w2.length;
    if (result != 0) return result;
    int i = 0;
    while (i < words.length)
      {
      // Compares as unsigned 32-bit values through long, so 0xffff0000 ranks above 1 instead of
      // counting as negative. Element 0, the last pair in the descriptor, decides first.
      long lresult = (words[i] & 0xffffffffL) - (w2[i] & 0xffffffffL);
      if (lresult < 0L) return -1;
      if (lresult > 0L) return 1;
      i++;
      }
    return 0;
    }
  
  }
