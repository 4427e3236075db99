/*
 * Checks the Zalmerix AESKeyWrap cipher against a published RFC 3394 example and confirms that
 * unwrapping restores the key. It also checks which exceptions come from a short or altered
 * wrapped value, from calling wrap or unwrap in the wrong mode, and from keys whose length the
 * wrapping cannot handle. Each test gets its cipher by provider name after the provider has been
 * registered once.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Security;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AES key wrap (RFC 3394) through Cipher.getInstance("AESKeyWrap", "Zalmerix").
 */
class AESKeyWrapTest
{
    /**
     * The 128-bit KEK and the key data are the inputs of the RFC 3394 section 4.1 example.
     */
    static final SecretKeySpec KEK = new SecretKeySpec(HexFormat.of().parseHex("00CF3BA3E3CC6CC2887CA4115725F521"), "AES");
    static final byte[] KEY = HexFormat.of().parseHex("00112233445566778899AABBCCDDEEFF");

    @BeforeAll
    static void install()
    {
        Security.addProvider(new Zalmerix());
    }

    /** RFC 3394 section 4.1, a 128-bit key under a 128-bit KEK, and back. */
    @Test
    void wrapsAsRfc3394AndUnwrapsBack() throws Exception
    {
        Cipher c = Cipher.getInstance("AESKeyWrap", "Zalmerix");
        c.init(Cipher.WRAP_MODE, KEK);
        byte[] wrapped = c.wrap(new SecretKeySpec(KEY, "AES"));
        // The output is 24 bytes: the 16 key bytes plus the 8-byte integrity block that unwrapping
        // verifies.
        assertArrayEquals(HexFormat.of().parseHex("1FA68B0A8112B447AEF34BD8FB5A7B829D3E862371D2CFE5"), wrapped);

        c.init(Cipher.UNWRAP_MODE, KEK);
        // The unwrapped key takes the algorithm name passed here, not one stored in the wrapped
        // bytes.
        Key key = c.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        assertArrayEquals(KEY, key.getEncoded());
        assertEquals("AES", key.getAlgorithm());
    }

    @Test
    void refusesBadInputAndState() throws Exception
    {
        Cipher c = Cipher.getInstance("AESKeyWrap", "Zalmerix");
        c.init(Cipher.UNWRAP_MODE, KEK);
        // 20 bytes is not a multiple of the 8-byte semiblock that unwrapping works in.
        assertThrows(InvalidKeyException.class, () -> c.unwrap(new byte[20], "AES", Cipher.SECRET_KEY));
        // Identical to the valid result except that the last byte is E6 instead of E5, so only the
        // integrity check can reject it.
        byte[] forged = HexFormat.of().parseHex("1FA68B0A8112B447AEF34BD8FB5A7B829D3E862371D2CFE6");
        assertThrows(InvalidKeyException.class, () -> c.unwrap(forged, "AES", Cipher.SECRET_KEY));
        // The cipher is still in UNWRAP_MODE, so wrap is refused as a state error before the key
        // is looked at.
        assertThrows(IllegalStateException.class, () -> c.wrap(KEK));

        c.init(Cipher.WRAP_MODE, KEK);
        // A 20-byte key to be wrapped is not a multiple of 8 bytes.
        assertThrows(IllegalBlockSizeException.class, () -> c.wrap(new SecretKeySpec(new byte[20], "HmacSHA1")));
        assertThrows(IllegalStateException.class, () -> c.unwrap(new byte[24], "AES", Cipher.SECRET_KEY));
        // A 20-byte KEK is not a valid AES key size.
        assertThrows(InvalidKeyException.class, () -> c.init(Cipher.WRAP_MODE, new SecretKeySpec(new byte[20], "AES")));
    }
}
