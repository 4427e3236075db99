package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

/**
 * Host id of type VMW_ETHER holding six MAC bytes. It never matches the local machine and reports
 * no local ids.
 */
public final class MacAddressId extends HostId {

    // MAC address as a byte array
    private byte[] macBytes;

    // the MAC address as a string of hex digits without leading 0x
    private String macText;

    public MacAddressId() throws LicenseException {
        // The no-argument form builds a placeholder instance whose fromString creates parsed ids.
        this("VMW_ETHER=000000000000");
    }

    /**
     * Constructor for a MacAddressId from a String.
     *
     * @param newId the HostId as a string
     */
    private MacAddressId(String newId) throws LicenseException {
        if (newId != null && newId.startsWith("VMW_ETHER=")) {
            // Everything after the first '=' is trimmed and must be exactly twelve characters, two
            // hex digits per byte. Any other length is error 2084.
            macText = newId.substring(newId.indexOf("=") + 1).trim();
            if (macText.length() == 12) {
                macBytes = parseMac(macText);
            } else {
                throw new LicenseException(-503, 2084);
            }
        } else {
            throw new LicenseException(-503, 2085);
        }
    }

    /**
     * Create an object from a text format
     * @param value the hostid in text format
     * @return the object form
     */
    public HostId fromString(String value) throws LicenseException {
        return new MacAddressId(value);
    }

    /**
     * Does this id match local computer information?
     */
    public boolean matchesLocal() {
        return false;
    }

    /**
     * Get the local system identifiers.
     */
    public HostId[] getLocalIds() {
        return null;
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 121;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "VMW_ETHER";
    }

    /**
     * Get the id in string form.
     * @return the full hostid in string form
     */
    public String toString() {
        return getPrefix() + "=" + macText;
    }

    public Object getValue() {
        return macBytes;
    }

    /**
     * Parses twelve hex digits into the six bytes of the mac address
     */
    private static byte[] parseMac(String s) {
        byte[] addr = new byte[6];

        for (int i = 0; i < 6; i++) {
            // Byte i comes from characters 2i and 2i+1, so "0a1b..." gives addr[0] = 0x0a and
            // addr[1] = 0x1b. A non-hex character makes parseInt throw NumberFormatException
            // rather than a LicenseException.
            addr[i] = (byte) Integer.parseInt(s.substring(i << 1, (i << 1) + 2),
                                              16);
        }
        return addr;
    }

    /**
     * Compare the hostid with this mac address.
     */
    protected int compareValue(Object comp_val) {
        byte[] bv1 = macBytes;
        byte[] bv2 = (byte[]) comp_val;
        for (int i=0; i < macBytes.length; i++) {
            // Bytes are masked to 0..255, so ordering is unsigned and 0x80 sorts after 0x7f.
            if (bv1[i] != bv2[i])
                return (bv1[i]&0xff) - (bv2[i]&0xff);
        }
        return 0;
    }
}
