/*
 * Before any test, writes a properties file naming the build folder into the test classes folder,
 * and deletes it after all tests. The ordered tests then check ReflectiveVerifier: first a folder
 * without the jar, then a refused SIGN through the jar's provider, then the errors and curve
 * results per algid.
 */
package com.a.a.model;

import static com.a.a.model.SignatureTest.assertCodes;
import static com.a.a.model.SignatureTest.forged;
import static com.a.a.model.SignatureTest.hashPoint;
import static com.a.a.model.SignatureTest.session;
import static com.a.a.model.SignatureTest.vendorKey;
import static com.a.a.model.SignatureTest.verifyLine;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.license.client.LicenseException;
import com.license.client.LicenseSession;
import com.zalmerix.ecc.jcae.Zalmerix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The same verification through ReflectiveVerifier and the build's EccpressoAll.jar, which
 * FlexnetPublisher.properties on the class path names. The verifiers keep the provider and the
 * lookup for the life of the JVM, so this class runs in a JVM of its own and in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SignatureJarTest
{
    /**
     * Set by nameTheJar. removeProperties deletes it, and jarErrorsAndCurves finds the jar two
     * folders up from it.
     */
    static File properties;

    @BeforeAll
    static void nameTheJar() throws Exception
    {
        // The test classes folder is on the class path; the jar lies in the build folder above it.
        File classes = new File(SignatureJarTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Stops the whole class early, with a message, when the build did not make the jar.
        assertTrue(new File(classes.getParentFile(), "EccpressoAll.jar").isFile(), "the build makes EccpressoAll.jar");
        Properties p = new Properties();
        // The value is the folder holding the jar, not the jar's own path.
        p.setProperty("ZalmerixJarPath", classes.getParent());
        // Placed in the classes folder, the file is found on the class path.
        properties = new File(classes, "FlexnetPublisher.properties");
        try (OutputStream out = new FileOutputStream(properties))
        {
            p.store(out, null);
        }
    }

    @AfterAll
    static void removeProperties()
    {
        // The result of delete is ignored.
        properties.delete();
    }

    @Test
    @Order(1)
    void folderWithoutJar() throws Exception
    {
        // Runs first, before the jar's provider is loaded for the JVM. The URL names a jar in a
        // new, empty folder, which gives -514/4084.
        URL[] missing = { new File(Files.createTempDirectory("nojar").toFile(), "EccpressoAll.jar").toURI().toURL() };
        assertCodes(-514, 4084, assertThrows(LicenseException.class,
                () -> ReflectiveVerifier.verifySignatureReflective(new byte[1], new byte[60], session(true), 4, missing)));
    }

    @Test
    @Order(2)
    void forgedSignIsRefusedThroughTheJar() throws Exception
    {
        assertCodes(-8, 4048, verifyLine("SIGN=" + forged(30), session(true)));
        // The provider registered under this name has a different class from the test's own
        // Zalmerix class, which shows it was loaded through the jar.
        Provider provider = Security.getProvider("Zalmerix");
        assertNotSame(Zalmerix.class, provider.getClass(), "the provider comes from the jar's class loader");
    }

    @Test
    @Order(3)
    void jarErrorsAndCurves() throws Exception
    {
        // With session(false) the same line fails with -515/4094 instead of the signature error.
        assertCodes(-515, 4094, verifyLine("SIGN=" + forged(30), session(false)));

        // Key 2 is built from a sect113r1 point directly, key 3 from a sect163k1 point wrapped by
        // x509; no key is set for algid 5.
        LicenseSession session = new LicenseSession("zalmerix", 0, 0);
        session.setPublicKey(2, vendorKey(hashPoint("sect113r1", "algid 2")));
        session.setPublicKey(3, vendorKey(SignatureTest.x509("sect163k1", hashPoint("sect163k1", "algid 3"))));
        URL[] jar = { new File(properties.getParentFile().getParentFile(), "EccpressoAll.jar").toURI().toURL() };
        // A signature that does not verify gives false rather than an exception.
        assertFalse(ReflectiveVerifier.verifySignatureReflective(new byte[1], Hex.decode(forged(15)), session, 2, jar));
        assertFalse(ReflectiveVerifier.verifySignatureReflective(new byte[1], Hex.decode(forged(21)), session, 3, jar));
        // Algid 5 has no key in this session, which gives -515/4085.
        assertCodes(-515, 4085, assertThrows(LicenseException.class,
                () -> ReflectiveVerifier.verifySignatureReflective(new byte[1], new byte[60], session, 5, jar)));
    }
}
