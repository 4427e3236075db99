package com.a.a.numeric;

/**
  FlexID 9 hostid.
  
  <p>Format: <i>LMB_FLEXID=9-id</i></p>
  <p>The <i>id</i> is an 8-character hex string.</p>
*/
public final class FlexId9 extends FlexIdBase
  {
  
  /**
  	Creates a new <code>FlexId9</code>.
  */
  public FlexId9()
    {
    // The default id is eight f's; the descriptor carries the same "9" subtype that getSubtype
    // returns.
    this("LMB_FLEXID=9-ffffffff");
    }
  
  /**
    Creates a new <code>FlexId9</code> from the given string
    descriptor.  The format of the descriptor is: LMB_FLEXID=9-<i>id</i> ,
    where <i>id</i> is an 8-character hex string.
    @param s The string descriptor
  */
  private FlexId9(String s)
    {
    super(s);
    }
    
  /**
    The type of the hostid.
  */
  public final int getIdCode() { return 204; }
  
  /**
    The sub-type associated with the hostid.  In this case, 9.
  */
  protected final String getSubtype() { return "9"; }
  }
