package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
  Hostname ID.
  
  <p>Format: <i>LMB_HOSTNAME=internet-hostname</i></p>
  
  <p><i>internet-hostname</i> is an internet hostname.</p>
*/
public final class HostnameId extends HostId
  {
  private String hostname;
  
  /**
    Creates a new <code>HostnameId</code>.
  */
  public HostnameId() { this("LMB_HOSTNAME=host.foo.com"); }

  /** 
    Creates a new <code>HostnameId</code> from the given string
    descriptor.  The format of the descriptor is:
    LMB_HOSTNAME=internet-hostname , where internet-hostname is a valid
    internet hostname.
    @param s The string descriptor
  */
  private HostnameId(String s) throws LicenseException
  	{
  	if (!(s.startsWith("LMB_HOSTNAME=")))
  	  throw new LicenseException(-504, 2126);
    String x = s.substring(s.indexOf("=") + 1);
  	if (x.length() <= 0) throw new LicenseException(-503, 2127);
  	// Stored in lowercase; matchesLocal compares it with the local name exactly as
  	// getLocalSystem().getHostName() returns it.
  	hostname = x.toLowerCase();
  	}
  
  public final HostId fromString(String s) throws LicenseException
    {
    return new HostnameId(s);
    }
  
  /**
    Returns true if one of the local hostids matches this id.
    A match is defined having the same hostname as another hostname, or
    having an internet address that resolves to an internet address of
    another hostname.
  */
  public final boolean matchesLocal()
    {
    String local = getLocalHostname();
    if (hostname.equals(local))
      return true;
    else
      try
        {
        // Falls back to resolving both names, which may need a lookup. A name that fails to
        // resolve gives false.
        InetAddress addr1 = InetAddress.getByName(hostname);
        InetAddress addr2 = InetAddress.getByName(local);
        if (addr1.equals(addr2))
          return true;
        }
      catch (UnknownHostException e)
        {
        return false;
        }
    return false;
    }
  
  /**
    Returns a list of all the local hostids.  Returns a list of size one
    containing a HostnameId for the local host.
  */
  public final HostId[] getLocalIds()
    {
    HostId[] result = new HostId[1];
    try
      {
      // The prefix is always present, so the constructor fails only on an empty local name; that
      // failure becomes an unchecked exception.
      result[0] = new HostnameId("LMB_HOSTNAME=" + getLocalHostname());
      }
    catch (LicenseException e)
      {
      throw new RuntimeException(e.getMessage());
      }
    return result;
    }

  /**
    The prefix string of this hostid, "<code>LMB_HOSTNAME</code>".
  */
  public final String getPrefix() { return "LMB_HOSTNAME"; }
  /**
    The type of the hostid.
  */
  public final int getIdCode() { return 203; }
  /**
    The raw value of the hostname.  Returns a string.
  */
  public final Object getValue() { return hostname; }
	
	private String getLocalHostname()
	  {
	  return(super.getLocalSystem().getHostName());
	  }
  }
