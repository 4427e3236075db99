package com.a.a.numeric;

/**
  Two-word wildcarded hostid.
  
  <p>Format: <i>ffff-ffff</i></p>
*/
public final class TwoWordId extends WildcardId
  {
  
  /**
    Creates a new <code>TwoWordId</code>.
  */
  public TwoWordId()
    {
    // Both words are ffff, and the 9 characters meet WildcardId's length rule of 2*5-1.
    this("ffff-ffff");
    }
  
  /**
    Creates a new <code>TwoWordId</code> from the given string descriptor.
    The format of the descriptor is: ffff-ffff
    @param s The string descriptor.
  */
  private TwoWordId(String s)
    {
    super(s);
    }
  
  /**
    The number of 16-bit words that make up this <code>TwoWordId</code>, or
    2.
  */
  protected final int getWordCount()
    {
    return 2;
    }
  
  /**
    The type of the hostid.
  */
  public final int getIdCode()
    {
    return 24;
    }
  
  }
