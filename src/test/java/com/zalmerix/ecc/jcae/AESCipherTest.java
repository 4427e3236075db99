/*
 * Tests the Zalmerix provider's AES ciphers against fixed expectations and against SunJCE. The
 * provider is registered once before the tests, and every Zalmerix cipher is then requested by
 * provider name through zalmerix(). The round-trip test feeds each mode's encryptor parameters to
 * a fresh decryptor, and for every mode except CCMSTAR it also compares the ciphertext with
 * SunJCE's. The remaining tests pin exact exception types and messages for bad keys, IVs and
 * modes, the AESParameterSpec values reported by getParameters, and the refusal of altered or
 * misaligned input.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.ecc.spec.GCMParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.AESParameterSpec;
import javax.security.spec.CCMSTARParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * AES through Cipher.getInstance(..., "Zalmerix"): modes, key checks, IV rules, parameters.
 */
class AESCipherTest
{
    /**
     * The text is 45 bytes, which is 2 × 16 + 13, so it is not block-aligned: the padded modes
     * produce 48 bytes of ciphertext, and CBC/NoPadding must refuse it.
     */
    static final byte[] DATA = "forty-five bytes of plain text, not aligned!!".getBytes();
    /**
     * The IV is one full 16-byte AES block; the GCM, CCMSTAR and CTR cases use its first 12, 13
     * and 8 bytes.
     */
    static final byte[] IV = "0123456789abcdef".getBytes();

    @BeforeAll
    static void install()
    {
        // addProvider returns -1 instead of failing when the provider is already installed, so
        // running this alongside the other test classes that also install it is harmless; because
        // ciphers are requested by provider name, the provider's position in the list does not
        // matter.
        Security.addProvider(new Zalmerix());
    }

    static SecretKeySpec key(int bytes)
    {
        // The source string is 32 bytes, so 16, 24 and 32 give AES-128, -192 and -256 keys, and 20
        // gives the 160-bit key that keyChecks expects to be refused.
        return new SecretKeySpec(Arrays.copyOf("k3y-material-for-aes-tests-32byt".getBytes(), bytes), "AES");
    }

    static Cipher zalmerix(String transformation) throws Exception
    {
        return Cipher.getInstance(transformation, "Zalmerix");
    }

    /** Every mode and key size decrypts back; ECB, CBC, CTR and GCM match the JDK's ciphertext. */
    @ParameterizedTest
    @ValueSource(strings = {"ECB/PKCS5Padding", "CBC/PKCS5Padding", "CFB/NoPadding", "CTR/NoPadding",
                            "GCM/NoPadding", "CCMSTAR/NoPadding"})
    void encryptsAndDecryptsBack(String modePadding) throws Exception
    {
        String mode = modePadding.substring(0, modePadding.indexOf('/'));
        // ECB takes no parameters. GCM takes a 12-byte nonce, AAD and a 128-bit tag. CCMSTAR takes
        // a 13-byte nonce, AAD and an 8-byte MAC, which becomes 64 tag bits. CBC, CFB and CTR take
        // the whole 16-byte IV.
        AlgorithmParameterSpec spec = mode.equals("ECB") ? null
            : mode.equals("GCM") ? new GCMParameterSpec(Arrays.copyOf(IV, 12), "aad".getBytes(), 128)
            : mode.equals("CCMSTAR") ? new CCMSTARParameterSpec(Arrays.copyOf(IV, 13), "aad".getBytes(), 8)
            : new IvParameterSpec(IV);
        for (int size : new int[] {16, 24, 32})
        {
            Cipher enc = zalmerix("AES/" + modePadding);
            enc.init(Cipher.ENCRYPT_MODE, key(size), spec);
            // Splitting the input at byte 20 checks that state carries over from update to
            // doFinal; update may return null when it has no output yet, which is why head is
            // tested for null below.
            byte[] head = enc.update(DATA, 0, 20);
            byte[] tail = enc.doFinal(DATA, 20, DATA.length - 20);
            // Joins head and tail into one ciphertext: ct is sized for both parts, and tail is
            // copied to its end.
            byte[] ct = Arrays.copyOf(head == null ? new byte[0] : head, (head == null ? 0 : head.length) + tail.length);
            System.arraycopy(tail, 0, ct, ct.length - tail.length, tail.length);

            Cipher dec = zalmerix("AES/" + modePadding);
            // The decryptor gets its IV, nonce and tag length only through the encryptor's
            // AlgorithmParameters, so this also checks that those parameters round-trip. For ECB
            // getParameters is null, which init accepts.
            dec.init(Cipher.DECRYPT_MODE, key(size), enc.getParameters());
            assertArrayEquals(DATA, dec.doFinal(ct), mode + " " + size);

            // CCM* is only checked by round trip; no SunJCE ciphertext is compared for it.
            if (mode.equals("CCMSTAR"))
                continue;
            Cipher jdk = Cipher.getInstance("AES/" + modePadding, "SunJCE");
            if (mode.equals("GCM"))
            {
                // SunJCE's GCMParameterSpec takes the tag length first and carries no AAD, so the
                // same AAD is supplied through updateAAD before any data, as that cipher requires.
                jdk.init(Cipher.ENCRYPT_MODE, key(size), new javax.crypto.spec.GCMParameterSpec(128, Arrays.copyOf(IV, 12)));
                jdk.updateAAD("aad".getBytes());
            }
            else
                jdk.init(Cipher.ENCRYPT_MODE, key(size), spec);
            // The GCM output includes the 16-byte tag after the 45 data bytes, so matching here
            // also checks the tag. The CFB case is compared as well, against SunJCE's full-block
            // CFB.
            assertArrayEquals(jdk.doFinal(DATA), ct, mode + " " + size);
        }
    }

