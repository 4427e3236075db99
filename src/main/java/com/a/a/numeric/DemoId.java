package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

/**
 * Host id that matches every id and the local machine. Its text is the bare word DEMO, so
 * getPrefix and getValue return null.
 */
public final class DemoId extends HostId {

    public DemoId() throws LicenseException {
        this("DEMO");
    }

    /**
     * Constructor for a DemoId from a String.
     *
     * @param newId the HostId as a string
     */
    private DemoId(String newId) throws LicenseException {
        // Case is ignored, so "demo" parses too. Anything else gives the same error 2007 that
        // AnyId uses, and null throws NullPointerException.
        if (!newId.equalsIgnoreCase("DEMO"))
            throw new LicenseException(-504, 2007);
    }

    /**
     * Create an object from a text format
     * @param value the hostid in text format
     * @return the object form
     */
    public HostId fromString(String value) throws LicenseException {
        return new DemoId(value);
    }

    /**
     * Does this id match local computer information?
     */
    public boolean matchesLocal() {
        return true;
    }

    /**
     * Get the local system identifiers.
     */
    public HostId[] getLocalIds() {
        DemoId[] ids = new DemoId[1];
        try {
            // "DEMO" always passes the constructor check, so ids[0] is never left null.
            ids[0] = new DemoId("DEMO");
        } catch(LicenseException e) {}
        return ids;
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 13;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return null;
    }

    /**
     * Get the hostid (itself!)
     * @return the hostid in object format
     */
    public Object getValue() {
        return null;
    }

    /**
     * Get the id in string form.
     * @return the full hostid in string form
     */
    public String toString() {
        return "DEMO";
    }

    /**
     * Is the hostid the same as this hostid?
     */
    public boolean matches(HostId id) {
        return true;
    }

    /**
     * Get a classification value for the host id.
     * @return a class code value
     */
    public int getTypeCode() {
        return 19018842;
    }

    /**
     * Compare the value.
     * @return 0: a match
     */
    protected int compareValue(Object comp_val) {
        // Every pair of demo ids compares equal.
        return 0;
    }
}
