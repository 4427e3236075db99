package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

/**
  Ethernet (LAN) hostid.
  
  <p>Format: <i>LMB_ETHER=enaddress</i></p>
  <p><i>enaddress</i> is a 12-character hex string representing the
  network interface card hardware address.</p>
*/
public final class EtherId extends HostId
  {
  private String text;
  private byte[] bytes;
  
  /**
    Creates a new <code>EtherId</code>.
  */
  public EtherId()
    {
    this("LMB_ETHER=000000000000");
    }
  
  /**
    Creates a new <code>EtherId</code> from the given string
    descriptor.  The format of the descriptor is:
    LMB_ETHER=enaddress , where enaddress is a 12-character
    hex string representing the network interface card hardware
    address.
    @param s The string descriptor
  */
  private EtherId(String s) throws LicenseException
    {
    // A null descriptor is rejected with the same code as a wrong prefix.
    if (s == null || s.startsWith("LMB_ETHER=") == false)
      throw new LicenseException(-503, 2113);
    int index = s.indexOf("=");
    // Surrounding whitespace is trimmed before the 12-character length check.
    String temp = s.substring(index + 1).trim();
    if (temp.length() == 12)
      {
      text = temp;
      bytes = parseBytes(text);
      }
    else throw new LicenseException(-503, 2112);
    }
    
  public final HostId fromString(String s) throws LicenseException
    {
    return new EtherId(s);
    }
  
  /**
   * Ethernet ids never match the local host and report no local ids.
   */
  public final boolean matchesLocal()
    {
    return false;
    }
  
  public final HostId[] getLocalIds()
    {
    return null;
    }

  /**
    The prefix string of this hostid, "<code>LMB_ETHER</code>".
  */
  public final String getPrefix() { return "LMB_ETHER"; }
  /**
    The type of the hostid.
  */
  public final int getIdCode() { return 201; }
  
  /**
    The string representation of the ethernet id.
  */
  public final String toString()
    {
    return "LMB_ETHER=" + text;
    }
  
  /**
    The raw value of the ethernet id.  Returns an array of 6 bytes
    representing each of the 6 octets of the network address.
  */  
  public final Object getValue()
    {
    return bytes;
    }
  
  private static byte[] parseBytes(String s)
    {
    byte[] result = new byte[6];
    for (int i = 0; i < result.length; i++)
    	{
    	int start = i << 1;
      // Two hex characters per octet: "a1..." gives 0xa1 as byte 0, and the cast makes values
      // above 127 negative. A non-hex character raises NumberFormatException.
      result[i] = (byte)Integer.parseInt(s.substring(start, start+2), 16);
      }
    return result;
    }
  
  protected final int compareValue(Object d)
    {
    byte[] a = this.bytes;
    byte[] b = (byte[])d;
    for (int i = 0; i < 6; i++) 
      if (a[i] != b[i]) return (a[i]&255) - (b[i]&255);
    return(0);
    }
  }
