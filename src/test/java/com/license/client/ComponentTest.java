package com.license.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.a.a.model.Feature;
import com.a.a.model.LicenseFile;

import java.io.StringReader;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** What lies behind the signature check: checkFeature and copy on parsed, unverified lines. */
class ComponentTest
{
	static Feature parse(String fields) throws Exception
	{
		LicenseFile file = new LicenseFile(new StringReader("FEATURE f1 demo 1.0 " + fields + " SIGN=\"0A1B\"\n"),
				null, new LicenseSession("demo", 1, 2));
		return (Feature)file.getComponentEntries().getFirst();
	}

	@ParameterizedTest
	@CsvSource({
		"1-jan-2001 uncounted, -10, 3040",
		"permanent uncounted START=1-jan-2999, -31, 3041",
		"permanent uncounted HOSTID=HOSTNAME=elsewhere.invalid, -9, 3042" })
	void checkFeatureRefusesEachRule(String fields, int errorCode, int subCode) throws Exception
	{
		Feature feature = parse(fields);
		LicenseException2 ex = assertThrows(LicenseException2.class, () -> Component.checkFeature(feature, null, null));
		assertEquals(errorCode, ex.getErrorCode());
		assertEquals(subCode, ex.getSubCode());
		assertEquals("f1", ex.getFeatureName());
	}

	@Test
	void localUnexpiredFeaturePassesAndCopies() throws Exception
	{
		Feature feature = parse("1-jan-2999 4 HOSTID=HOSTNAME=" + InetAddress.getLocalHost().getHostName()
				+ " START=1-jan-2001 VENDOR_STRING=\"v s\"");
		Component.checkFeature(feature, null, null);
		LicenseInfo info = feature.copy();
		assertEquals("f1", info.getProductName());
		assertEquals("demo", info.vendor);
		assertEquals("1.0", info.getVersionText());
		assertEquals(2999, info.expiration.getYear());
		assertEquals(2001, info.startDate.getYear());
		assertEquals(4, info.count);
		assertEquals("v s", info.vendorString);
		assertSame(feature.getHostId(), info.hostId);
	}
}
