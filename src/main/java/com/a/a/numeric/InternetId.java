/*
 * Parses an INTERNET= descriptor into one int array, then matches, orders and prints it. A colon
 * in the address selects the IPv6 parser, which gives 32 hex nibbles; otherwise the IPv4 parser
 * gives four decimal octets. In both forms -1 marks a wildcard position. matches, compareValue and
 * toString all read this one array, and its length, 4 or 32, decides which form each of them
 * takes.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
  IPv4 or IPv6 wildcarded hostid.
  
  <p>Format: <i>INTERNET=ddd.ddd.ddd.ddd</i></p>
  
  <p><i>ddd</i> is either a wildcard (*), or is represented in
  dotted-decimal format.</p>
*/
public final class InternetId extends HostId
  {
  private int[] parts;
  
  /**
    Creates a new <code>InternetId</code>.
  */
  public InternetId()
    {
    this("INTERNET=1.2.3.4");
    }
  
  /**
    Creates a new <code>InternetId</code> from the given string descriptor.
    The format of the descriptor is: INTERNET=ddd.ddd.ddd.ddd , where
    ddd is either a wildcard (*) or is represented in dotted-decimal
    format.
    
    @param s String descriptor
  */
  private InternetId(String s) throws LicenseException
  	{
  	if (!s.startsWith("INTERNET="))
  		throw new LicenseException(-504, 2001);
  	String x = s.substring(s.indexOf("=") + 1);
  	if (x.length() <= 0) throw new LicenseException(-503, 2002);
  	if (x.indexOf(":") != -1)
  	  parts = parseIpv6(x);
  	else
  	  parts = parseIpv4(x);
  	}
  
  public final HostId fromString(String s) throws LicenseException
    {
    return new InternetId(s);
    }
  
  private static int[] parseIpv4(String s) throws LicenseException
    {
    int[] digits;

  	// StringTokenizer drops empty tokens, so 1..2.3 gives three tokens and fails here rather than
  	// yielding a zero octet.
  	StringTokenizer st = new StringTokenizer(s, ".");
  	if (st.countTokens() != 4)
  	  throw new LicenseException(-503, 2003);
  	digits = new int[4];
  	for (int i = 0; i < 4; i++)
  	  {
  	  String t = st.nextToken();
  	  // Only a whole-octet * is a wildcard; a partial one such as 1* fails parseInt below.
  	  if (t.equals("*"))
  	    digits[i] = -1;
  	  else
  	    {
  	    int value;
  	    try { value = Integer.parseInt(t); }
  	    catch (NumberFormatException e)
  	      { throw new LicenseException(-503, 2004); }
  	    if ((value < 0) || (value > 255))
          throw new LicenseException(-503, 2005);
  	    digits[i] = value;
  	    }
  	  }
    return digits;
    }
        
  private static int[] parseIpv6(String s) throws LicenseException
    {
    StringTokenizer st = new StringTokenizer(s, ":");
    if (st.countTokens() < 2 || st.countTokens() > 8)
      throw new LicenseException(-503, 2033);
    int[] digits;
    if (s.indexOf('.') != -1)
      {
      // ipv4 in ipv6 mode
      if (s.indexOf('*') != -1)
        throw new LicenseException(-503, 2034);
      return parseIpv4(s.substring(s.lastIndexOf(':') + 1));
      }
    digits = new int[32];
    // check for '::' shorthand
    if (st.countTokens() != 8)
      {
      StringBuffer temp;
      if (s.indexOf("::") == -1)
        throw new LicenseException(-503, 2035);
      // strip out the missing values
      int numcolons = 0;
      // 8 minus the colon count is the number of zero groups to restore. For 1::2 that is 6, so :0
      // goes in six times at the ::, giving 1:0:0:0:0:0:0::2. The extra 0 then turns the first
      // inserted group into 00, and the tokenizer sees 8 groups.
      for (int i = 0; i < s.length(); i++)
        if (s.charAt(i) == ':') numcolons++;
      int missing = 8 - numcolons;
      temp = new StringBuffer();
      for (int i = 0; i < missing; i++)
        temp.append(":0");
      temp = new StringBuffer(s).insert(s.indexOf("::"), temp);
      temp = temp.insert(s.indexOf("::") + 1, "0");
      st = new StringTokenizer(temp.toString(), ":");
      }
    if (st.countTokens() != 8)
      throw new LicenseException(-503, 2037);
    for (int i = 0; i < 8; i++)
      {
      String t = st.nextToken();
      // A group of * or **** wildcards all four nibbles. Any other group is left-padded with
      // zeros, so ab becomes 00ab and ** becomes 00**, which wildcards only its last two nibbles.
      if ((!t.equals("*")) && (!t.equals("****")))
        {
        StringBuffer d = new StringBuffer(t);
        if (t.length() > 4)
          throw new LicenseException(-503, 2038);
        for (; d.length() < 4; d = d.insert(0, "0"))
          ;
        for (int j = 0; j < 4; j++)
          {
          // Group fe80 at i=0 fills slots 0..3 with 15, 14, 8, 0.
          String h = d.substring(j, j + 1);
          if (h.equals("*"))
            digits[4 * i + j] = -1;
          else
            {
            int value;
            try { value = Integer.parseInt(h, 16); }
            catch (NumberFormatException e)
              { throw new LicenseException(-503, 2039); }
            if ((value < 0) || (value > 15))
              throw new LicenseException(-503, 2040);
            digits[4 * i + j] = value;
            }
          }
        }
      else
        {
        digits[4 * i] = -1;
        digits[4 * i + 1] = -1;
        digits[4 * i + 2] = -1;
        digits[4 * i + 3] = -1;
        }
      }
    return digits;
    }
  	
	public final boolean matchesLocal()
	  {
	  // getLocalId gives null when the local host cannot be resolved, and matches answers false
	  // for null.
	  return matches(getLocalId());
	  }
	
	public final HostId[] getLocalIds()
	  {
	  InternetId ip = getLocalId();
	  if (ip != null)
	    {
	    InternetId[] result = new InternetId[1];
	    result[0] = ip;
	    return result;
	    }
	  return null;
	  }
	 
	private static InternetId getLocalId()
	  {
	  InetAddress addr;
	  try
	    { addr = InetAddress.getLocalHost(); }
	  catch (UnknownHostException e) { return(null); }
    // If the parser rejects the local address text, the checked exception becomes a
    // RuntimeException here instead of a null result.
    String s = "INTERNET=" + addr.getHostAddress();
    try
      {
      return new InternetId(s);
      }
    catch (LicenseException e)
      {
      throw new RuntimeException("unexpected FlexlmException in InternetId.getLocalIp()");
      }
	  }
	  
	/**
	  The prefix string of this hostid, "<code>INTERNET</code>".
	*/
	public final String getPrefix() { return "INTERNET"; }
	/**
	  The type of the hostid.
	*/
	public final int getIdCode() { return 12; }
	
	public final boolean matches(HostId id)
	  {
	  if ((id == null) || !(id instanceof InternetId))
	    return(false);
	  InternetId h = (InternetId)id;
	  int[] id2 = (int[])h.parts;
	  if (parts.length != id2.length)
	    return(false);
	  for (int i = 0; i < parts.length; i++)
	    if ((parts[i] != -1) && (id2[i] != -1) &&
	        (parts[i] != id2[i]))
	      return false;
	  return(true);
	  }
	
	public final int compareValue(Object d)
	  {
	  // Exact ordering with no wildcard matching. The shorter IPv4 array sorts first; otherwise
	  // the first differing element decides, so a wildcard -1 sorts below every real value.
	  int[] d2 = (int[])d;
	  if (parts.length != d2.length)
	    return(parts.length - d2.length);
	  for (int i = 0; i < parts.length; i++)
	    if (parts[i] != d2[i])
	      return(parts[i] - d2[i]);
	  return(0);
	  }
	  
	/**
	  The raw value of the internet id.  Returns an array of <code>int</code>
	  values.
	*/  
	public final Object getValue()
	  {
	  return parts;
	  }
	
	/**
	  The flags associated with the <code>InternetId</code>.
	*/
	public final int getTypeCode()
	  {
	  return 2088566432;
	  }
	 
	/**
	  The string representation of the internet id.
	*/
	public final String toString()
	  {
	  StringBuffer result = new StringBuffer();
	  String sep = ".";
	  if (parts.length == 32)
	    sep = ":";
	  if (parts.length == 4)
	    {
	    for (int i = 0; i < parts.length; i++)
	      {
	      if (i != 0) result.append(sep);
	      if (parts[i] == -1) result.append("*");
	      else result.append(parts[i]);
	      }
	    }
	  else
	    {
	    // Each nibble prints as one hex digit, with a colon before every fourth, so groups keep
	    // their leading zeros: 0db8 prints as 0db8.
	    for (int i = 0; i < parts.length; i++)
	      {
	      if ((i != 0) && (i % 4 == 0)) result.append(sep);
	      if (parts[i] == -1) result.append("*");
	      else result.append(Integer.toHexString(parts[i]));
	      }
	    }
	  return("INTERNET=" + new String(result));
	  }
	}
