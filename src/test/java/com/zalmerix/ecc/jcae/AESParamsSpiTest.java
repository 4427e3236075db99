/*
 * Tests AESParamsSpi, the AES AlgorithmParameters of the Zalmerix provider, both through
 * AlgorithmParameters and by calling the SPI directly. It checks the exact DER produced for each
 * of the three encoding styles and that decoding restores the style, IV and block length. It also
 * covers IvParameterSpec input and output, malformed encodings, and the state left by zeroize.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.util.HexFormat;

import javax.crypto.spec.IvParameterSpec;
import javax.security.spec.AESParameterSpec;

import org.junit.jupiter.api.Test;

/**
 * AESParamsSpi: the three encoding styles, the specs it gives back, zeroize.
 */
class AESParamsSpiTest
{
    static final byte[] IV = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f");

    /** A spec in each style encodes and decodes back through AlgorithmParameters. */
    @Test
    void eachStyleEncodesAndDecodesBack() throws Exception
    {
        AESParameterSpec[] specs = {new AESParameterSpec(), new AESParameterSpec(IV), new AESParameterSpec(8, IV)};
        // The three forms are: NULL (05 00) for the empty spec; OCTET STRING 04 10 plus the 16 IV
        // bytes for the IV-only spec; and a SEQUENCE of 0x15 = 21 bytes for the complete spec,
        // which holds the 18-byte OCTET STRING followed by INTEGER 02 01 08 for the block length
        // 8.
        String[] encodings = {"0500", "0410" + HexFormat.of().formatHex(IV), "30150410" + HexFormat.of().formatHex(IV) + "020108"};
        for (int n = 0; n < specs.length; n++)
        {
            // The provider instance is passed directly, so nothing needs to be installed. A new
            // object is created for each style because an AlgorithmParameters object can be
            // initialised only once.
            AlgorithmParameters params = AlgorithmParameters.getInstance("AES", new Zalmerix());
            params.init(specs[n]);
            byte[] encoded = params.getEncoded();
            assertEquals(encodings[n], HexFormat.of().formatHex(encoded));

            AlgorithmParameters back = AlgorithmParameters.getInstance("AES", new Zalmerix());
            back.init(encoded);
            AESParameterSpec spec = back.getParameterSpec(AESParameterSpec.class);
            assertEquals(specs[n].getEncodingStyle(), spec.getEncodingStyle());
            // For the empty spec both IVs are expected to be null, which assertArrayEquals treats
            // as equal.
            assertArrayEquals(specs[n].getIV(), spec.getIV());
            assertEquals(specs[n].getblockLen(), spec.getblockLen());
        }
    }

    @Test
    void ivSpecsAndErrors() throws Exception
    {
        AESParamsSpi spi = new AESParamsSpi();
        spi.engineInit(new IvParameterSpec(IV));
        assertArrayEquals(IV, ((IvParameterSpec)spi.engineGetParameterSpec(IvParameterSpec.class)).getIV());
        assertEquals("0410" + HexFormat.of().formatHex(IV), HexFormat.of().formatHex(spi.engineGetEncoded()));
        // 02 01 00 is an INTEGER, which none of the three styles begins with; the IOException's
        // message starts with the parsing exception's name.
        assertTrue(assertThrows(IOException.class, () -> spi.engineInit(new byte[] {2, 1, 0})).getMessage()
                   .startsWith("ASN1ParsingException"));
        // The OCTET STRING declares 0x20 = 32 content bytes but only 16 follow, so the length
        // check fails.
        assertThrows(IOException.class, () -> spi.engineInit(HexFormat.of().parseHex("0420" + "00".repeat(16))));
    }

    @Test
    void zeroizeClearsTheIv() throws Exception
    {
        AESParamsSpi spi = new AESParamsSpi();
        // A complete-style spec is used so that zeroize has both an IV and a block length (64) to
        // clear.
        spi.engineInit(new AESParameterSpec(64, IV));
        spi.zeroize();
        assertTrue(spi.isZeroized());
        // After zeroize the IV keeps its 16-byte length but is all zeros, printed as eight
        // two-byte groups, and blockLen drops to 0.
        assertEquals("iv: " + "0000 ".repeat(7) + "0000\nblockLen: 0", spi.toString());
        // After zeroize the encoding falls back to the empty style's NULL, even though the object
        // was set up with a complete spec.
        assertEquals("0500", HexFormat.of().formatHex(spi.engineGetEncoded()));
    }
}
