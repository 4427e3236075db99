package javax.security.spec;

import com.zalmerix.ecc.jcae.AESParamsSpi;

import java.security.spec.AlgorithmParameterSpec;

/*
 * Stands in for the crypto vendor's AES parameters: an IV and a block length in bits (128 unless
 * given; for CFB the feedback size, for CTR the counter size), with the encoding style that
 * AESParamsSpi uses: EMPTY (nothing), IV_ONLY (the IV) or COMPLETE (block length and IV).
 */
public class AESParameterSpec implements AlgorithmParameterSpec
{
    private final byte[] iv;
    private final int blockLen;
    private final int encodingStyle;

    public AESParameterSpec()
    {
        this(null, 128, AESParamsSpi.EMPTY);
    }

    public AESParameterSpec(byte[] iv)
    {
        this(iv, 128, AESParamsSpi.IV_ONLY);
    }

    public AESParameterSpec(int blockLen, byte[] iv)
    {
        this(iv, blockLen, AESParamsSpi.COMPLETE);
    }

    private AESParameterSpec(byte[] iv, int blockLen, int encodingStyle)
    {
        this.iv = iv == null ? null : iv.clone();
        this.blockLen = blockLen;
        this.encodingStyle = encodingStyle;
    }

    public byte[] getIV()
    {
        return iv == null ? null : iv.clone();
    }

    public int getblockLen()
    {
        return blockLen;
    }

    public int getEncodingStyle()
    {
        return encodingStyle;
    }
}
