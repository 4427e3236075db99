package com.license.client;

import static org.junit.jupiter.api.Assertions.*;

import com.a.a.model.Feature;
import com.a.a.model.LicenseFile;
import com.a.a.numeric.*;

import java.io.StringReader;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Host ids through HostId.parse: every form in com.a.a.numeric, printed back, ordered, and
 * matched against this machine's own name, address and user.
 */
class HostIdTest
{
	static final LicenseSession SESSION = new LicenseSession("acme", 1, 2);
	static final String HOST = new HostId.LocalSystem().getHostName().toLowerCase();
	static final String USER = System.getProperty("user.name");

	static HostId id(String text)
	{
		return HostId.parse(text, SESSION);
	}

	static void printsBack(Class type, String... forms)
	{
		for (String s : forms)
		{
			HostId h = id(s);
			assertEquals(type, h.getClass(), s);
			assertEquals(s, h.toString());
		}
	}

	static void fails(String text, int minor)
	{
		LicenseException e = assertThrows(LicenseException.class, () -> id(text), text);
		assertEquals(-503, e.getErrorCode(), text);
		assertEquals(minor, e.getSubCode(), text);
	}

	// this machine's address with its last byte changed: an address literal that is not ours
	static String otherAddress() throws Exception
	{
		byte[] b = InetAddress.getLocalHost().getAddress();
		b[b.length - 1] ^= 1;
		return InetAddress.getByAddress(b).getHostAddress();
	}

	/** A licence line's HOSTID reaches HostId.parse and matches this machine or not. */
	@Test
	void featureLinesMatchThisHostOnly() throws Exception
	{
		LicenseFile lf = new LicenseFile(new StringReader(
				"FEATURE f1 acme 1.0 permanent uncounted HOSTID=HOSTNAME=" + HOST + " SIGN=\"00\"\n"
				+ "FEATURE f2 acme 1.0 permanent uncounted HOSTID=HOSTNAME=" + otherAddress() + " SIGN=\"00\"\n"),
				"t.lic", SESSION);
		assertTrue(lf.getErrors().isEmpty(), lf.getErrors().toString());
		Feature f1 = (Feature)lf.getComponentEntries().get(0), f2 = (Feature)lf.getComponentEntries().get(1);
		assertEquals("HOSTNAME=" + HOST, f1.getHostId().toString());
		assertTrue(f1.getHostId().matchesLocal());
		assertFalse(f2.getHostId().matchesLocal());
	}

	@Test
	void names() throws Exception
	{
		printsBack(HostnameId4.class, "HOSTNAME=" + HOST);
		printsBack(HostnameId2.class, "PHY_HOSTNAME=" + HOST);
		printsBack(HostnameId.class, "LMB_HOSTNAME=" + HOST);
		printsBack(HostnameId3.class, "VMW_HOSTNAME=" + HOST);
		printsBack(HpvHostnameId.class, "HPV_HOSTNAME=" + HOST);
		printsBack(UserNameId.class, "USER=" + USER);
		printsBack(LoginUserId.class, "PHY_USER=" + USER);
		for (String s : new String[] { "HOSTNAME=", "PHY_HOSTNAME=", "LMB_HOSTNAME=", "VMW_HOSTNAME=", "HPV_HOSTNAME=" })
		{
			assertTrue(id(s + HOST.toUpperCase()).matchesLocal(), s);
			assertFalse(id(s + otherAddress()).matchesLocal(), s);
		}
		assertTrue(id("USER=" + USER.toUpperCase()).matchesLocal());
		assertTrue(id("PHY_USER=" + USER).matchesLocal());
		assertFalse(id("USER=" + USER + "x").matchesLocal());
		assertFalse(id("PHY_USER=x" + USER).matchesLocal());
		// plain string ids: printed back, never this machine
		printsBack(DisplayId2.class, "DISPLAY=:0");
		printsBack(DisplayId.class, "PHY_DISPLAY=:0");
		printsBack(IdStringId.class, "ID_STRING=abc");
		assertEquals("ID_STRING=abc", id("IDS=ABC").toString());
		printsBack(TpmId.class, "TPM_ID1=abcde-12345-abcde-12345");
		printsBack(VmUuidId.class, "VM_UUID=1-2");
		printsBack(VmwUuidId.class, "VMW_UUID=1-2");
		printsBack(HpvUuidId.class, "HPV_UUID=1-2");
		printsBack(AmazonAmiId.class, "AMZN_AMI=ami-1");
		printsBack(AmznInstanceId.class, "AMZN_IID=i-1");
		printsBack(ContainerId.class, "CONTAINER_ID=c1");
		printsBack(DomainId.class, "DOMAIN=corp");
		assertFalse(id("DISPLAY=:0").matchesLocal());
		assertTrue(id("DOMAIN=a").compareTo(id("DOMAIN=b")) < 0);
		fails("HOSTNAME=", 2009);
		fails("USER=", 2032);
		fails("PHY_USER=", 2083);
		fails("DISPLAY=", 2015);
		fails("TPM_ID1=abcde-abcd-abcde-abcde", 2131);
	}

