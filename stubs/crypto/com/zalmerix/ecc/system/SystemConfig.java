package com.zalmerix.ecc.system;

/*
 * Stands in for the crypto vendor's global configuration. It holds the settings that the ECDSA
 * key factory and signature of the Zalmerix provider read: the curve for keys that name none
 * (implicit CA), the conformance, the point compression of encoded keys and the signature format.
 */
public final class SystemConfig
{
    /** Conformance to the SEC (Standards for Efficient Cryptography) rules. */
    public static final int SB = 16;

    /** Points are encoded in compressed form. */
    public static final int COMPRESSED = 2;

    /** Signatures are the raw octets of r and s, each as long as the group order. */
    public static final int RAW = 10;

    private static final SystemConfig config = new SystemConfig();

    private String curve;
    private int conformance = SB;
    private int ptCompression = COMPRESSED;
    private int format = RAW;

    private SystemConfig()
    {
    }

    public static SystemConfig getConfig()
    {
        return config;
    }

    public synchronized void setCurve(String curve)
    {
        this.curve = curve;
    }

    public synchronized String getCurve()
    {
        return curve;
    }

    public synchronized void setConformance(int conformance)
    {
        this.conformance = conformance;
    }

    public synchronized int getConformance()
    {
        return conformance;
    }

    public synchronized void setPtCompression(int ptCompression)
    {
        this.ptCompression = ptCompression;
    }

    public synchronized int getPtCompression()
    {
        return ptCompression;
    }

    public synchronized void setFormat(int format)
    {
        this.format = format;
    }

    public synchronized int getFormat()
    {
        return format;
    }
}
