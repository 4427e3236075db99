package com.zalmerix.ecc.system;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.AESWrapEngine;
import org.bouncycastle.crypto.modes.AEADCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/*
 * Stands in for the crypto vendor's registry of algorithm objects by type and name. It hands out
 * the transforms "AES" (ECB, CBC, CFB, CTR, GCM and CCM*) and "AESKeyWrap" (RFC 3394); the block
 * cipher maths is BouncyCastle's.
 */
public final class CryptoManager
{
    private CryptoManager()
    {
    }

    public static Object getInstance(String type, String name)
    {
        if (CryptoTransform.TYPE.equals(type) && "AES".equals(name))
            return new AES();
        if (CryptoTransform.TYPE.equals(type) && "AESKeyWrap".equals(name))
            return new AESKeyWrap();
        throw new IllegalArgumentException("No " + type + " named " + name);
    }

    /**
     * AES in a mode. Slots for GCM: "AES", IV, AAD, tag length in bits, key; for CCM*: "AES",
     * nonce, AAD, key, MAC length in octets; for the other modes: mode name, block length in bits
     * (the CFB feedback size), key, IV.
     */
    private static final class AES extends CryptoTransform
    {
        private boolean padding;
        private BufferedBlockCipher block;
        private AEADCipher aead;

        public void setPadding(boolean padding)
        {
            this.padding = padding;
        }

        public void init(int mode, Object[] b, SecureRandom random)
        {
            boolean encrypt = mode == ENCRYPT;
            block = null;
            aead = null;
            if ("AES".equals(b[0]))
            {
                boolean gcm = b[3] instanceof Integer;
                aead = gcm ? (AEADCipher)GCMBlockCipher.newInstance(AESEngine.newInstance())
                           : CCMBlockCipher.newInstance(AESEngine.newInstance());
                byte[] key = (byte[])(gcm ? b[4] : b[3]);
                int macBits = gcm ? ((Integer)b[3]).intValue() : ((Integer)b[4]).intValue() * 8;
                aead.init(encrypt, new AEADParameters(new KeyParameter(key), macBits, (byte[])b[1], (byte[])b[2]));
                return;
            }
            String m = ((String)b[0]).toUpperCase();
            BlockCipher c = AESEngine.newInstance();
            if (m.equals("CBC"))
                c = CBCBlockCipher.newInstance(c);
            else if (m.equals("CFB"))
                c = CFBBlockCipher.newInstance(c, ((Integer)b[1]).intValue());
            else if (m.equals("CTR"))
                c = SICBlockCipher.newInstance(c);
            block = padding ? new PaddedBufferedBlockCipher(c) : new DefaultBufferedBlockCipher(c);
            CipherParameters key = new KeyParameter((byte[])b[2]);
            block.init(encrypt, m.equals("ECB") || b[3] == null ? key : new ParametersWithIV(key, (byte[])b[3]));
        }

        public byte[] transform(byte[] in, int off, int len, boolean last)
        {
            byte[] out = new byte[last ? getOutputSize(len)
                                       : aead != null ? aead.getUpdateOutputSize(len) : block.getUpdateOutputSize(len)];
            try
            {
                int n = aead != null ? aead.processBytes(in, off, len, out, 0) : block.processBytes(in, off, len, out, 0);
                if (last)
                    n += aead != null ? aead.doFinal(out, n) : block.doFinal(out, n);
                return Arrays.copyOf(out, n);
            }
            catch (InvalidCipherTextException ex)
            {
                throw new IllegalStateException(ex.getMessage());
            }
            catch (DataLengthException ex)
            {
                throw new IllegalArgumentException(ex.getMessage());
            }
        }

        public int getOutputSize(int len)
        {
            return aead != null ? aead.getOutputSize(len) : block.getOutputSize(len);
        }
    }

    /**
     * RFC 3394 key wrap under the key in slot 2; each call wraps or unwraps one whole key.
     */
    private static final class AESKeyWrap extends CryptoTransform
    {
        private final AESWrapEngine engine = new AESWrapEngine();
        private boolean wrap;

        public void init(int mode, Object[] b, SecureRandom random)
        {
            wrap = mode == ENCRYPT;
            engine.init(wrap, new KeyParameter((byte[])b[2]));
        }

        public byte[] transform(byte[] in, int off, int len, boolean last)
        {
            try
            {
                return wrap ? engine.wrap(in, off, len) : engine.unwrap(in, off, len);
            }
            catch (InvalidCipherTextException ex)
            {
                throw new IllegalStateException(ex.getMessage());
            }
            catch (DataLengthException ex)
            {
                throw new IllegalArgumentException(ex.getMessage());
            }
        }

        public int getOutputSize(int len)
        {
            return wrap ? len + 8 : len - 8;
        }
    }
}
