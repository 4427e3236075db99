package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/*
 * Stands in for the crypto vendor's CCM* parameters: nonce, associated data (may be null) and
 * MAC length in octets.
 */
public class CCMSTARParameterSpec implements AlgorithmParameterSpec
{
    private final byte[] nonce;
    private final byte[] associatedData;
    private final int macLength;

    public CCMSTARParameterSpec(byte[] nonce, byte[] associatedData, int macLength)
    {
        this.nonce = nonce.clone();
        this.associatedData = associatedData == null ? null : associatedData.clone();
        this.macLength = macLength;
    }

    public byte[] getNonce()
    {
        return nonce.clone();
    }

    public byte[] getAssociatedData()
    {
        return associatedData == null ? null : associatedData.clone();
    }

    public int getMacLength()
    {
        return macLength;
    }
}
