package com.a.a.numeric;

/**
 * Host id of type COMPOSITE whose value is kept as text by StringIdBase. Only the type id, prefix
 * and class code are defined here.
 */
public final class CompositeId extends StringIdBase {

    public CompositeId() {
        this("COMPOSITE=xxxx");
    }

    /**
     * Constructor for a CompositeId from a String
     *
     * @param newId the id string
     */
    private CompositeId(String newId) {
        super(newId);
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 31;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "COMPOSITE";
    }

    /**
     * Get a classification value for the host id.
     * @return a class code value
     */
    public int getTypeCode() {
        return 596128796;
    }

}
