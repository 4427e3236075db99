package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class defines the Service Provider Interface (SPI) for the Cipher
 * class for <b>AESKeyWrap</b> with <i>ECB mode</i> and <i>NoPadding</i>
 * padding mode only.
 *
 * @see Cipher
 */

public class AESKeyWrapCipherSpi extends AESCipherSpi
{

    public AESKeyWrapCipherSpi()
    {
	this(-1);
    }

    public AESKeyWrapCipherSpi(int keySize)
    {
        // Uses the "AESKeyWrap" transform; ECB and NoPadding are then fixed for this cipher.
        super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,"AESKeyWrap"), "AES", keySize);
        try
        {
            engineSetMode("ECB");
        }
        catch(NoSuchAlgorithmException ex)
        {
            // A constructor cannot pass these checked exceptions on, so they are rethrown as the
            // unchecked InvalidParameterException.
            throw new InvalidParameterException(ex.getMessage());
        }
        try
        {
            engineSetPadding("NoPadding");
        }
        catch(NoSuchPaddingException ex)
        {
            throw new InvalidParameterException(ex.getMessage());
        }

    }

    /**
     * This function will unwrap a key wrapped with the <b>AESKeyWrap</b>
     * scheme. The crypto transform is called to return the raw key,
     * which is then turned into a key of the requested algorithm and type.
     * The wrapped key must have a length that is a multiple of 8 bytes.
     *
     * @param wrappedKey the key being unwrapped
     * @param wrappedKeyAlgorithm the algorithm associated with the wrapped key
     * @param wrappedKeyType the type of the wrapped key. For example:
     * <ul>
     * <li> javax.crypto.Cipher.SECRET_KEY for a secret key,</li>
     * <li> javax.crypto.Cipher.PRIVATE_KEY for a private key, and</li>
     * <li> javax.crypto.Cipher.PUBLIC_KEY for a public key.</li>
     * </ul>
     * @exception InvalidKeyException if wrappedKey has a length that is not a multiple of 8 bytes,
     * or if wrappedKeyType is not one of the types above
     * @exception NoSuchAlgorithmException if no key can be created for wrappedKeyAlgorithm
     * @exception IllegalStateException if cipher is not in Unwrapping mode
     * @return the unwrapped key
     * @see Cipher
     */
    public Key engineUnwrap(byte[] wrappedKey,String wrappedKeyAlgorithm,
                            int wrappedKeyType)
	throws InvalidKeyException,NoSuchAlgorithmException
    {
	if(i!=Cipher.UNWRAP_MODE)
	    throw new IllegalStateException("InvalidState");
	
	
	// Only secret, private and public key types can be produced; others fail before any transform
	// work.
	switch(wrappedKeyType)
	{
	case (Cipher.SECRET_KEY) :
	case (Cipher.PRIVATE_KEY) :
	case (Cipher.PUBLIC_KEY) :
	    break;
	default:
	    throw new InvalidKeyException("Key type cannot be produced: "+wrappedKeyType);
	}
	
	c();

	byte[] keyBytes;

	// Wrapped input must be whole 8-byte blocks: 24 bytes passes, 20 fails.
	if(wrappedKey.length%8!=0)
            throw new InvalidKeyException("wrappedKey.length%8!=0");
        
	try{
	    // Initialised before use and again in finally, so a failed unwrap leaves the transform
	    // ready for the next call.
	    a.init(direction,b,null);
	    keyBytes = a.transform(wrappedKey,0,wrappedKey.length,true);
	    return a(keyBytes,wrappedKeyAlgorithm,wrappedKeyType);
	}
	catch(IllegalStateException ex){
            // Transform state errors surface as InvalidKeyException, the type unwrap declares.
            throw new InvalidKeyException(ex.getMessage());
        }
	finally{
	    a.init(direction,b,null);
	}
        
    }
    /**
     * This function will wrap a key with the <b>AESKeyWrap</b> scheme
     * by calling the crypto transform.
     *
     * @param key the key being wrapped
     * @exception IllegalBlockSizeException if the encoded key length is not a multiple of 8 bytes
     * @exception IllegalStateException if cipher is not in wrapping mode
     * @return the AES wrapped key

     */
    public byte[] engineWrap(Key key) throws IllegalBlockSizeException
    {
	if(i!=Cipher.WRAP_MODE)
	    throw new IllegalStateException("InvalidState");
	c();
	byte[] encodedKey = key.getEncoded();
	// The encoded key must also be whole 8-byte blocks; a 16-byte AES key passes.
	if(encodedKey.length%8!=0)
	    throw new IllegalBlockSizeException("key length (bytes) % 8 != 0 - cannot AES wrap");


	try{
	    a.init(CryptoTransform.ENCRYPT,b,null);
	    return a.transform(encodedKey,0,encodedKey.length,true);
	}
	finally{
	    // Restores the transform with direction, b and d even when wrapping throws.
	    a.init(direction,b,d);
	}
    }


}
