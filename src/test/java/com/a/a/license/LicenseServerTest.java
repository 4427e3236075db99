package com.a.a.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.a.a.model.EcdsaVerifier;
import com.a.a.model.ReflectiveVerifier;
import com.app.standin.StandInServer;
import com.license.client.ClientInfo;
import com.license.client.LicenseEntry;
import com.license.client.LicenseException;
import com.license.client.LicenseListener;
import com.license.client.LicenseSession;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LicenseServerTest
{
	static final int SEED1 = 0x5eed0001, SEED2 = 0x5eed0002;

	@TempDir
	Path dir;

	static LicenseSession session()
	{
		return new LicenseSession("demo", SEED1, SEED2);
	}

	/** a client whose platform name is too long for a comm revision 3 hello */
	static final ClientInfo LONG_NAMES = new EcdsaVerifier()
	{
		@Override
		public String getUserName()
		{
			return "a-platform-name-longer-than-twenty";
		}
	};

	/**
	 * A licence file's SERVER line points at the stand-in, which refuses the checkout: the
	 * refusal comes back as the server's error number after hello, key exchange and request, at
	 * comm revision 3 and 4, directly or through a redirect to the vendor daemon; a client whose
	 * names do not fit revision 3 says hello again in revision 4.
	 */
	@ParameterizedTest
	@CsvSource({ "3,false,false", "4,false,false", "3,true,false", "4,true,false", "4,false,true" })
	void checkoutIsRefusedWithTheServersErrorNumber(int revision, boolean redirect, boolean longNames) throws Exception
	{
		StandInServer server = new StandInServer(0, SEED1, SEED2, revision, redirect ? 0 : -1);
		try
		{
			Path lic = Files.writeString(dir.resolve("a.lic"), "SERVER this_host ANY " + server.getPort() + "\nVENDOR demo\n");
			LicenseSource source = new LicenseSource(lic.toString(), session(), longNames ? LONG_NAMES : new EcdsaVerifier());
			LicenseEntry entry = new LicenseEntry(source, new ReflectiveVerifier("f1", "1.0"));
			LicenseException refused = assertThrows(LicenseException.class, entry::activate);
			assertEquals(StandInServer.NO_SUCH_FEATURE + "/3027", refused.getErrorCode() + "/" + refused.getSubCode());

			List<String> expected = new ArrayList<>();
			expected.add("hello 3");
			if (redirect)
			{
				expected.add("redirect to " + server.getDaemonPort() + "@" + java.net.InetAddress.getLoopbackAddress().getHostAddress());
				expected.add("hello 3");
			}
			if (longNames)
				expected.add("hello 4 (comm revision 4 format)");
			expected.add("key exchange");
			expected.add("checkout f1 refused " + StandInServer.NO_SUCH_FEATURE);
			assertEquals(expected, server.getLog());
		}
		finally
		{
			server.close();
		}
	}

	/**
	 * After a refusal the connection is closed; a heartbeat connects again, exchanges keys and
	 * pings, and the server's acknowledgement sets the last server time.
	 */
	@Test
	void heartbeatReconnectsAndReadsTheAcknowledgement() throws Exception
	{
		StandInServer server = new StandInServer(0, SEED1, SEED2, 4, -1);
		try
		{
			LicenseServer client = new LicenseServer(server.getPort() + "@localhost", session(), new EcdsaVerifier());
			assertThrows(LicenseException.class, new LicenseEntry(client, new ReflectiveVerifier("f1", "1.0"))::activate);
			assertEquals(0, client.heartbeat());
			long deadline = System.currentTimeMillis() + 5000;
			while (client.getLastServerTime() == 0 && System.currentTimeMillis() < deadline)
				Thread.sleep(20);
			assertTrue(client.getLastServerTime() > 0);
			assertEquals(List.of("hello 3", "key exchange", "checkout f1 refused -5", "hello 3", "key exchange", "ping"),
					server.getLog());
		}
		finally
		{
			server.close();
		}
	}

	/** A spec without a port, @host, tries the ports 27000 to 27009 in turn. */
	@Test
	void atHostTriesTheDefaultPorts() throws Exception
	{
		StandInServer server;
		try
		{
			server = new StandInServer(27009, SEED1, SEED2, 3, -1);
		}
		catch (BindException busy)
		{
			Assumptions.abort("port 27009 is in use");
			return;
		}
		try
		{
			LicenseServer client = new LicenseServer("@this_host", session(), new EcdsaVerifier());
			LicenseException refused = assertThrows(LicenseException.class, new LicenseEntry(client, new ReflectiveVerifier("f1", "1.0"))::activate);
			assertEquals("-5/3027", refused.getErrorCode() + "/" + refused.getSubCode());
		}
		finally
		{
			server.close();
		}
	}

	/** Server specs: whitespace, a bare '@', '&', two servers and a port that is no number. */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "1@a b|-14|3032", "@|-14|3032", "1@a&b|-526|3079", "1@a,2@b|-14|3033",
			"x@host|-500|3034", "1@a,x@b,3@c|-500|3034" })
	void badServerSpecs(String spec, int errno, int minor)
	{
		LicenseException ex = assertThrows(LicenseException.class, () -> new LicenseServer(spec, session(), new EcdsaVerifier()));
		assertEquals(errno + "/" + minor, ex.getErrorCode() + "/" + ex.getSubCode());
	}

	/**
	 * The example run as a user would, with LM_PROJECT and FLEXLM_MESSAGE_DEBUG set: the project
	 * name goes to the server before the checkout request, and the messages are written to the
	 * debug file.
	 */
	@Test
	void projectIsSentFirstAndMessagesAreDumped() throws Exception
	{
		StandInServer server = new StandInServer(0, SEED1, SEED2, 3, -1);
		try
		{
			Path lic = Files.writeString(dir.resolve("a.lic"), "SERVER this_host ANY " + server.getPort() + "\nVENDOR demo\n");
			Path dump = dir.resolve("messages.txt");
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-DFLEXLM_MESSAGE_DEBUG=" + dump + ":S", "-cp", System.getProperty("java.class.path"),
					"examples/LicenseCheck.java", lic.toString(), "f1", "1.0");
			pb.environment().put("LM_PROJECT", "apollo");
			pb.redirectErrorStream(true);
			Process p = pb.start();
			String out = new String(p.getInputStream().readAllBytes());
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals("error -5/3027", out.trim());
			assertEquals(List.of("hello 3", "key exchange", "project apollo", "checkout f1 refused -5"), server.getLog());
			String messages = Files.readString(dump);
			assertEquals(4, messages.split("sending: ").length - 1);
			assertEquals(4, messages.split("receiving: ").length - 1);
			assertTrue(messages.contains("apollo") && messages.contains("'h"));
		}
		finally
		{
			server.close();
		}
	}
}
