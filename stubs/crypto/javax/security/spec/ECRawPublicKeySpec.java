package javax.security.spec;

import java.security.spec.KeySpec;

/*
 * Stands in for the crypto vendor's raw public key spec: a curve point as its octet string
 * (compressed or not) on the curve of the given domain parameters.
 */
public class ECRawPublicKeySpec implements KeySpec
{
    private final byte[] key;
    private final ECParameterSpec params;

    public ECRawPublicKeySpec(byte[] key, ECParameterSpec params)
    {
        this.key = key.clone();
        this.params = params;
    }

    public byte[] getKey()
    {
        return key.clone();
    }

    public ECParameterSpec getParams()
    {
        return params;
    }
}
