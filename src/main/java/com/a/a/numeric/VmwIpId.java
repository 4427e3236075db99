/*
 * Parses and checks host ids written as VMW_INTERNET=address, keeping the address as an int array.
 * That array holds four decimal IPv4 parts or 32 IPv6 hex digits, with -1 standing for a "*"
 * wildcard. Text enters through fromString. matchesLocal and getLocalIds build a second instance
 * from InetAddress.getLocalHost and compare it with this one. matches honours wildcards on either
 * side, toString rebuilds the text from the array, and compareValue gives a plain ordering.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public final class VmwIpId extends HostId {

    // the internet address
    private int[] address;

    /**
     * The sample address must parse, otherwise this constructor would throw. Ids read from text
     * come through fromString.
     */
    public VmwIpId() throws LicenseException {
        this("VMW_INTERNET=1.2.3.4");
    }

    /**
     * Constructor for a VmwIpId from a String.
     *
     * @param newId the HostId as a string
     */
    private VmwIpId(String newId) throws LicenseException {
        // The prefix must match exactly, including case. The address is whatever follows the first
        // "=".
        if (!newId.startsWith("VMW_INTERNET="))
            throw new LicenseException(-504, 2088);

        String ipStr = newId.substring(newId.indexOf("=") + 1);
        if (ipStr.length() > 0) {
            // Any colon chooses the IPv6 parser. Otherwise the text must be dotted IPv4.
            if ( ipStr.indexOf(":") != -1 ) {
                address = parseAddress(ipStr);
            } else {
                address = parseIpv4(ipStr);
            }
        } else {
            throw new LicenseException(-503, 2089);
        }
    }

    /**
     * Create an object from a text format
     * @param value the hostid in text format
     * @return the object form
     */
    public HostId fromString(String value) throws LicenseException {
        // Rejected text raises the same LicenseException codes as the private constructor.
        return new VmwIpId(value);
    }

    private static int[] parseIpv4(String ipStr) throws LicenseException {
        // handle IPv4 format
        StringTokenizer st = new StringTokenizer(ipStr, ".");
        // Four dot-separated tokens are required. For example, "192.168.*.3" gives [192,168,-1,3],
        // and "300" in any position raises a LicenseException.
        if (st.countTokens() != 4)
            throw new LicenseException(-503, 2090);
        int[] parts = new int[4];
        for (int i = 0; i < 4; i++) {
            String item = st.nextToken();
            if (item.equals("*")) {
                parts[i] = -1;
            } else {
                try {
                    int l = Integer.parseInt(item);
                    if (l < 0 || l > 255)
                        throw new LicenseException(-503, 2092);
                    parts[i] = l;
                } catch (NumberFormatException e) {
                    throw new LicenseException(-503, 2091);
                }
            }
        }
        return parts;
    }

    private static int[] parseAddress(String addr) throws LicenseException {
        StringTokenizer st = new StringTokenizer(addr, ":");
        // Between two and eight colon-separated tokens are needed. Empty tokens around "::" are
        // not counted.
        if (st.countTokens() < 2 || st.countTokens() > 8)
             throw new LicenseException(-503, 2093);

        if (addr.indexOf('.') != -1) {
            // IPv4-mapped or IPv4-compatible IPv6:
            // only the IPv4 notation after the last colon is used
            if (addr.indexOf('*') != -1)
                throw new LicenseException(-503, 2094);
            return parseIpv4(addr.substring(addr.lastIndexOf(':')+1));
        }

        // parse the IPv6 address into 32 hex digits
        int[] res = new int[32];

        // With fewer than eight groups, "::" must be present. The code adds 8 minus the colon
        // count of ":0" groups. For example, "1:2::3" has three colons, gets five groups, and
        // tokenizes as 1, 2, 00, 0, 0, 0, 0, 3.
        if (st.countTokens() != 8) {
            // somebody used :: zero design
            if (addr.indexOf("::") == -1)
                throw new LicenseException(-503, 2095);
            int n1=0, i;
            for(i=0; i < addr.length(); i++)
                if (addr.charAt(i) == ':')
                    n1++;

            i = 8 - n1;
            StringBuffer zeros = new StringBuffer();
            for (int j=0; j < i; j++)
                zeros.append(":0");
            // Both insert positions come from the unmodified text, since addr changes only when
            // the statement completes.
            addr = new StringBuffer(addr).insert(addr.indexOf("::"),
                                                 zeros).insert(
                                                     addr.indexOf("::")+1,
                                                     "0").toString();
            st = new StringTokenizer(addr, ":");
        }

        if (st.countTokens() != 8)
            throw new LicenseException(-503, 2096);

        for (int i=0; i < 8; i++) {
            String item = st.nextToken();

            // A whole-group wildcard fills all four digit slots of that group with -1.
            if ( (item.equals("*")) || item.equals("****")) {
                res[4*i]   = -1;
                res[4*i+1] = -1;
                res[4*i+2] = -1;
                res[4*i+3] = -1;
            } else {
                StringBuffer octet = new StringBuffer(item);
                if (item.length() > 4) {
                    throw new LicenseException(-503, 2097);
                }
                // Short groups get leading zeros first, so a "*" inside a group marks only its own
                // digit. For example, "3*" becomes "003*", stored as 0, 0, 3, -1.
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
                                 throw new LicenseException(-503, 2099);
                             res[4*i + k] = l;
                         } catch(NumberFormatException e) {
                             throw new LicenseException(-503, 2098);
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
        // matches rejects null, so an unresolvable local host simply fails to match.
        return matches(getLocalInternetId());
    }

    /**
     * Get the local system identifiers.
     */
    public HostId[] getLocalIds() {
        // Gives a one-element array with the local address id, or null when the local host name
        // cannot be resolved.
        VmwIpId hid = getLocalInternetId();
        if (hid != null) {
            VmwIpId ids[] = new VmwIpId[1];
            ids[0] = hid;
            return ids;
        } else {
            return null;
        }
    }

    private static VmwIpId getLocalInternetId()
    {
        InetAddress localHost = null;
        try  {
            // A failed local lookup yields null. A local address that this class cannot parse is
            // rethrown below as a RuntimeException.
            localHost = InetAddress.getLocalHost();
        } catch(UnknownHostException e)  {
            return null;
        }
        String localIp = localHost.getHostAddress();
        try {
            return new VmwIpId("VMW_INTERNET=" + localIp);
        } catch(LicenseException e) {
            throw new RuntimeException(
                "unexpected FlexlmException in HpvethernetId.getLocalIp()");
        }
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 123;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "VMW_INTERNET";
    }

    /**
     * Is the specified Internet address the same as this on?
     * (allow for IPv4, IPv4-mapped IPv6, and IPv4-compatible IPv6)
     */
    public boolean matches(HostId id) {
        // Only another VmwIpId can match. IPv4 and IPv6 arrays differ in length and so never match
        // each other.
        if (id == null || !(id instanceof VmwIpId)) {
            return false;
        }

        int[] ia = (int[]) ((VmwIpId) id).address;
        if (address.length != ia.length)
            return false;

        for (int i=0; i < address.length; i++)
            if (address[i] != -1 && ia[i] != -1)
                if (address[i] != ia[i])
                    return false;
        return true;
    }

    /**
     * Compare the hostid with this Internet address.
     */
    public int compareValue(Object comp_val) {
        // Wildcards get no special handling: -1 sorts below real values. A length difference
        // returns first, then the first differing entry; for example, [1,2,3,4] against [1,2,9,4]
        // gives -6.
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
        // The array length selects the format: 32 entries print as IPv6 with colons, four as
        // dotted decimal.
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
                // Each hex digit prints as one character, with a colon before every fourth. For
                // example, "1:2::3" prints as 0001:0002:0000:0000:0000:0000:0000:0003.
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
