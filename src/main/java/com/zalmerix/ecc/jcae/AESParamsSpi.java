package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.a.d.q;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.c;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.security.spec.AESParameterSpec;

/**
 *
 * This class is the implementation for the SPI for <b>AES
 * ( Advanced Encryption Standard ) </b> parameter class with
 * initialization vector (IV) capability or with literal parameter
 * encoding.
 *
 * @see AlgorithmParameters
 */

public class AESParamsSpi extends AlgorithmParametersSpi implements Zeroizeable
{

    /**
     * A flag which specifies where only the IV is used
     * for encoding purposes.
     */
    public static final int IV_ONLY = 0x00;

    /**
     * A flag which specifies where no information is used
     * for encoding purposes.
     */
    public static final int EMPTY = 0x01;


    /**
     * A flag which specifies where the block length and the IV
     * are complete used for encoding purposes.
     */
    public static final int COMPLETE = 0x02;


    /**
     * iv holds the IV, blockLen the block length in bits, encodingStyle the encoding style,
     * zeroized whether zeroize has run.
     */
    private byte iv[];

    private int blockLen;

    /**
     * Starts as IV_ONLY, so an instance never initialised encodes and reports only iv.
     */
    private int encodingStyle = IV_ONLY;
    private boolean zeroized = false;


    /**
     * Empty constructor
     *
     */
    public AESParamsSpi() { }


    /**
     * Constructor for creating an AESParamsSpi instance
     * using given block length and IV
     *
     * @param block the block length.
     * @param iv the IV, which is copied.
     */
    public AESParamsSpi(int block, byte[] iv)
    {
	// encodingStyle stays IV_ONLY, so blockLen shows in toString but not in the encoding or the
	// returned spec.
	this.iv = c.a(iv);
	blockLen = block;
    }

    /**
     * Initializes this parameter object using the parameters
     * specified in <code>paramSpec</code>.
     *
     * @param paramSpec the parameter specification.
     * @exception InvalidParameterSpecException if the given parameter
     * specification is not supported or has an unknown encoding style.
     * @see AESParameterSpec
     */
    protected void engineInit(AlgorithmParameterSpec paramSpec)
        throws InvalidParameterSpecException
    {
        if (paramSpec instanceof AESParameterSpec)
        {
            AESParameterSpec aesParamSpec =
		(AESParameterSpec)paramSpec;
	    // The style decides which fields are taken; EMPTY leaves iv and blockLen as they were.
	    encodingStyle = aesParamSpec.getEncodingStyle();
	    switch(encodingStyle)
	    {
	    case IV_ONLY:
		iv = aesParamSpec.getIV();
		break;
	    case EMPTY:
		break;
	    case COMPLETE :
		iv = aesParamSpec.getIV();
		blockLen = aesParamSpec.getblockLen();
		break;	    
	    default :
		throw new InvalidParameterSpecException("Unknown encoding style : "+encodingStyle);
	    }
        }
	else if(paramSpec instanceof IvParameterSpec)
	{
	    // An IvParameterSpec switches the style back to IV_ONLY and leaves blockLen unchanged.
	    iv = ((IvParameterSpec)paramSpec).getIV();
	    encodingStyle = IV_ONLY;
	}
        else
            throw new InvalidParameterSpecException
                ("Invalid parameter spec");
    }


    /**
     * Imports the specified parameters and decodes them
     * from their ASN.1 encoding.
     *
     * @param params the encoded parameters.
     * @exception IOException on decoding errors.
     */
    protected void engineInit(byte[] params) throws IOException
    {
        try
        {
            AESParameter aparams = new AESParameter();
            aparams.decode(params);
	    encodingStyle = aparams.getEncodingStyle();
	    switch(encodingStyle)
	    {
	    case IV_ONLY :
		iv = aparams.getIV();
		break;
	    case EMPTY :
		break;
	    case COMPLETE :
		iv = aparams.getIV();
		blockLen = aparams.getNumBits();
		break;
	    default :
		throw new IOException("Decoded parameter contains unknown encoding style : "+encodingStyle);
	    }
        }
        catch (q ex)
        {
            // ASN.1 errors are rethrown as IOException, the only checked type this method may
            // throw.
            throw new IOException
		("ASN1ParsingException : " + ex.getMessage());
        }
    }


