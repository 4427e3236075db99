package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host id of type VMW_HOSTNAME. The name is stored in lower case.
 */
public final class HostnameId3 extends HostId {

    // the hostname
    private String hostname;

    public HostnameId3() throws LicenseException {
        this("VMW_HOSTNAME=host.foo.com");
    }

    /**
     * Constructor for a HostnameId from a String.
     *
     * @param newId the HostId as a string
     */
    private HostnameId3(String newId) throws LicenseException {
        // A null string throws NullPointerException here rather than a LicenseException.
        if (!newId.startsWith("VMW_HOSTNAME="))
            throw new LicenseException(-504, 2086);

        // The value after the first '=' is kept untrimmed. Only an empty value is rejected.
        String hn = newId.substring(newId.indexOf("=") + 1);
        if (hn.length() > 0) {
            hostname = hn.toLowerCase();
        } else {
            throw new LicenseException(-503, 2087);
        }
    }

    /**
     * Create an object from a text format
     * @param value the hostid in text format
     * @return the object form
     */
    public HostId fromString(String value) throws LicenseException {
        return new HostnameId3(value);
    }

    /**
     * Does this id match local computer information?
     */
    public boolean matchesLocal() {
        // An exact text match returns at once. Otherwise both names are resolved and their
        // addresses compared, so another name for the same address still matches. Any failed
        // lookup counts as no match.
        String localIp = getLocalHostname();
        if (hostname.equals(localIp))
            return true;
        try {
            InetAddress ia1 = InetAddress.getByName(hostname);
            InetAddress ia2 = InetAddress.getByName(localIp);
            return (ia1.equals(ia2));
        } catch(UnknownHostException e) {
            return false;
        }
    }

    /**
     * Get the local system identifiers.
     */
    public HostId[] getLocalIds() {
        try {
            HostId[] ids = new HostId[1];
            // The local name is parsed through the same constructor. A LicenseException, such as
            // for an empty local name, becomes an unchecked RuntimeException.
            ids[0] = new HostnameId3(getPrefix() + "=" + getLocalHostname());
            return ids;
        } catch(LicenseException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 122;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "VMW_HOSTNAME";
    }

    /**
     * Get the hostname.
     * @return the hostname
     */
    public Object getValue() {
        return hostname;
    }

    /**
     * Get the local hostname
     */
    private String getLocalHostname() {
        return super.getLocalSystem().getHostName();
    }

}
