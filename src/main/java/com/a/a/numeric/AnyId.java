package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

/**
 * Wildcard host id. It matches every id and the local machine, and its text is the bare word ANY
 * with no type prefix, so getPrefix and getValue return null.
 */
public final class AnyId extends HostId {

    public AnyId() throws LicenseException {
        this("ANY");
    }

    /**
     * Constructor for a AnyId from a String.
     *
     * @param newId the HostId as a string
     */
    private AnyId(String newId) throws LicenseException {
        // Case is ignored, so "any" also parses. Prefixed or other text is rejected, and null
        // throws NullPointerException.
        if (!newId.equalsIgnoreCase("ANY"))
            throw new LicenseException(-504, 2007);
    }

    /**
     * Create an object from a text format
     * @param value the hostid in text format
     * @return the object form
     */
    public HostId fromString(String value) throws LicenseException {
        return new AnyId(value);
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
        AnyId[] ids = new AnyId[1];
        try {
            // "ANY" always passes the constructor check, so the empty catch never leaves ids[0]
            // null.
            ids[0] = new AnyId("ANY");
        } catch(LicenseException e) {}
        return ids;
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 3;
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
        return "ANY";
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
        return -1422454830;
    }
}