    /**
     * Imports the parameters from <code>params</code> and
     * decodes them from their ASN.1 encoding;
     * <code>decodingMethod</code> is ignored.
     *
     * @param params the encoded parameters.
     * @param decodingMethod the name of the decodingMethod to use.
     * @exception IOException on decoding errors.
     */
    protected void engineInit(byte[] params, String decodingMethod)
        throws IOException
    {
        engineInit(params);
    }


    /**
     * Returns a (transparent) specification for the AES parameters.
     *
     * @param paramSpec the specification class in which the parameters
     * should be returned.
     * @exception InvalidParameterSpecException if the requested
     * parameter specification is inappropriate for the AES
     * parameters.
     * @see AESParameterSpec
     */
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
        throws InvalidParameterSpecException
    {
        if (paramSpec != null &&
            AESParameterSpec.class.isAssignableFrom(paramSpec) )
        {
	    // EMPTY and any other style give an empty spec.
	    switch(encodingStyle)
	    {
	    case IV_ONLY :
		return new AESParameterSpec(iv);
	    case COMPLETE :
		return new AESParameterSpec(blockLen,iv);
	    default :
		return new AESParameterSpec();
	    }
	}
	else if(paramSpec != null &&
	    IvParameterSpec.class.isAssignableFrom(paramSpec) )
	{
	    // Under EMPTY style iv may be null, which IvParameterSpec would reject unchecked.
	    if (iv == null) throw new InvalidParameterSpecException("No IV");
	    return  new IvParameterSpec(iv);
        }
	else throw new InvalidParameterSpecException("Invalid parameter spec class");    
    }

    /**
     * Returns the parameters in an ASN.1 encoding.
     *
     * @return the ASN.1 DER encoded parameters.
     * @exception IOException on encoding errors.
     */
    protected byte[] engineGetEncoded()
        throws IOException
    {
	AESParameter aparams;
	// The encoding mirrors the style, so only COMPLETE carries blockLen.
	if(encodingStyle==COMPLETE)
	    aparams = new AESParameter(iv,blockLen);
	else if(encodingStyle==IV_ONLY)
	    aparams = new AESParameter(iv);
	else aparams = new AESParameter();

	return aparams.encode();
    }


    /**
     * Returns the parameters in their ASN.1 encoding;
     * <code>encodingMethod</code> is ignored.
     *
     * @param encodingMethod the name of the encoding scheme.
     * @return the ASN.1 DER encoded parameters.
     * @exception IOException on encoding errors.
     */
    protected byte[] engineGetEncoded(String encodingMethod)
        throws IOException
    {
	return engineGetEncoded();
    }


    /**
     * Returns a formatted string describing the parameters.
     *
     * @return a formatted string describing the parameters.
     */
    protected String engineToString()
    {
        return "iv: " + Conversion.OS2Hex(iv,2) + "\nblockLen: " + blockLen;
    }


    /**
     * Override of toString() to return a formatted string describing the parameters.
     *
     * @return a formatted string describing the parameters.
     */
    public String toString()
    {
	return engineToString();
    }

    /**
     * @see com.zalmerix.ecc.fips.Zeroizeable#isZeroized()
     */
    public boolean isZeroized()
    {
	return zeroized;
    }

    /**
     * @see com.zalmerix.ecc.fips.Zeroizeable#testZeroizationState()
     */
    public boolean testZeroizationState()
    {
	return zeroized;
    }

    /**
     * @see com.zalmerix.ecc.fips.Zeroizeable#canReuse()
     */
    public boolean canReuse()
    {
	// An instance is never reused after zeroize.
	return false;
    }

    /**
     * @see com.zalmerix.ecc.fips.Zeroizeable#zeroize()
     */
    public void zeroize() throws FIPSException
    {
	// Clears the IV bytes in place, resets blockLen and forces EMPTY so later encodings hold no IV.
	if (iv != null)
	    Arrays.fill(iv,(byte)0);
	blockLen = 0;
	encodingStyle = EMPTY;
	zeroized = true;
    }

    /**
     * Instances dropped without zeroize are cleared when collected; the isZeroized check avoids a
     * second pass.
     */
    protected void finalize() throws Throwable
    {
      super.finalize();
      if (!isZeroized())
      {
        zeroize();
      }
    }


}
