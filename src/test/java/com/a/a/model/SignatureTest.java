package com.a.a.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.app.glob.EcdsaPublicKey;
import com.license.client.LicenseException;
import com.license.client.LicenseSession;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedList;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * SIGN/SIGN2 verification through EcdsaVerifier and the Zalmerix provider. The public keys are
 * curve points whose x comes from a hash, so no one holds their private keys and nothing here can
 * sign: every signature is forged and must be refused.
 */
public class SignatureTest
{
    static final String MASK = "KEYMASK";

    /** r and s both in range, so verification runs its whole course. */
    static String forged(int octets)
    {
        String half = "01" + "5a".repeat(octets - 1);
        return half + half;
    }

    /** The compressed point whose x is the first one at or above a hash of label on the curve. */
    public static byte[] hashPoint(String curve, String label) throws Exception
    {
        ECCurve c = ECNamedCurveTable.getByName(curve).getCurve();
        int len = (c.getFieldSize() + 7) / 8;
        BigInteger x = new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(label.getBytes("UTF-8")))
                .mod(BigInteger.ONE.shiftLeft(c.getFieldSize()));
        while (true)
        {
            byte[] point = new byte[len + 1];
            point[0] = 2;
            System.arraycopy(BigIntegers.asUnsignedByteArray(len, x), 0, point, 1, len);
            try
            {
                c.decodePoint(point);
                return point;
            }
            catch (IllegalArgumentException e)
            {
                x = x.add(BigInteger.ONE);
            }
        }
    }

    /** The point in X.509 form, named curve. */
    public static byte[] x509(String curve, byte[] point) throws Exception
    {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                new X962Parameters(ECNamedCurveTable.getOID(curve))), point).getEncoded();
    }

    /** The vendor key as a caller hands it over: masked hex that EcdsaPublicKey unmasks. */
    public static EcdsaPublicKey vendorKey(byte[] key)
    {
        byte[] m = key.clone();
        byte[] k = MASK.getBytes();
        for (int i = 0; i < m.length; i++)
        {
            byte d = k[i % k.length];
            m[i] = (byte)(i % 2 == 0 ? m[i] + d : i % 3 == 0 ? m[i] ^ d : m[i] - d);
        }
        return new EcdsaPublicKey(MASK, new BigInteger(1, m).toString(16));
    }

    static LicenseSession session(boolean withKey) throws Exception
    {
        LicenseSession session = new LicenseSession("zalmerix", 0, 0);
        if (withKey)
        {
            session.setPublicKey(4, vendorKey(x509("sect239k1", hashPoint("sect239k1", "vendor key"))));
        }
        return session;
    }

    /** Parses the line, resolves it (which verifies it) and returns the error it gave. */
    static LicenseException verifyLine(String keywords, LicenseSession session) throws Exception
    {
        LicenseFile file = new LicenseFile(new StringReader("FEATURE sigtest zalmerix 1.0 permanent uncounted " + keywords + "\n"),
                "sig.lic", session);
        assertTrue(file.getErrors().isEmpty(), () -> "parse: " + file.getErrors());
        assertFalse(file.resolveAll(true));
        LinkedList errors = file.getErrors();
        assertEquals(1, errors.size());
        return (LicenseException)errors.getFirst();
    }

    static void assertCodes(int code, int subCode, LicenseException e)
    {
        assertEquals(code + "," + subCode, e.getErrorCode() + "," + e.getSubCode(), e.getMessage());
    }

    @Test
    void forgedSignIsRefusedThroughEcdsaVerifier() throws Exception
    {
        assertCodes(-8, 4048, verifyLine("SIGN=\"" + forged(30) + "\"", session(true)));
    }

    @ParameterizedTest
    @CsvSource({
        // SIGN2 fails, SIGN is tried next and is malformed
        "true,  SIGN2=F SIGN=S,  -515, 4033",
        // SIGN2 is tried (malformed) though SIGN alone would fail quietly
        "true,  SIGN2=S SIGN=F,  -515, 4033",
        "true,  SIGN2=F,         -8,   4048",
        "false, SIGN=F,          -515, 4028",
        "true,  NOTICE=unsigned, -516, 4035",
    })
    void signatureErrors(boolean withKey, String keywords, int code, int subCode) throws Exception
    {
        String line = keywords.replace("=F", "=" + forged(30)).replace("=S", "=" + forged(30).substring(2));
        assertCodes(code, subCode, verifyLine(line, session(withKey)));
    }

    @Test
    void eachAlgidReadsItsCurve() throws Exception
    {
        LicenseSession session = new LicenseSession("zalmerix", 0, 0);
        // algid 2: a raw point on the explicit curve (sect113r1), algid 3: X.509 on sect163k1
        session.setPublicKey(2, vendorKey(hashPoint("sect113r1", "algid 2")));
        session.setPublicKey(3, vendorKey(x509("sect163k1", hashPoint("sect163k1", "algid 3"))));
        byte[] message = "FEATURE".getBytes();
        assertFalse(EcdsaVerifier.verifySignature(message, Hex.decode(forged(15)), session, 2));
        assertFalse(EcdsaVerifier.verifySignature(message, Hex.decode(forged(21)), session, 3));
        for (int algid : new int[] { 1, 5 })
        {
            assertCodes(-515, 4027, assertThrows(LicenseException.class,
                    () -> EcdsaVerifier.verifySignature(message, new byte[30], session, algid)));
        }
    }

    @Test
    void signedRegion() throws Exception
    {
        String base = "FEATURE f zalmerix 1.0 1-jan-2030 uncounted VENDOR_STRING=vs1 ISSUER=is1 NOTICE=no1 SN=sn1 START=1-jan-2020 X=x1 SIGN=AB";
        Feature feature = parse(base);
        String[] signed = {
            base.replace("FEATURE f", "FEATURE g"), base.replace("1.0", "1.1"), base.replace("2030", "2031"),
            base.replace("uncounted", "3"), base.replace("FEATURE", "INCREMENT"), base.replace("vs1", "vs2"),
            base.replace("is1", "is2"), base.replace("no1", "no2"), base.replace("sn1", "sn2"),
            base.replace("2020", "2021"), base.replace("x1", "x2"), base + " Y=y1",
        };
        for (String line : signed)
        {
            assertFalse(feature.sameKeyAs(parse(line)), line);
        }
        String[] unsigned = { base.replace("AB", "CD"), base + " SIGN2=EF", base + " LICA_ID=7 lica_x=8" };
        for (String line : unsigned)
        {
            assertTrue(feature.sameKeyAs(parse(line)), line);
        }
    }

    static Feature parse(String line) throws Exception
    {
        LicenseFile file = new LicenseFile(new StringReader(line + "\n"), "sig.lic", session(true));
        assertTrue(file.getErrors().isEmpty(), () -> line + ": " + file.getErrors());
        return (Feature)file.getComponentEntries().getFirst();
    }
}
