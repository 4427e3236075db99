package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

public final class DiskSerialId2 extends HostId {

    // disk serial number - unsigned long value
    private long serial;

    public DiskSerialId2() throws LicenseException {
        this("DISK_SERIAL_NUM=fffffff");
    }

    /**
     * Constructor for a DiskSerialId2 from a String.
     *
     * @param newId the HostId as a string
     */
    private DiskSerialId2(String newId) throws LicenseException {
        // A null string, an unknown prefix or an empty value leaves serial at 0, which the bound
        // check turns into error 2013. Both DISK_SERIAL_NUM= and VSN= are accepted after trimming.
        if (newId != null) {
            newId = newId.trim();
            if (newId.startsWith("DISK_SERIAL_NUM=")||newId.startsWith("VSN=")) {

                int index = newId.indexOf("=");
                String value = newId.substring(index + 1);
                if (value.length() > 0) {
                    try {
                        serial = Long.parseLong(value, 16);
                    } catch(NumberFormatException e) {
                        throw new LicenseException(-503, 2019);
                    }
                }
            }
        }

        // check the bounds
        if (serial <= 0 || serial >= 4294967296L)
            throw new LicenseException(-503, 2013);
    }

    /**
     * Create an object from a text format
     * @param value the hostid in text format
     * @return the object form
     */
    public HostId fromString(String value) throws LicenseException {
        return new DiskSerialId2(value);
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
        return 11;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "DISK_SERIAL_NUM";
    }

    /**
     * Get a classification value for the host id.
     * @return a class code value
     */
    public int getTypeCode() {
        return 2014517884;
    }

    /**
     * Get the id in string form.
     * @return the full hostid in string form
     */
    public String toString() {
        // Printed in lowercase hex without leading zeros, always under the DISK_SERIAL_NUM prefix
        // even when parsed from VSN=.
        return getPrefix() + "=" + Long.toString(serial, 16);
    }

    /**
     * Get the hostid.
     * @return the hostid in object format
     */
    public Object getValue() {
        // The int cast makes serials from 0x80000000 up negative, so 0xffffffff becomes -1.
        return new Integer((int)serial);
    }

    /**
     * comparing value with  id value
     */
    protected int compareValue(Object comp_val) {
       // The comparison is on signed ints, so 0xffffffff (as -1) sorts below 1. comp_val must be
       // an Integer.
       int val1 = ((Integer)comp_val).intValue();
       int val2 = ((Integer)this.getValue()).intValue();
       if ( val2 < val1 )
           return -1;
       else if ( val2 > val1 )
           return 1;
       else
           return 0;
    }
}
