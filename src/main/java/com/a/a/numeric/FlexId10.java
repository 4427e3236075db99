package com.a.a.numeric;

/**
  FlexID 10 hostid.
  
  <p>Format: <i>LMB_FLEXID=10-id</i></p>
  <p>The <i>id</i> is an 8-character hex string.</p>
*/
public final class FlexId10 extends FlexIdBase
  {
  
  /**
    Creates a new <code>FlexId10</code>.
  */
  public FlexId10()
    {
    // The default id is eight f's; the descriptor carries the same "10" subtype that getSubtype
    // returns.
    this("LMB_FLEXID=10-ffffffff");
    }
  
  /**
    Creates a new <code>FlexId10</code> from the given string
    descriptor.  The format of the descriptor is: LMB_FLEXID=10-<i>id</i> ,
    where <i>id</i> is an 8-character hex string.
    @param s The string descriptor
  */
  private FlexId10(String s)
    {
    super(s);
    }
  
  /**
    The type of the hostid.
  */
  public final int getIdCode() { return 205; }
  
  /**
    The sub-type associated with the hostid.  In this case, 10.
  */
  protected final String getSubtype() { return "10"; }
  }
