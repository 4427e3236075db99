package com.a.a.numeric;

/**
  Raw hexadecimal hostid.
  
  <p>Format: <i>hexvalue</i></p>
  
  <p>The hexvalue is an 8-character base-16 number.</p>
*/
public final class RawId extends RadixNumber
  {
  
  /**
    Creates a new <code>RawId</code>.
  */
  public RawId()
    {
    // The default is eight f's, the largest 8-digit hex value.
    this("ffffffff");
    }
  
  /**
    Creates a new <code>RawId</code>.  The format of the descriptor is:
    hexvalue , where <i>hexvalue</i> is an 8-character base-16 number.
    @param s The string descriptor.
  */
  private RawId(String s)
    {
    super(s);
    }
    
  /**
   * The whole descriptor goes to setValue; with no prefix, the descriptor is just the hex digits,
   * read in base 16 from getRadix.
   */
  protected final void parse(String descriptor)
    {
    setValue(descriptor);
    }
    
  /**
    The prefix of the hostid.  In this case, <code>null</code>.
  */
  public final String getPrefix() { return null; }
  /**
    The type of the hostid.
  */
  public final int getIdCode() { return 1; }
  /**
    The flags associated with the <code>RawId</code>.
    Returns <code>0</code>.
  */
  public final int getTypeCode() { return 0; }
  
  /**
    Always returns <code>16</code>.
  */
  protected final int getRadix() { return(16); }
  }
