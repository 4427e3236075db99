package com.a.a.numeric;

/**
  Four-word wildcarded hostid.
  
  <p>Format: <i>ffff-ffff-ffff-ffff</i></p>
*/
public final class FourWordId extends WildcardId
  {
  
  /**
    Creates a new <code>FourWordId</code>.
  */
  public FourWordId()
    {
    // Every word is ffff; the 19 characters meet the rule wordCount*5-1 = 4*5-1 checked in
    // WildcardId.setValue.
    this("ffff-ffff-ffff-ffff");
    }
  
  /**
    Creates a new <code>FourWordId</code> from the given string descriptor.
    The format of the descriptor is: ffff-ffff-ffff-ffff
    @param s The string descriptor.
  */
  private FourWordId(String s)
    {
    super(s);
    }
  
  /**
    The number of 16-bit words that make up this <code>FourWordId</code>, or
    4.
  */
  protected final int getWordCount()
    {
    return(4);
    }
  
  /**
    The type of the hostid.
  */
  public final int getIdCode()
    {
    return 25;
    }

  }
