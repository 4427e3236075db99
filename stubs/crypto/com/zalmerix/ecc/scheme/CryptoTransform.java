package com.zalmerix.ecc.scheme;

import java.security.SecureRandom;

/*
 * Stands in for the crypto vendor's data transform: a cipher set up from an array of parameter
 * slots, then fed data in pieces, the last piece finishing the message.
 */
public abstract class CryptoTransform
{
    /** The type name under which CryptoManager hands out transforms. */
    public static final String TYPE = "CryptoTransform";

    /** Directions for init: encrypt (or wrap) and decrypt (or unwrap). */
    public static final int ENCRYPT = 3;
    public static final int DECRYPT = 4;

    /**
     * Sets the transform up for a direction with the parameters in the slots; random may be null.
     */
    public abstract void init(int mode, Object[] params, SecureRandom random);

    /**
     * Transforms len bytes of in from off; when last is set the message is finished and the
     * transform is ready for the next one. A failed integrity or padding check throws
     * IllegalStateException, input of a wrong length IllegalArgumentException.
     */
    public abstract byte[] transform(byte[] in, int off, int len, boolean last);

    /** Turns PKCS#5 padding on or off, for transforms that pad. */
    public void setPadding(boolean padding)
    {
    }

    public int getBlockSize()
    {
        return 16;
    }

    /** The largest output the next call can give for len more bytes. */
    public abstract int getOutputSize(int len);
}