	@Test
	void addresses() throws Exception
	{
		String ip = InetAddress.getLocalHost().getHostAddress();
		String star = ip.substring(0, ip.lastIndexOf('.') + 1) + "*";
		printsBack(InternetId.class, "INTERNET=10.*.*.*", "INTERNET=" + ip);
		printsBack(InternetId2.class, "PHY_INTERNET=1.2.3.4", "PHY_INTERNET=0001:0000:0000:0000:0000:0000:0000:00*8");
		printsBack(LmbInternetId.class, "LMB_INTERNET=1.2.3.4");
		printsBack(VmwIpId.class, "VMW_INTERNET=1.2.3.4");
		printsBack(AmznEipId.class, "AMZN_EIP=1.2.3.4");
		printsBack(HpvInternetId.class, "HPV_INTERNET=1.2.3.4");
		assertEquals("PHY_INTERNET=0001:0000:0000:0000:0000:0000:0000:0008", id("PHY_INTERNET=1::8").toString());
		assertEquals("PHY_INTERNET=192.168.1.4", id("PHY_INTERNET=::ffff:192.168.1.4").toString());
		for (String s : new String[] { "INTERNET=", "PHY_INTERNET=", "LMB_INTERNET=", "VMW_INTERNET=", "AMZN_EIP=", "HPV_INTERNET=" })
		{
			assertTrue(id(s + ip).matchesLocal(), s);
			assertTrue(id(s + star).matchesLocal(), s);
			assertFalse(id(s + otherAddress()).matchesLocal(), s);
		}
		// a wildcard sorts below every number; IPv4 before IPv6
		assertTrue(id("INTERNET=1.2.*.4").compareTo(id("INTERNET=1.2.0.4")) < 0);
		assertTrue(id("PHY_INTERNET=9.9.9.9").compareTo(id("PHY_INTERNET=1::8")) < 0);
		fails("INTERNET=1.2.3", 2003);
		fails("INTERNET=1.2.3.x", 2004);
		fails("INTERNET=1.2.3.256", 2005);
		fails("INTERNET=1:2:3", 2035);
		fails("PHY_INTERNET=1.2.3", 2072);
		fails("PHY_INTERNET=1:2:3", 2077);
		fails("PHY_INTERNET=12345::1", 2079);
		assertNotNull(HostId.findByName("INTERNET=" + ip, SESSION));
		assertNull(HostId.findByName("INTERNET=" + HOST + "x", SESSION));
	}

