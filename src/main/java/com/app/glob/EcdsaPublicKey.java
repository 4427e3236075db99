/*
 * Builds a PublicKey whose raw bytes are parsed from hex and unmasked in place by a cycling mask
 * string; getEncoded returns that same array.
 */
package com.app.glob;

import java.math.BigInteger;
import java.security.PublicKey;

public final class EcdsaPublicKey implements PublicKey
{
	private byte[] keyBytes;
	
	public EcdsaPublicKey(String maskKey, String hexKey)
	{
		// toByteArray may prepend a zero sign byte, and the mask is applied to that byte too.
		keyBytes = new BigInteger(hexKey, 16).toByteArray();
		applyKeyMask(keyBytes, maskKey);
	}
	
	// Unmasks the key bytes in place, cycling through the bytes of the mask string.
	private static final void applyKeyMask(byte[] output, String keyString)
	{
		byte[] keyData = keyString.getBytes();
		
		int d = 0;
		
		for(int i = 0;i < output.length;i++)
		{
			// Even indexes subtract, odd multiples of 3 XOR, and other odd indexes add, so index 3
			// XORs and index 5 adds.
			if((i % 2) == 0) output[i] -= keyData[d];
			else if ((i % 3) == 0) output[i] ^= keyData[d];
			else output[i] += keyData[d];
			
			if(++d >= keyData.length) d = 0;
		}
	}
	
	public final String getAlgorithm()
	{
		return "ECDSA";
	}
	
	public final byte[] getEncoded()
	{
		return keyBytes;
	}
	
	public final String getFormat()
	{
		return "RAW";
	}
}
