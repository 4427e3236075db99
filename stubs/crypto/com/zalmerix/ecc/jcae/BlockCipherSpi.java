package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.GCMParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.AESParameterSpec;
import javax.security.spec.CCMSTARParameterSpec;

/*
 * Stands in for the crypto vendor's CipherSpi base for block ciphers. It keeps the mode and the
 * padding, has the subclass check the key and fill the parameter slots b at init, and feeds the
 * data through the CryptoTransform, which does the maths.
 */
public abstract class BlockCipherSpi extends CipherSpi
{
    private static final String[] MODES = {"ECB", "CBC", "CFB", "CTR", "GCM", "CCMSTAR"};

    /**
     * The spec classes tried in turn when init is given AlgorithmParameters.
     */
    private static final Class[] SPECS = {AESParameterSpec.class, GCMParameterSpec.class,
                                          CCMSTARParameterSpec.class, IvParameterSpec.class};

    /**
     * a is the transform, b its parameter slots, direction the way it runs (CryptoTransform.ENCRYPT
     * or DECRYPT), d the caller's random source or null, e the mode name, i the Cipher op mode.
     */
    protected CryptoTransform a;

    protected Object[] b = new Object[5];

    protected int direction;

    protected SecureRandom d;

    protected String e = "ECB";

    protected int i;

    private final String algorithm;

    private boolean initialised;

    protected BlockCipherSpi(CryptoTransform transform, String algorithm)
    {
        a = transform;
        this.algorithm = algorithm;
        a.setPadding(true);
    }

    /**
     * Checks the key and fills the slots b for the mode in e.
     */
    protected abstract void a(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        for (int n = 0; n < MODES.length; n++)
        {
            if (MODES[n].equalsIgnoreCase(mode))
            {
                e = MODES[n];
                return;
            }
        }
        throw new NoSuchAlgorithmException(algorithm + " mode not supported: " + mode);
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        if ("NoPadding".equalsIgnoreCase(padding))
            a.setPadding(false);
        else if ("PKCS5Padding".equalsIgnoreCase(padding))
            a.setPadding(true);
        else
            throw new NoSuchPaddingException(algorithm + " padding not supported: " + padding);
    }

    protected int engineGetBlockSize()
    {
        return a.getBlockSize();
    }

    protected int engineGetOutputSize(int inputLen)
    {
        return a.getOutputSize(inputLen);
    }

    protected byte[] engineGetIV()
    {
        AlgorithmParameters params = engineGetParameters();
        try
        {
            return params == null ? null : ((IvParameterSpec)params.getParameterSpec(IvParameterSpec.class)).getIV();
        }
        catch (InvalidParameterSpecException ex)
        {
            return null;
        }
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
    {
        try
        {
            engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
        }
        catch (InvalidAlgorithmParameterException ex)
        {
            throw new InvalidKeyException(ex.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        initialised = false;
        i = opmode;
        direction = (opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE) ? CryptoTransform.ENCRYPT
                                                                                  : CryptoTransform.DECRYPT;
        d = random;
        a(key, params);
        try
        {
            a.init(direction, b, d);
        }
        catch (IllegalArgumentException ex)
        {
            throw new InvalidAlgorithmParameterException(ex.getMessage());
        }
        initialised = true;
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        AlgorithmParameterSpec spec = null;
        for (int n = 0; params != null && spec == null && n < SPECS.length; n++)
        {
            try
            {
                spec = params.getParameterSpec(SPECS[n]);
            }
            catch (InvalidParameterSpecException ex)
            {
                // not this kind; try the next
            }
        }
        if (params != null && spec == null)
            throw new InvalidAlgorithmParameterException("wrong params");
        engineInit(opmode, key, spec, random);
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
    {
        return a.transform(input, inputOffset, inputLen, false);
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException
    {
        return copy(engineUpdate(input, inputOffset, inputLen), output, outputOffset);
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException
    {
        try
        {
            return a.transform(input == null ? new byte[0] : input, inputOffset, inputLen, true);
        }
        catch (IllegalArgumentException ex)
        {
            throw new IllegalBlockSizeException(ex.getMessage());
        }
        catch (IllegalStateException ex)
        {
            throw new BadPaddingException(ex.getMessage());
        }
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        return copy(engineDoFinal(input, inputOffset, inputLen), output, outputOffset);
    }

    private static int copy(byte[] out, byte[] output, int outputOffset) throws ShortBufferException
    {
        if (output.length - outputOffset < out.length)
            throw new ShortBufferException("output buffer too short: " + out.length + " bytes needed");
        System.arraycopy(out, 0, output, outputOffset, out.length);
        return out.length;
    }

    /**
     * Checks that the last init went through, so the slots are filled.
     */
    protected void c()
    {
        if (!initialised)
            throw new IllegalStateException("Cipher not initialized");
    }

    /**
     * Builds a key of the given algorithm and type (Cipher.SECRET_KEY, PRIVATE_KEY or PUBLIC_KEY)
     * from unwrapped bytes: raw for a secret key, PKCS#8 for a private, X.509 for a public one.
     */
    protected Key a(byte[] keyBytes, String algorithm, int type)
            throws InvalidKeyException, NoSuchAlgorithmException
    {
        try
        {
            if (type == Cipher.SECRET_KEY)
                return new SecretKeySpec(keyBytes, algorithm);
            if (type == Cipher.PRIVATE_KEY)
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(keyBytes));
        }
        catch (InvalidKeySpecException ex)
        {
            throw new InvalidKeyException(ex.getMessage());
        }
    }
}