	@Test
	void numbers()
	{
		printsBack(NumericId.class, "ID=123-456", "ID=4294967295");
		printsBack(SentinelKeyId.class, "SENTINEL_KEY=1a2b");
		printsBack(RawId.class, "1234abcd");
		printsBack(DiskSerialId2.class, "DISK_SERIAL_NUM=abc");
		printsBack(DiskSerialId.class, "PHY_DISK_SERIAL_NUM=abc");
		printsBack(HpvDiskSerialId.class, "HPV_DISK_SERIAL_NUM=abc");
		assertEquals("SENTINEL_KEY=1a2b", id("SENTINEL_KEY=0x1A2B").toString());
		assertEquals("DISK_SERIAL_NUM=12", id("VSN=12").toString());
		assertEquals("PHY_DISK_SERIAL_NUM=12", id("PHY_VSN=12").toString());
		assertEquals("HPV_DISK_SERIAL_NUM=12", id("HPV_VSN=12").toString());
		assertEquals(Integer.valueOf(123456), id("ID=123-456").getValue());
		assertTrue(id("ID=3").compareTo(id("ID=20")) < 0);
		// values narrow to int: ffffffff is -1 and sorts first
		assertTrue(id("SENTINEL_KEY=ffffffff").compareTo(id("SENTINEL_KEY=1")) < 0);
		assertTrue(id("DISK_SERIAL_NUM=ffffffff").compareTo(id("DISK_SERIAL_NUM=1")) < 0);
		assertFalse(id("ID=1").matchesLocal());
		assertTrue(id("ID=1-2").matches(id("ID=12")));
		fails("ID=12a", 2020);
		fails("ID=-", 2041);
		fails("ID=4294967296", 2042);
		fails("SENTINEL_KEY=0", 2017);
		fails("SENTINEL_KEY=xyz", 2018);
		fails("DISK_SERIAL_NUM=xyz", 2019);
		fails("PHY_DISK_SERIAL_NUM=0", 2062);
		fails("HPV_DISK_SERIAL_NUM=100000000", 2044);
	}

	@Test
	void ethernet()
	{
		printsBack(EthernetId.class, "PHY_ETHER=0023544530a4");
		printsBack(EthernetId2.class, "0023544530a4");
		printsBack(EtherId.class, "LMB_ETHER=0023544530a4");
		printsBack(MacAddressId.class, "VMW_ETHER=0023544530a4");
		printsBack(HpvEtherId.class, "HPV_ETHER=0023544530a4");
		assertArrayEquals(new byte[] { 0, 0x23, 0x54, 0x45, 0x30, (byte)0xa4 }, (byte[])id("0023544530a4").getValue());
		for (String s : new String[] { "PHY_ETHER=", "", "LMB_ETHER=", "VMW_ETHER=", "HPV_ETHER=" })
		{
			// bytes order unsigned: ff above 01
			assertTrue(id(s + "ff0000000000").compareTo(id(s + "010000000000")) > 0, s);
			assertFalse(id(s + "0023544530a4").matchesLocal(), s);
		}
		fails("PHY_ETHER=0023544530a", 2063);
		fails("LMB_ETHER=0023544530a", 2112);
		fails("VMW_ETHER=0023544530a", 2084);
		fails("HPV_ETHER=0023544530a", 2045);
	}

	@Test
	void flexIds()
	{
		printsBack(FlexId92.class, "FLEXID=9-1234abcd");
		printsBack(FlexId102.class, "FLEXID=10-1234abcd");
		printsBack(FlexId11.class, "FLEXID=11-1234abcd");
		printsBack(FlexIdA.class, "FLEXID=A-1234abcd");
		printsBack(FlexId9.class, "LMB_FLEXID=9-1234abcd");
		printsBack(FlexId10.class, "LMB_FLEXID=10-1234abcd");
		printsBack(FlexIdType9.class, "PHY_FLEXID=9-1234abcd");
		printsBack(FlexIdType10.class, "PHY_FLEXID=10-1234abcd");
		printsBack(FlexIdType11.class, "PHY_FLEXID=11-1234abcd");
		assertEquals("1234abcd", id("PHY_FLEXID=10-1234abcd").getValue());
		assertEquals("FLEXID=11", id("FLEXID=11-1").getPrefix());
		assertFalse(id("PHY_FLEXID=9-1").matchesLocal());
		assertTrue(id("FLEXID=9-1").matches(id("FLEXID=9-1")));
		assertFalse(id("FLEXID=9-1").matches(id("FLEXID=9-2")));
		assertNull(id("PHY_FLEXID=12-1234abcd"));
		assertNull(id("FLEXID=B-1234abcd"));
		fails("PHY_FLEXID=9-", 2015);
		fails("FLEXID=10-", 2015);
	}

