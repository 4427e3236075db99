package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.GCMParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.spec.AESParameterSpec;
import javax.security.spec.CCMSTARParameterSpec;

/**
 * This class defines the Service Provider Interface (SPI) for the Cipher class for <b>AES</b>, including the <i>CCMSTAR</i> and <i>GCM</i> modes.
 */

public class AESCipherSpi extends BlockCipherSpi
{
    /**
     * -1 accepts any of 128, 192 or 256 bits; any other value demands exactly that size.
     */
    protected int h = -1;


    public AESCipherSpi()
    {
        this((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,"AES"),"AES",-1);
    }

    public AESCipherSpi(int keySize)
    {
        this((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,"AES"),"AES",keySize);
    }

    public AESCipherSpi(CryptoTransform transform,String algorithm,int reqKeySize)
    {
        super(transform,algorithm);
        h=reqKeySize;
    }

    /**
     * This function is to check if the given key is as expected, and return its size.
     *
     * @param key an instance of SecretKey
     * @return the key size
     * @throws InvalidKeyException if some problem occurs with the key (e.g.
     *                             the length of the key)
     */
    protected final int engineGetKeySize(Key key)
            throws InvalidKeyException
    {
        if(key instanceof SecretKey)
        {
            a(key);
            // The size is in bits, e.g. a 16-byte key gives 128.
            return key.getEncoded().length *8;
        }

        throw new InvalidKeyException("Invalid AES key.");
    }

    protected final void a(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if(!(key instanceof SecretKey)||key==null)
            throw new InvalidKeyException("wrong key");

        // Algorithm and size are checked before the raw key is stored in b.
        a(key);
        byte[] rawkey = key.getEncoded();

        // The slot layout of b depends on the mode and must match engineGetParameters: CCMSTAR
        // puts nonce, associated data, key, MAC length at 1 to 4; GCM puts IV, AAD, tag length,
        // key; other modes put mode, block length in bits, key and IV at 0 to 3. These two mode
        // tests are case-sensitive.
        if(e.equals("CCMSTAR")){
            if(params == null)
                throw new InvalidAlgorithmParameterException("wrong params");
            else if(!(params instanceof CCMSTARParameterSpec)){
                throw new InvalidAlgorithmParameterException("wrong params");
            }
            else{
                CCMSTARParameterSpec aParams = ((CCMSTARParameterSpec)params);

                b[0] = "AES";
                b[1] = aParams.getNonce();
                b[2] = aParams.getAssociatedData();
                b[3] = rawkey;


                b[4] = aParams.getMacLength();
               }
        }
        else if(e.equals("GCM")) {
            if(params == null || (!(params instanceof GCMParameterSpec) ) ) {
                throw new InvalidAlgorithmParameterException("wrong params");
            }
            else{
                GCMParameterSpec aParams = ((GCMParameterSpec)params);
                b[0] = "AES";
                b[1] =aParams.getIV();
                b[2] =aParams.getAAD();
                b[3]=aParams.getTagLength();
                b[4] = rawkey;
            }
        }
        else{

            b[0]= e;
            // Block length defaults to 128 bits unless an AESParameterSpec or a CTR IV replaces
            // it.
            b[1]= new Integer(128);
            b[2]= rawkey;


        if(params == null){
            // No parameters given: ECB uses no IV, other modes get a random IV
            if(!e.equals("ECB") ){
                // When direction is DECRYPT, a missing IV is an error instead of being generated.
                if((direction == CryptoTransform.DECRYPT)){
                    throw new InvalidAlgorithmParameterException("wrong params");
                }else{
                    // A generated IV is one block long; d supplies the bytes when set, otherwise
                    // RNGSpi.a().
                    byte[] tiv = new byte[engineGetBlockSize()];
                    if(d==null){
                        (RNGSpi.a()).nextBytes(tiv);
                    }else{
                        d.nextBytes(tiv);
                    }
                    b[3]= tiv;
                }
            }
        }
        else if(params  instanceof AESParameterSpec){
            // The spec's block length replaces the default even for ECB, which must carry no IV.
            b[1]= ((AESParameterSpec)params).getblockLen();
            if(!e.equalsIgnoreCase("ECB") )
                b[3] = ((AESParameterSpec)params).getIV();
            else
                if(((AESParameterSpec)params).getIV()!=null)
                    throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");
        }
        else if(params instanceof IvParameterSpec)
        {

            if(e.equalsIgnoreCase("ECB"))
                throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");

            if(e.equalsIgnoreCase("CTR")){
                byte[] iv = ((IvParameterSpec)params).getIV();
                // For CTR the block length follows the IV: a 16-byte IV gives 128.
                b[1]= new Integer(iv.length<<3);
                b[3] = iv ;
            }else
            b[3] = ((IvParameterSpec)params).getIV();
        }
        else{
            throw new InvalidAlgorithmParameterException("wrong params");
           }
        }
    }