    @Test
    void cfbFeedbackSizeComesFromTheSpec() throws Exception
    {
        Cipher cfb8 = zalmerix("AES/CFB/NoPadding");
        // The first AESParameterSpec argument is the feedback size in bits, so 8 makes this a
        // one-byte-per-step CFB, matched against SunJCE's CFB8.
        cfb8.init(Cipher.ENCRYPT_MODE, key(16), new AESParameterSpec(8, IV));
        Cipher jdk = Cipher.getInstance("AES/CFB8/NoPadding", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, key(16), new IvParameterSpec(IV));
        assertArrayEquals(jdk.doFinal(DATA), cfb8.doFinal(DATA));
    }

    @Test
    void keyChecks() throws Exception
    {
        Cipher c = zalmerix("AES/ECB/NoPadding");
        // A 20-byte key is 160 bits. The same cipher object c is reused across these checks
        // because each failed init leaves it unusable without touching the following ones.
        assertEquals("key size must be 128,192 or 256",
                     assertThrows(InvalidKeyException.class, () -> c.init(Cipher.ENCRYPT_MODE, key(20))).getMessage());
        assertEquals("Key must be AES", assertThrows(InvalidKeyException.class,
                     () -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "DES"))).getMessage());
        // The key's algorithm name fixes its size: a 24-byte key named AES-128 is refused even
        // though 192 bits is a valid AES size.
        assertEquals("128 bit key required", assertThrows(InvalidKeyException.class,
                     () -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[24], "AES-128"))).getMessage());
        // Built directly rather than through Cipher, an SPI fixed to 192 bits refuses a 256-bit
        // key and reports 192 for a 24-byte one.
        AESCipherSpi only192 = new AESCipherSpi(192);
        assertEquals("key size must be 192", assertThrows(InvalidKeyException.class,
                     () -> only192.engineGetKeySize(key(32))).getMessage());
        assertEquals(192, only192.engineGetKeySize(key(24)));
    }

    @Test
    void modeAndIvRules() throws Exception
    {
        Cipher ecb = zalmerix("AES/ECB/NoPadding");
        assertEquals("ECB mode cannot use IV", assertThrows(InvalidAlgorithmParameterException.class,
                     () -> ecb.init(Cipher.ENCRYPT_MODE, key(16), new IvParameterSpec(IV))).getMessage());
        // ECB also refuses an AESParameterSpec that carries an IV, yet accepts the empty spec on
        // the next line, after which it reports no parameters.
        assertThrows(InvalidAlgorithmParameterException.class,
                     () -> ecb.init(Cipher.ENCRYPT_MODE, key(16), new AESParameterSpec(IV)));
        ecb.init(Cipher.ENCRYPT_MODE, key(16), new AESParameterSpec());
        assertNull(ecb.getParameters());

        // Encryption without an IV draws one; decryption without one is refused.
        Cipher cbc = zalmerix("AES/CBC/PKCS5Padding");
        cbc.init(Cipher.ENCRYPT_MODE, key(16));
        assertEquals(16, cbc.getIV().length);
        // Decryption without parameters fails with InvalidKeyException, not
        // InvalidAlgorithmParameterException, because the two-argument init cannot report a
        // parameter problem.
        assertThrows(InvalidKeyException.class, () -> cbc.init(Cipher.DECRYPT_MODE, key(16)));
        // GCM demands a GCMParameterSpec and refuses a plain IvParameterSpec, while CCMSTAR
        // refuses to start without a nonce even for encryption.
        assertThrows(InvalidAlgorithmParameterException.class,
                     () -> zalmerix("AES/GCM/NoPadding").init(Cipher.ENCRYPT_MODE, key(16), new IvParameterSpec(IV)));
        assertThrows(InvalidKeyException.class,
                     () -> zalmerix("AES/CCMSTAR/NoPadding").init(Cipher.ENCRYPT_MODE, key(16)));
        assertThrows(NoSuchAlgorithmException.class, () -> zalmerix("AES/OFB/NoPadding"));
    }

    @Test
    void parametersReportIvAndBlockLength() throws Exception
    {
        Cipher cbc = zalmerix("AES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, key(16), new IvParameterSpec(IV));
        AESParameterSpec spec = cbc.getParameters().getParameterSpec(AESParameterSpec.class);
        assertArrayEquals(IV, spec.getIV());
        // A plain IvParameterSpec is reported back in the IV-only encoding style.
        assertEquals(AESParamsSpi.IV_ONLY, spec.getEncodingStyle());

        // A CTR IV of 8 bytes gives a 64-bit block length.
        Cipher ctr = zalmerix("AES/CTR/NoPadding");
        ctr.init(Cipher.ENCRYPT_MODE, key(16), new IvParameterSpec(Arrays.copyOf(IV, 8)));
        spec = ctr.getParameters().getParameterSpec(AESParameterSpec.class);
        // The block length is eight times the IV length in bytes: an 8-byte IV gives 64.
        assertEquals(64, spec.getblockLen());
        assertArrayEquals(Arrays.copyOf(IV, 8), spec.getIV());

        Cipher cfb = zalmerix("AES/CFB/NoPadding");
        cfb.init(Cipher.ENCRYPT_MODE, key(16), new AESParameterSpec(8, IV));
        // For CFB, the feedback size given in the spec is what comes back as blockLen.
        assertEquals(8, cfb.getParameters().getParameterSpec(AESParameterSpec.class).getblockLen());

        Cipher gcm = zalmerix("AES/GCM/NoPadding");
        // A null AAD is accepted, and the 96-bit tag is reported back unchanged.
        gcm.init(Cipher.ENCRYPT_MODE, key(16), new GCMParameterSpec(Arrays.copyOf(IV, 12), null, 96));
        AlgorithmParameters params = gcm.getParameters();
        assertEquals(96, params.getParameterSpec(GCMParameterSpec.class).getTagLength());
        assertArrayEquals(Arrays.copyOf(IV, 12), gcm.getIV());
    }

    @Test
    void tamperedInputIsRefused() throws Exception
    {
        Cipher gcm = zalmerix("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(Arrays.copyOf(IV, 12), null, 128);
        gcm.init(Cipher.ENCRYPT_MODE, key(16), spec);
        byte[] ct = gcm.doFinal(DATA);
        // Flipping one bit of the first ciphertext byte must make tag verification fail. The
        // expected type is BadPaddingException because AEADBadTagException extends it, and
        // assertThrows accepts subclasses.
        ct[0] ^= 1;
        gcm.init(Cipher.DECRYPT_MODE, key(16), spec);
        assertThrows(BadPaddingException.class, () -> gcm.doFinal(ct));

        Cipher cbc = zalmerix("AES/CBC/PKCS5Padding");
        cbc.init(Cipher.DECRYPT_MODE, key(16), new IvParameterSpec(IV));
        // 32 zero bytes are block-aligned, so the expected failure is the padding check on the
        // decrypted last block rather than a length error.
        assertThrows(BadPaddingException.class, () -> cbc.doFinal(new byte[32]));
        Cipher noPad = zalmerix("AES/CBC/NoPadding");
        noPad.init(Cipher.ENCRYPT_MODE, key(16), new IvParameterSpec(IV));
        // Without padding, 45 bytes are not a whole number of 16-byte blocks.
        assertThrows(javax.crypto.IllegalBlockSizeException.class, () -> noPad.doFinal(DATA));
    }
}
