package com.zalmerix.ecc.spec;

import java.security.spec.AlgorithmParameterSpec;

/*
 * Stands in for the crypto vendor's GCM parameters: IV, additional authenticated data (may be
 * null) and tag length in bits.
 */
public class GCMParameterSpec implements AlgorithmParameterSpec
{
    private final byte[] iv;
    private final byte[] aad;
    private final int tagLength;

    public GCMParameterSpec(byte[] iv, byte[] aad, int tagLength)
    {
        this.iv = iv.clone();
        this.aad = aad == null ? null : aad.clone();
        this.tagLength = tagLength;
    }

    public byte[] getIV()
    {
        return iv.clone();
    }

    public byte[] getAAD()
    {
        return aad == null ? null : aad.clone();
    }

    public int getTagLength()
    {
        return tagLength;
    }
}
