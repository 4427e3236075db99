package com.a.a.numeric;

/**
 * Host id of type DISPLAY kept as text by StringIdBase. This class only fixes the type id, the
 * prefix and a constant class code.
 */
public final class DisplayId2 extends StringIdBase {

    public DisplayId2() {
        this("DISPLAY=xxxx");
    }

    /**
     * Constructor for a DisplayId from a String
     *
     * @param newId the id string
     */
    private DisplayId2(String newId) {
        super(newId);
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 5;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "DISPLAY";
    }

    /**
     * Get a classification value for the host id.
     * @return a class code value
     */
    public int getTypeCode() {
        return -1417329716;
    }

}
