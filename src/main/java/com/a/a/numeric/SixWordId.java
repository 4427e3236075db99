package com.a.a.numeric;

/**
  Six-word wildcarded hostid.
  
  <p>Format: <i>ffff-ffff-ffff-ffff-ffff-ffff</i></p>
*/
public final class SixWordId extends WildcardId
  {
  
  /**
    Creates a new <code>SixWordId</code>.
  */
  public SixWordId()
    {
    // Six ffff words joined by dashes give 6*5-1 = 29 characters, the exact length
    // WildcardId.setValue requires.
    this("ffff-ffff-ffff-ffff-ffff-ffff");
    }
  
  /**
    Creates a new <code>SixWordId</code> from the given string descriptor.
    The format of the descriptor is: ffff-ffff-ffff-ffff-ffff-ffff
    @param s The string descriptor.
  */
  private SixWordId(String s)
    {
    super(s);
    }
  
  /**
    The number of 16-bit words that make up this <code>SixWordId</code>, or
    6.
  */
  protected final int getWordCount()
    {
    return 6;
    }
  
  /**
    The type of the hostid.
  */
  public final int getIdCode()
    {
    return 26;
    }
  
  }
