/*
 * Parses and checks host ids of the form AMZN_EIP=address, where the address is dotted IPv4 or
 * colon-separated IPv6 and may contain "*" wildcards. The parsed address is held as an int array:
 * four decimal parts for IPv4, or 32 hex digits (one 0–15 value per entry) for IPv6, with -1
 * marking a wildcard. fromString builds instances from text. matchesLocal and getLocalIds compare
 * against the local host's address, read through InetAddress. matches treats -1 on either side as
 * equal to anything, while compareValue orders the arrays entry by entry.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public final class AmznEipId extends HostId {

    // the internet address
    private int[] address;

    /**
     * Builds an instance from a fixed sample address, which the constructor requires to be valid;
     * ids read from text come through fromString instead.
     */
    public AmznEipId() throws LicenseException {
        this("AMZN_EIP=1.2.3.4");
    }

    /**
     * Constructor for a AmznEipId from a String.
     *
     * @param newId the HostId as a string
     */
    private AmznEipId(String newId) throws LicenseException {
        // The prefix check is case-sensitive. Anything after the first "=" is taken as the
        // address.
        if (!newId.startsWith("AMZN_EIP="))
            throw new LicenseException(-504, 2100);

        String ipStr = newId.substring(newId.indexOf("=") + 1);
        if (ipStr.length() > 0) {
            // A single colon anywhere sends the text to the IPv6 parser. That parser can still
            // return four IPv4 parts when the address ends in dotted notation.
            if ( ipStr.indexOf(":") != -1 ) {
                address = parseAddress(ipStr);
            } else {
                address = parseIpv4(ipStr);
            }
        } else {
            throw new LicenseException(-503, 2101);
        }
    }

    /**
     * Create an object from a text format
     * @param value the hostid in text format
     * @return the object form
     */
    public HostId fromString(String value) throws LicenseException {
        // Every parse rule and LicenseException of the private constructor applies here too.
        return new AmznEipId(value);
    }

    private static int[] parseIpv4(String ipStr) throws LicenseException {
        // handle IPv4 format
        StringTokenizer st = new StringTokenizer(ipStr, ".");
        // Exactly four dot-separated tokens are required. "*" becomes -1, and any other token must
        // be a decimal number from 0 to 255, or a LicenseException follows.
        if (st.countTokens() != 4)
            throw new LicenseException(-503, 2102);
        int[] parts = new int[4];
        for (int i = 0; i < 4; i++) {
            String item = st.nextToken();
            if (item.equals("*")) {
                parts[i] = -1;
            } else {
                try {
                    int l = Integer.parseInt(item);
                    if (l < 0 || l > 255)
                        throw new LicenseException(-503, 2104);
                    parts[i] = l;
                } catch (NumberFormatException e) {
                    throw new LicenseException(-503, 2103);
                }
            }
        }
        return parts;
    }

    private static int[] parseAddress(String addr) throws LicenseException {
        StringTokenizer st = new StringTokenizer(addr, ":");
        // Colon-separated tokens must number from 2 to 8. StringTokenizer skips empty tokens, so
        // in "fe80::1" the "::" yields two tokens.
        if (st.countTokens() < 2 || st.countTokens() > 8)
             throw new LicenseException(-503, 2105);

        if (addr.indexOf('.') != -1) {
            // IPv4-mapped or IPv4-compatible IPv6:
            // only the IPv4 notation after the last colon is used
            if (addr.indexOf('*') != -1)
                throw new LicenseException(-503, 2106);
            return parseIpv4(addr.substring(addr.lastIndexOf(':')+1));
        }

        // parse the IPv6 address into 32 hex digits
        int[] res = new int[32];

        // Fewer than eight groups is allowed only with "::". As many ":0" groups are added as 8
        // minus the number of colons. For "fe80::1" (two colons) that is six, which gives the
        // groups fe80, 00, 0, 0, 0, 0, 0, 1.
        if (st.countTokens() != 8) {
            // somebody used :: zero design
            if (addr.indexOf("::") == -1)
                throw new LicenseException(-503, 2107);
            int n1=0, i;
            for(i=0; i < addr.length(); i++)
                if (addr.charAt(i) == ':')
                    n1++;

            i = 8 - n1;
            StringBuffer zeros = new StringBuffer();
            for (int j=0; j < i; j++)
                zeros.append(":0");
            // The second insert position is computed on the original text, because addr is
            // reassigned only after the whole expression is evaluated.
            addr = new StringBuffer(addr).insert(addr.indexOf("::"),
                                                 zeros).insert(
                                                     addr.indexOf("::")+1,
                                                     "0").toString();
            st = new StringTokenizer(addr, ":");
        }

        if (st.countTokens() != 8)
            throw new LicenseException(-503, 2108);

        for (int i=0; i < 8; i++) {
            String item = st.nextToken();

            // A group of "*" or "****" makes all four of its hex digits wildcards.
            if ( (item.equals("*")) || item.equals("****")) {
                res[4*i]   = -1;
                res[4*i+1] = -1;
                res[4*i+2] = -1;
                res[4*i+3] = -1;
            } else {
                StringBuffer octet = new StringBuffer(item);
                if (item.length() > 4) {
                    throw new LicenseException(-503, 2109);
                }
                // Groups are left-padded to four digits and each digit is stored on its own. For
                // example, "a1" becomes "00a1", stored as 0, 0, 10, 1.
                for (int k=0; octet.length() < 4; k++)
                    octet = octet.insert(k, "0");
                for (int k=0; k < 4; k++) {
                     String digStr = octet.substring(k,k+1);
                     if (digStr.equals("*")) {
                         res[4*i+k] = -1;
                     } else {
                         try {
                             int l = Integer.parseInt(octet.substring(k, k+1),
                                                      16);
                             if ( l < 0 || l > 15 )
                                 throw new LicenseException(-503, 2111);
                             res[4*i + k] = l;
                         } catch(NumberFormatException e) {
                             throw new LicenseException(-503, 2110);
                         }
                     }
                }
            }
        }
        return res;
    }

    /**
     * Does this id match local computer information?
     */
    public boolean matchesLocal() {
        // When the local host cannot be resolved, getLocalEip returns null and matches(null) gives
        // false.
        return matches(getLocalEip());
    }

    /**
     * Get the local system identifiers.
     */
    public HostId[] getLocalIds() {
        // Returns a one-element array holding the local address id, or null when the local host
        // cannot be resolved.
        AmznEipId hid = getLocalEip();
        if (hid != null) {
            AmznEipId ids[] = new AmznEipId[1];
            ids[0] = hid;
            return ids;
        } else {
            return null;
        }
    }

    private static AmznEipId getLocalEip()
    {
        InetAddress localHost = null;
        try  {
            // Only an UnknownHostException is turned into null. A local address that fails to
            // parse is rethrown below as an unchecked RuntimeException.
            localHost = InetAddress.getLocalHost();
        } catch(UnknownHostException e)  {
            return null;
        }
        String localIp = localHost.getHostAddress();
        try {
            return new AmznEipId("AMZN_EIP=" + localIp);
        } catch(LicenseException e) {
            throw new RuntimeException(
                "unexpected FlexlmException in AmznEip.getLocalIp()");
        }
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 501;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "AMZN_EIP";
    }

    /**
     * Is the specified elastic IP the same as our AWS EIP?
     * (-1 parts are wildcards)
     */
    public boolean matches(HostId id) {
        // Only another AmznEipId can match. Arrays of different lengths never match, so a full
        // IPv6 id does not match an IPv4 one.
        if (id == null || !(id instanceof AmznEipId)) {
            return false;
        }

        int[] ia = (int[]) ((AmznEipId) id).address;
        if (address.length != ia.length)
            return false;

        for (int i=0; i < address.length; i++) {
            if (address[i] != -1 && ia[i] != -1)
                if (address[i] != ia[i])
                    return false;
        }
        return true;
    }

    /**
     * Compare the hostid with this Internet address.
     */
    public int compareValue(Object comp_val) {
        // No wildcard handling here: -1 compares as lower than any real value. A length difference
        // decides first, then the first differing entry; for example, [10,0,-1,5] against
        // [10,0,7,5] gives -8.
        int[] ia = (int[]) comp_val;
        if (address.length != ia.length)
            return address.length - ia.length;
        for (int i=0; i < address.length; i++) {
            if (address[i] != ia[i])
                return address[i] - ia[i];
        }
        return 0;
    }

    /**
     * Get the address parts.
     * @return the address parts, -1 for a wildcard
     */
    public Object getValue() {
        return address;
    }

    /**
     * Get the string representation
     */
    public String toString() {
        StringBuffer result = new StringBuffer();

        String sep = ".";
        // The separator is chosen by array length: 32 entries print in colon-separated IPv6 form,
        // anything else in dotted form.
        if (address.length == 32)
            sep = ":";
        if (address.length == 4)
            for (int i=0; i < address.length; i++) {
                if (i != 0)
                    result.append(sep);
                if (address[i] == -1)
                    result.append("*");
                else
                    result.append(address[i]);
            }
        else
            for (int i=0; i < address.length; i++) {
                // A colon is placed before every fourth digit and zeros are not trimmed, so
                // "fe80::1" prints as fe80:0000:0000:0000:0000:0000:0000:0001.
                if (i != 0 && (i%4 == 0))
                    result.append(sep);
                if (address[i] == -1)
                    result.append("*");
                else
                    result.append(Integer.toHexString(address[i]));
            }
        return getPrefix() + "=" + (new String(result));
    }
}
