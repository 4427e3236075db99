package com.a.a.numeric;

/**
 * Host id of type VMW_UUID. The whole string, prefix included, is handed to StringIdBase.
 */
public final class VmwUuidId extends StringIdBase {

    public VmwUuidId() {
        this("VMW_UUID=xxxx");
    }

    /**
     * Constructor for a VmwUuidId from a String.
     *
     * @param newId the HostId as a string
     */
    private VmwUuidId(String newId) {
        super(newId);
    }

    /**
     * Get the type identifier for this host id type.
     * @return the hostid type id
     */
    public int getIdCode() {
        return 124;
    }

    /**
     * Get the type name for this host id type.
     * @return the hostid string prefix
     */
    public String getPrefix() {
        return "VMW_UUID";
    }

}
