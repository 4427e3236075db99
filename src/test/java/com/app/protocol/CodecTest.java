package com.app.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.license.client.LicenseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CodecTest
{
	static final int KEY = 0x1234abcd;

	/** a comm revision 3 record: type code, then text fields given as offset, text */
	static byte[] record(char type, Object... fields)
	{
		byte[] b = new byte[147];
		b[0] = (byte)type;
		for (int i = 0; i < fields.length; i += 2)
			put(b, (Integer)fields[i], (String)fields[i + 1]);
		return b;
	}

	/** a comm revision 4 packet of the wire type with the body */
	static byte[] packet(int type, int flag, byte[] body)
	{
		byte[] b = new byte[20 + body.length];
		b[0] = 47;
		b[4] = (byte)(b.length >> 8);
		b[5] = (byte)b.length;
		b[6] = (byte)(type >> 8);
		b[7] = (byte)type;
		b[19] = (byte)flag;
		System.arraycopy(body, 0, b, 20, body.length);
		return b;
	}

	static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	static void put(byte[] b, int offset, String text)
	{
		System.arraycopy(bytes(text), 0, b, offset, text.length());
	}

	/** sets checksum and CRC as the codecs do, then masks with key */
	static byte[] seal(byte[] b, int key)
	{
		b = b.clone();
		TypeVisitor codec = TypeVisitor.forFormat(b);
		codec.writeHeader(b);
		codec.maskRecord(b, key);
		return b;
	}

	/** the revision 4 header checksum: the header bytes but the checksum itself, summed */
	static byte headerSum(byte[] b)
	{
		byte sum = b[0];
		for (int i = 2; i < 20; i++)
			sum += b[i];
		return sum;
	}

	static ByteArrayInputStream stream(byte[]... sealed)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] b : sealed)
			o.writeBytes(b);
		return new ByteArrayInputStream(o.toByteArray());
	}

	/** reads the record back as LicenseServer does and checks the id it switches on */
	static Message read(byte[] plain, int id) throws Exception
	{
		Message m = Message.receive(stream(seal(plain, KEY)), KEY, true);
		assertEquals(id, m.getMessageType());
		return m;
	}

	static String text(byte[] b, int offset)
	{
		int end = offset;
		while (end < b.length && b[end] != 0)
			end++;
		return new String(b, offset, end - offset, StandardCharsets.ISO_8859_1);
	}

	/** Each reply of revision 3 decodes to the message class LicenseServer casts its id to. */
	@Test
	void revision3RepliesDecodeAsLicenseServerReadsThem() throws Exception
	{
		LicenseMessage ok = assertInstanceOf(LicenseMessage.class, read(record('O', 2, "11", 13, "19", 25, "1", 36, "4"), 65561));
		assertEquals(11, ok.getKind());
		assertEquals(4, ok.getVersion());
		Endpoint redirect = assertInstanceOf(Endpoint.class, read(record('A', 2, "daemon", 35, "27001"), 65553));
		assertEquals("daemon:27001", redirect.getHost() + ":" + redirect.getPort());
		assertEquals(-18, assertInstanceOf(Counter.class, read(record('W', 2, "-18"), 65552)).getCount());
		assertEquals("1.0", assertInstanceOf(TextValue.class, read(record('Q', 2, "1.0"), 65566)).getText().trim());
		FeatureMessage needHostId = assertInstanceOf(FeatureMessage.class, read(record('T', 2, "3 16"), 65567));
		assertEquals("3 16", needHostId.getCount() + " " + needHostId.getIndex());
		KeyMessage key = assertInstanceOf(KeyMessage.class, read(record('a', 4, "aaaaaaaa", 22, "bbbbbbbb", 31, "cccccccc", 40, "dddddddd"), 65537));
		assertEquals("aaaaaaaabbbbbbbbccccccccdddddddd", new String(key.getData()) + new String(key.getKey()) + new String(key.getIv()) + new String(key.getSignature()));
		assertInstanceOf(EmptyMessage.class, read(record('G'), 65557));
		assertArrayEquals(bytes("abc"), assertInstanceOf(BytesMessage.class, read(record('L', 2, "3", 13, "abc"), 65562)).getData());
		assertInstanceOf(ExtendedMessage.class, read(record('?', 2, "0"), 65570));
		// the revision 4 codec passes older records on
		assertEquals(65561, PacketCodec.getInstance().getMessageType(record('O')));
	}

	/** Each reply of revision 4 decodes to the message class LicenseServer casts its id to. */
	@Test
	void revision4RepliesDecodeAsLicenseServerReadsThem() throws Exception
	{
		for (int type : new int[] { 79, 269, 270, 271, 273 })
			assertEquals(4, assertInstanceOf(LicenseMessage.class, read(packet(type, 0, new byte[] { 11, 19, 1, 4, 0, 0, 0 }), 65561)).getVersion());
		Endpoint redirect = assertInstanceOf(Endpoint.class, read(packet(275, 0, bytes("daemon\0\0\0\u0069\u0079\0\0\0\0\0\0\0")), 65553));
		assertEquals("daemon:27001", redirect.getHost() + ":" + redirect.getPort());
		assertEquals(-18, assertInstanceOf(Counter.class, read(packet(87, 0, bytes("\0\0-18\0")), 65552)).getCount());
		assertEquals("1.0", assertInstanceOf(TextValue.class, read(packet(81, 0, bytes("\0\0" + "1.0" + "\0".repeat(17))), 65566)).getText().trim());
		FeatureMessage needHostId = assertInstanceOf(FeatureMessage.class, read(packet(84, 0, bytes("3 16\0")), 65567));
		assertEquals("3 16", needHostId.getCount() + " " + needHostId.getIndex());
		KeyMessage key = assertInstanceOf(KeyMessage.class, read(packet(97, 0, bytes("\0\0\0\0aaaaaaaa\0\0\0\0\0\0\0\0\0\0bbbbbbbb\0cccccccc\0dddddddd")), 65537));
		assertEquals("aaaaaaaabbbbbbbbccccccccdddddddd", new String(key.getData()) + new String(key.getKey()) + new String(key.getIv()) + new String(key.getSignature()));
		assertInstanceOf(EmptyMessage.class, read(packet(71, 0, new byte[0]), 65557));
		assertArrayEquals(bytes("abcd"), assertInstanceOf(BytesMessage.class, read(packet(326, 0, bytes("\0\0\0\0abcd\0")), 65562)).getData());
		assertEquals("FEATURE f1", assertInstanceOf(ValueHolder.class, read(packet(272, 0, bytes("\0\0\0\0FEATURE f1\0")), 65576)).getLicenseText());
		StringPair available = assertInstanceOf(StringPair.class, read(packet(345, 0, bytes("f1\0x\0ok\0")), 65881));
		assertEquals("f1 ok", available.lookupHostName() + " " + available.getSecond());
	}

	/**
	 * The checks on what is received: the record checksum of revision 3, the CRC and the header
	 * checksum of revision 4, and the mask from the key exchange values.
	 */
	@Test
	void checksumsCrcAndMasks() throws Exception
	{
		byte[] rev3 = seal(record('W', 2, "-5"), KEY);
		rev3[100] ^= 1;
		LicenseException ex = assertThrows(LicenseException.class, () -> Message.receive(stream(rev3), KEY, true));
		assertEquals("-12/1020", ex.getErrorCode() + "/" + ex.getSubCode());

		byte[] body = seal(packet(87, 0, bytes("\0\0-5\0")), KEY);
		body[22] ^= 1;
		ex = assertThrows(LicenseException.class, () -> Message.receive(stream(body), KEY, true));
		assertEquals("-12/1020", ex.getErrorCode() + "/" + ex.getSubCode());
		byte[] header = seal(packet(87, 0, bytes("\0\0-5\0")), KEY);
		header[10] ^= 1;
		ex = assertThrows(LicenseException.class, () -> Message.receive(stream(header), KEY, true));
		assertEquals("-12/1019", ex.getErrorCode() + "/" + ex.getSubCode());

		// the heartbeat packet: length, type, CRC-16 (reflected, polynomial 0x3a5d) over bytes 4 on,
		// and the sum of the header bytes but the checksum itself
		byte[] ping = PacketCodec.getInstance().encodeHeartbeat();
		assertEquals(36, (ping[4] & 255) << 8 | (ping[5] & 255));
		assertEquals(321, (ping[6] & 255) << 8 | (ping[7] & 255));
		int crc = 0;
		for (int i = 4; i < ping.length; i++)
		{
			crc ^= ping[i] & 255;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x3a5d : crc >>> 1;
		}
		assertEquals(crc, (ping[2] & 255) << 8 | (ping[3] & 255));
		assertEquals(headerSum(ping), ping[1]);

		// key exchange values travel as 8 hex digits masked with the seeds
		for (int value : new int[] { 0, 5, -1, 0x12ff210 })
		{
			byte[] masked = CommRev3Codec.encodeMaskedHex(value, KEY);
			assertEquals(value, CommRev3Codec.parseHexInt(masked, KEY));
			assertEquals(Integer.toHexString(value), text(masked, 0));
		}
	}

	/** Bytes with the high bit set count unsigned in the status checksum and the block offset. */
	@Test
	void highBytesReadUnsigned() throws Exception
	{
		byte[] body = new byte[127];
		for (int o = 2; o <= 112; o += 11)
			body[o] = '0';
		body[123] = (byte)0x80;
		body[124] = (byte)0xff;
		byte[] rev3 = record('J');
		System.arraycopy(body, 123, rev3, 123, 2);
		Field checksum = StatusRecord.class.getDeclaredField("checksum");
		checksum.setAccessible(true);
		assertEquals(0xff80, checksum.get(read(rev3, 65560)));
		assertEquals(0xff80, checksum.get(read(packet(74, 0, body), 65560)));

		byte[] block = record('x');
		block[111] = 1;
		block[113] = (byte)0x80;
		Field offset = BlockMessage.class.getDeclaredField("offset_");
		offset.setAccessible(true);
		assertEquals(0x10080, offset.get(CommRev3Codec.getInstance().decodeBlock(block)));
	}

	/**
	 * Record lengths: revision 3 lists span 147-byte records of 134 data bytes and the next
	 * message follows them; revision 4 lengths are unsigned and at least the header.
	 */
	@Test
	void recordLengths() throws Exception
	{
		assertEquals(147, new Header(Arrays.copyOf(record('L', 2, "134"), 20)).getLength());
		assertEquals(294, new Header(Arrays.copyOf(record('L', 2, "135"), 20)).getLength());
		assertEquals(147, new Header(Arrays.copyOf(record('O', 2, "135"), 20)).getLength());
		assertThrows(RuntimeException.class, () -> new Header(Arrays.copyOf(record('L', 2, "-1"), 20)));

		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)('a' + i % 26);
		byte[] first = record('L', 2, "200");
		System.arraycopy(data, 0, first, 13, 134);
		byte[] second = new byte[147];
		System.arraycopy(data, 134, second, 13, 66);
		byte[] sealed = seal(first, KEY);
		CommRev3Codec.xorMask2(second, KEY);
		ByteArrayInputStream in = stream(sealed, second, seal(record('G'), KEY));
		assertArrayEquals(data, assertInstanceOf(BytesMessage.class, Message.receive(in, KEY, true)).getData());
		assertInstanceOf(EmptyMessage.class, Message.receive(in, KEY, true));

		byte[] big = seal(packet(71, 0, new byte[0]), 0);
		big[4] = (byte)0xff;
		big[5] = (byte)0xfe;
		big[1] = headerSum(big);
		assertEquals(65534, new Header(big).getLength());
		byte[] tiny = seal(packet(71, 0, new byte[0]), 0);
		tiny[5] = 19;
		tiny[1] = headerSum(tiny);
		LicenseException ex = assertThrows(LicenseException.class, () -> new Header(tiny));
		assertEquals("-506/1017", ex.getErrorCode() + "/" + ex.getSubCode());
	}

	/** A revision 4 record with the continuation flag takes in the following packets, and no more. */
	@Test
	void continuationRecords() throws Exception
	{
		byte[] block = packet(296, 1, bytes("k\0i\0"));
		byte[] more = packet(296, 0, bytes("s\0p\0"));
		byte[] ok = packet(79, 0, new byte[] { 11, 19, 1, 4, 0, 0, 0 });
		ByteArrayInputStream in = stream(seal(block, KEY), seal(more, KEY), seal(ok, KEY));
		assertEquals(65573, assertInstanceOf(BlockMessage.class, Message.receive(in, KEY, true)).getMessageType());
		assertEquals(65561, Message.receive(in, KEY, true).getMessageType());
		assertEquals(0, in.available());
	}

	/** The requests the server reads: hello and checkout in both revisions, key exchange in 3. */
	@Test
	void requestLayouts()
	{
		ExtendedRecord checkout = new ExtendedRecord("f1", "1.0", 2, null);
		checkout.setPriority(1);
		checkout.setContent(bytes("KEY"));
		checkout.setWeight(7);
		checkout.setOffset(9);
		checkout.setExtra("host1");
		byte[] b = CommRev3Codec.getInstance().encodeExtended(checkout);
		assertEquals("o 2 q f1 1.0 7 9 PORT_AT_HOST_PLUS    KEY", (char)b[0] + " " + text(b, 2) + " " + (char)b[7] + " " + text(b, 8) + " "
				+ text(b, 39) + " " + text(b, 50) + " " + text(b, 61) + " " + text(b, 72) + " " + text(b, 93));
		b = PacketCodec.getInstance().encodeExtended(checkout);
		assertEquals(257, (b[6] & 255) << 8 | (b[7] & 255));
		assertEquals("f1\0host1\0\0\0\0\0\0\1q\0KEY\0" + "1.0\0PORT_AT_HOST_PLUS   \0\0\0", new String(b, 20, b.length - 20, StandardCharsets.ISO_8859_1));

		UserMessage hello = new UserMessage();
		hello.activate();
		hello.setLevel(3);
		hello.setUserName("user1");
		hello.setCompany("host1");
		hello.setAddress("display1");
		hello.setEmail("platform1");
		hello.setCount(300);
		b = CommRev3Codec.getInstance().encodeHello(hello);
		assertEquals("h13 platform1 host1 user1 display1 ff", (char)b[0] + "" + (char)b[2] + (char)b[3] + " " + text(b, 4) + " " + text(b, 25) + " "
				+ text(b, 58) + " " + text(b, 69) + " " + text(b, 141));
		b = PacketCodec.getInstance().encodeHello(hello);
		assertEquals(258, (b[6] & 255) << 8 | (b[7] & 255));
		assertEquals("platform1|host1|display1|user1|java_01|", new String(b, 32, b.length - 32, StandardCharsets.ISO_8859_1).replace('\0', '|'));
		assertFalse(hello.exceedsLimits());
		hello.setEmail("x".repeat(21));
		assertTrue(hello.exceedsLimits());

		KeyMessage exchange = new KeyMessage();
		exchange.setMarker();
		exchange.setTimestamp(0xabc);
		exchange.setData(bytes("11111111"));
		exchange.setKey(bytes("22222222"));
		exchange.setIv(bytes("33333333"));
		exchange.setSignature(bytes("44444444"));
		exchange.setCode();
		b = CommRev3Codec.getInstance().encodeHandshake(exchange);
		assertEquals("a1 11111111 abc 22222222 33333333 44444444", (char)b[0] + "" + (char)b[2] + " " + text(b, 4) + " " + text(b, 13) + " "
				+ text(b, 22) + " " + text(b, 31) + " " + text(b, 40));
		assertEquals(300, (b[49] & 255) | (b[50] & 255) << 8);
	}
}