	@Test
	void words() throws Exception
	{
		printsBack(AnyId.class, "ANY");
		printsBack(DemoId.class, "DEMO");
		printsBack(FlexLock.class, "FLEXLOCK");
		printsBack(TwoWordId.class, "0001-ffff");
		printsBack(FourWordId.class, "ffff-0001-0002-0003");
		printsBack(SixWordId.class, "0000-0001-0002-0003-0004-0005");
		assertEquals("ANY", id("any").toString());
		assertEquals("0001-000f", id("0001-000F").toString());
		assertTrue(id("ANY").matchesLocal() && id("DEMO").matchesLocal());
		assertTrue(id("ANY").matches(id("ID=1")) && id("DEMO").matches(id("USER=x")));
		assertFalse(id("FLEXLOCK").matchesLocal());
		assertTrue(id("FLEXLOCK").matches(id("flexlock")));
		assertTrue(id("ffff-0000").compareTo(id("0001-0000")) > 0);
		assertTrue(id("0000-0000-0000-0001").compareTo(id("0000-0000-0000-0002")) < 0);
		assertNull(id("FOO=bar"));
		assertNull(id("hello"));
		assertNull(id("ffff-fff"));
	}

	@Test
	void composites() throws Exception
	{
		printsBack(CompositeId.class, "COMPOSITE=0a1b2c3d4e5f");
		printsBack(CompositeId2.class, "\"ID=1 USER=x\"");
		assertEquals("\"HOSTNAME=a ANY\"", id("HOSTNAME=a ANY").toString());
		assertTrue(id("USER=" + USER + "x HOSTNAME=" + HOST).matchesLocal());
		assertFalse(id("\"ID=1 USER=" + USER + "x\"").matchesLocal());
		assertFalse(id("COMPOSITE=0a1b2c3d4e5f").matchesLocal());
		assertNull(id("ID=1 FOO=bar"));
		assertNull(id("ID=1 ID=12a"));
		// ids order by type number, then by value
		HostId[] list = { id("ID=20"), id("INTERNET=1.2.3.4"), id("HOSTNAME=b"), id("ANY"), id("ID=3"), id("HOSTNAME=a") };
		Arrays.sort(list);
		assertEquals("[ANY, HOSTNAME=a, HOSTNAME=b, INTERNET=1.2.3.4, ID=3, ID=20]", Arrays.toString(list));
		// quoted lists order by their printed members
		assertEquals(0, id("HOSTNAME=a USER=b").compareTo(id("HOSTNAME=a USER=b")));
		assertTrue(id("HOSTNAME=a USER=b").matches(id("HOSTNAME=a USER=b")));
		assertTrue(id("HOSTNAME=a USER=b").compareTo(id("HOSTNAME=a USER=c")) < 0);
		// this machine's ids of a type, as a licence server asks for them
		assertEquals("[HOSTNAME=" + HOST + "]", Arrays.toString(HostId.findById(6, SESSION, null)));
		assertEquals("[USER=" + USER + "]", Arrays.toString(HostId.findById(4, SESSION, null)));
		assertNull(HostId.findById(103, SESSION, null));
		assertNull(HostId.fromText("ID=12a", SESSION));
		assertEquals("ANY", HostId.fromText("ANY", SESSION).toString());
	}
}