    /**
     * This function is to return the parameters used.
     *
     * @return parameters used
     */

    protected final AlgorithmParameters engineGetParameters()
    {
        AlgorithmParameters pp;

        // Upper-casing rewrites e itself, so later mode tests see the upper-case name.
        e=e.toUpperCase();
        try
        {
            if (e.equals("CCMSTAR")){
                pp = AlgorithmParameters.getInstance("CCMSTAR","Zalmerix");
                pp.init(new CCMSTARParameterSpec((byte[])b[1],
                                       (byte[])b[2],((Integer) b[4]).intValue() ));
                return pp;
            }
            else if(e.equals("GCM")) {
                pp = AlgorithmParameters.getInstance("GCM","Zalmerix");
                pp.init(new GCMParameterSpec(
                                       (byte[])b[1],(byte[])b[2],((Integer) b[3]).intValue() ));
                return pp;
                }
            else{
                pp = AlgorithmParameters.getInstance("AES","Zalmerix");
                // ECB has no IV, so there is nothing to report and null is returned.
                if(e.indexOf("ECB")!=-1)
                    return null;
                // Only CFB and CTR include the block length from b[1]; other modes report just the
                // IV.
                if((e.indexOf("CFB")==-1)&&(e.indexOf("CTR")==-1))
                    pp.init(new AESParameterSpec((byte[]) b[3]));
                else{
                    pp.init(new AESParameterSpec(((Integer)b[1]).intValue(),(byte[]) b[3]));
                }
                return pp;
            }
        }
        catch(Exception ex)
        {
            // Any failure, such as no "Zalmerix" provider or an unexpected slot type, yields null
            // instead of an exception.
            return null;
        }
    }

    protected void a(Key key) throws InvalidKeyException {
        String algorithm = key.getAlgorithm();
        int keySize = key.getEncoded().length * 8;
	String  msg =commonKeyVerification(algorithm, h, keySize);
        if(msg!=null)
        {
            throw new InvalidKeyException(msg);
            }

    }

    /** 
	 Lets other classes perform the common AES key verification. Returns an error msg if there is one, else null. 
	
	@param algorithm - algorithm of the key
	@param expectedKeySize - the required size in bits, or -1 for any AES size
	@param keySize - the size in bits of the key
     */

    public static String commonKeyVerification(String algorithm, int expectedKeySize, int keySize){
      	// The algorithm name must start with "AES"; "AES-128" passes, "xAES" does not.
      	if(algorithm.indexOf("AES")!=0)
            return "Key must be AES"; 

 	String msg = commonKeyVerification(expectedKeySize, keySize);
      	if(msg!=null)
            return msg;
        
        //if this is a key algo then we must use the provided keysize to specify expectations
        if(algorithm.length()>3){
            if ("AES-128".equals(algorithm))
	    { 
	        if(keySize!=128)
        	return "128 bit key required"; 
            }
            if ("AES-192".equals(algorithm))
	    { 
	        if(keySize!=192)
        	return "192 bit key required"; 
            }

            if ("AES-256".equals(algorithm))
	    { 
	        if(keySize!=256)
        	return "256 bit key required"; 
            }
            
        }
        return null;
    }

    /**
 	Perform check on key sizes. return error msg or null;
	@param expectedKeySize - the required size in bits, or -1 for any AES size
	@param keySize - the size in bits of the key
    */
    public static String commonKeyVerification(int expectedKeySize, int keySize)
    {
        // Example: expected 192 with a 256-bit key returns "key size must be 192".
        if(expectedKeySize ==-1) {
            if((keySize!=128) && (keySize!=192) && (keySize!=256))
            return "key size must be 128,192 or 256";
        }
        else{
            if(keySize!=expectedKeySize) 
            return new StringBuffer().append("key size must be ").append(expectedKeySize).toString();
        }
        return null;
    }




}
