package com.a.a.numeric;

/**
 * Host id of type AMZN_IID built on StringIdBase. The no-argument form passes a placeholder, and
 * getTypeCode returns a fixed constant for this type.
 */
public final class AmznInstanceId extends StringIdBase {

    public AmznInstanceId() {
        this("AMZN_IID=i-xxxx");
    }

    /**
     * Constructor for a AmznInstanceId from a String.
     *
     * @param newId the HostId as a string
     */
    private AmznInstanceId(String newId) {
        super(newId);
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 503;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "AMZN_IID";
    }

    /**
     * Get a classification value for the host id.
     * @return a class code value
     */
    public int getTypeCode() {
        return -1430585220;
    }

}
