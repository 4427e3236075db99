/*
 * Parses an LMB_INTERNET= descriptor into a single int array, used for wildcard matching against
 * the local address, for ordering and for printing. Text with a colon goes to parseIpv6, which
 * produces 32 nibbles of 0..15; other text goes to parseIpv4, which produces four octets of
 * 0..255. In either form -1 stands for a wildcard. The array's length, 4 or 32, is what matches,
 * compareValue and toString branch on.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
  IPv4 or IPv6 wildcarded hostid.
  
  <p>Format: <i>LMB_INTERNET=ddd.ddd.ddd.ddd</i></p>
  
  <p><i>ddd</i> is either a wildcard (*), or is represented in
  dotted-decimal format.</p>
*/
public final class LmbInternetId extends HostId
  {
  /**
   * Set only by the constructor; it holds 4 octets or 32 nibbles, with -1 for a wildcard.
   */
  private int[] parts;
  
	/**
	  Creates a new <code>LmbInternetId</code>.
	*/
	public LmbInternetId()
	  {
	  this("LMB_INTERNET=1.2.3.4");
	  }
  
	/**
	  Creates a new <code>LmbInternetId</code> from the given string
	  descriptor.  The format of the descriptor is:
	  LMB_INTERNET=ddd.ddd.ddd.ddd , where ddd is either a wildcard
	  (*) or is represented in dotted-decimal format.
	  
	  @param s String descriptor
	*/
	private LmbInternetId(String s) throws LicenseException
  	{
  	if (!s.startsWith("LMB_INTERNET="))
  		throw new LicenseException(-504, 2114);
  	String x = s.substring(s.indexOf("=") + 1);
  	if (x.length() <= 0) throw new LicenseException(-503, 2115);
  	if (x.indexOf(":") != -1)
  	  parts = parseIpv6(x);
  	else
  	  parts = parseIpv4(x);
  	}
  
  public final HostId fromString(String s) throws LicenseException
    {
    return new LmbInternetId(s);
    }
  
  private static int[] parseIpv4(String s) throws LicenseException
    {
    int[] digits;
  	StringTokenizer st;
  
  	st = new StringTokenizer(s, ".");
  	// Exactly four non-empty parts are needed, and StringTokenizer skips empty ones. So 1.2.3
  	// fails, while 1..2.3.4 reads as 1.2.3.4.
  	if (st.countTokens() != 4)
  	  throw new LicenseException(-503, 2116);
  	digits = new int[4];
  	for (int i = 0; i < 4; i++)
  	  {
  	  String t = st.nextToken();
  	  // A wildcard must be the whole octet; 2* fails parseInt and raises 2117.
  	  if (t.equals("*"))
  	    digits[i] = -1;
  	  else
  	    {
  	    int value;
  	    try { value = Integer.parseInt(t); }
  	    catch (NumberFormatException e)
  	      { throw new LicenseException(-503, 2117); }
  	    if ((value < 0) || (value > 255))
          throw new LicenseException(-503, 2118);
  	    digits[i] = value;
  	    }
  	  }
    return digits;
    }
        
  private static int[] parseIpv6(String s) throws LicenseException
    {
    StringTokenizer st = new StringTokenizer(s, ":");
    if (st.countTokens() < 2 || st.countTokens() > 8)
      throw new LicenseException(-503, 2119);
    int[] digits;
    if (s.indexOf('.') != -1)
      {
      // ipv4 in ipv6 mode
      if (s.indexOf('*') != -1)
        throw new LicenseException(-503, 2120);
      return parseIpv4(s.substring(s.lastIndexOf(':') + 1));
      }
    digits = new int[32];
    // check for '::' shorthand
    if (st.countTokens() != 8)
      {
      StringBuffer temp;
      if (s.indexOf("::") == -1)
        throw new LicenseException(-503, 2121);
      // strip out the missing values
      int numcolons = 0;
      // Fewer than eight groups requires ::, and each colon accounts for one group present, so 8
      // minus the colons is the count of zero groups to add. For 1:2::3 there are 3 colons, so
      // five :0 groups go in at the ::, giving 1:2:0:0:0:0:0::3. The extra 0 makes the first of
      // them 00, which leaves eight groups for the tokenizer.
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
      throw new LicenseException(-503, 2122);
    for (int i = 0; i < 8; i++)
      {
      String t = st.nextToken();
      if ((!t.equals("*")) && (!t.equals("****")))
        {
        // Groups longer than four characters are refused, and shorter ones are padded on the left.
        // So 1 becomes 0001, and 1* becomes 001*, where only the last nibble is a wildcard.
        StringBuffer d = new StringBuffer(t);
        if (t.length() > 4)
          throw new LicenseException(-503, 2123);
        for (; d.length() < 4; d = d.insert(0, "0"))
          ;
        for (int j = 0; j < 4; j++)
          {
          String h = d.substring(j, j + 1);
          if (h.equals("*"))
            digits[4 * i + j] = -1;
          else
            {
            int value;
            // Each single character is read in base 16, so every value stored here is 0..15; a
            // character such as g raises 2124.
            try { value = Integer.parseInt(h, 16); }
            catch (NumberFormatException e)
              { throw new LicenseException(-503, 2124); }
            if ((value < 0) || (value > 15))
              throw new LicenseException(-503, 2125);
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
	  // False when the local host cannot be resolved, because getLocalId then returns null and
	  // matches rejects null.
	  return matches(getLocalId());
	  }
	
	public final HostId[] getLocalIds()
	  {
	  // A one-element array holding the local id, or null rather than an empty array when the
	  // local host is unknown.
	  LmbInternetId ip = getLocalId();
	  if (ip != null)
	    {
	    LmbInternetId[] result = new LmbInternetId[1];
	    result[0] = ip;
	    return result;
	    }
	  return null;
	  }
	 
	private static LmbInternetId getLocalId()
	  {
	  InetAddress addr;
	  try
	    { addr = InetAddress.getLocalHost(); }
	  catch (UnknownHostException e) { return(null); }
    // The address text from the local host is parsed like any descriptor; a rejection surfaces as
    // an unchecked RuntimeException.
    String s = "LMB_INTERNET=" + addr.getHostAddress();
    try
      {
      return new LmbInternetId(s);
      }
    catch (LicenseException e)
      {
      throw new RuntimeException("unexpected FlexlmException in LmbInternetId.getLocalIp()");
      }
	  }
	  
  /**
    The prefix string of this hostid, "<code>LMB_INTERNET</code>".
  */
  public final String getPrefix() { return "LMB_INTERNET"; }
  /**
    The type of the hostid.
  */
  public final int getIdCode() { return 202; }
	
	public final boolean matches(HostId id)
	  {
	  // Wildcards on either side match anything, so 192.168.*.* matches 192.168.4.7. An IPv4 id
	  // and an IPv6 id differ in array length and never match.
	  if ((id == null) || !(id instanceof LmbInternetId))
	    return(false);
	  LmbInternetId h = (LmbInternetId)id;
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
	  // Orders by array length first, then by the first unequal element using plain integer
	  // subtraction. So -1 wildcards sort lowest, and no wildcard matching applies. d is cast to
	  // int[], as returned by getValue.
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
	  The string representation of the internet id.
	*/
	public final String toString()
	  {
	  StringBuffer result = new StringBuffer();
	  String sep = ".";
	  if (parts.length == 32)
	    sep = ":";
	  // Four parts print as dotted decimal. Otherwise the 32 nibbles print in hex with a colon
	  // every four, so each group keeps its leading zeros.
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
	    for (int i = 0; i < parts.length; i++)
	      {
	      if ((i != 0) && (i % 4 == 0)) result.append(sep);
	      if (parts[i] == -1) result.append("*");
	      else result.append(Integer.toHexString(parts[i]));
	      }
	    }
	  return("LMB_INTERNET=" + new String(result));
	  }
	}
