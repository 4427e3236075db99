/*
 * Encodes and decodes the binary packets of a license-server message protocol. Encoders write a
 * body into a ByteArrayOutputStream and hand it to finishPacket, which adds a 20-byte header:
 * marker byte 47 at offset 0, a checksum at 1, a CRC-16 at 2, the total length at 4 and the wire
 * message type at 6. Decoders skip that header and read big-endian ints and shorts and
 * zero-terminated strings with the static read helpers, or copy fields from fixed offsets. Packets
 * whose first byte is not 47, and several message kinds, are handed to the CommRev3Codec
 * singleton. The CRC table is static state that the constructor allocates and the first crc16 call
 * fills, so getInstance has to run before any packet is built or checked.
 */
package com.app.protocol;

import com.license.client.LicenseException;
import com.app.license.deduction.Deduction;
import com.app.license.fulfillment.DetailedFulfillment;
import com.app.license.fulfillment.Fulfillment;
import com.app.license.fulfillment.Collector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

public final class PacketCodec extends TypeVisitor {
    /**
     * Holds 256 CRC-16 values, one per byte value. The constructor allocates it and crc16 fills it
     * the first time it runs while crcReady is 0.
     */
    private static short[] crcTable;
    /**
     * Stays 0 until crc16 has filled crcTable, then becomes 1. The constructor sets it back to 0,
     * so a newly built instance also rebuilds the table.
     */
    private static int crcReady;
    /**
     * Set by getInstance on its first call and returned by every later call.
     */
    private static PacketCodec myInstance;

    /**
     * Private, so getInstance is the only way to obtain an instance. It allocates an empty table
     * for crc16 to fill later.
     */
    private PacketCodec() {
        crcTable = new short[256];
        crcReady = 0;
    }

    // CRC-16 over the packet starting after the first four header bytes; the table is built on first use.
    private static short crc16(byte[] buf, int i) {
        // The table is built once and reused by every later call to crc16.
        if (crcReady == 0) {
            int i2;
            // For each byte value, runs eight shift steps of a reflected shift register with
            // polynomial 0x3a5d. Because s3 starts at 0 and the polynomial's top bit is clear,
            // every entry stays non-negative, so the arithmetic right shift acts like a logical
            // one.
            for (short s = (short) 0; s < (short) 256; s++) {
                short s2 = s;
                short s3 = (short) 0;
                for (i2 = 8; i2 != 0; i2--) {
                    // If the low bit of the remaining data differs from the register's low bit,
                    // the register is shifted and then XORed with the polynomial. Otherwise it is
                    // only shifted.
                    if (((s2 ^ s3) & 1) != 0) {
                        s3 = (short) ((s3 >> 1) ^ 0x3a5d);
                    } else {
                        s3 >>= 1;
                    }
                    s2 >>= 1;
                }
                crcTable[s] = s3;
            }
            crcReady = 1;
        }
        short s4 = (short) 0;
        for (int i4 = 0; i4 < i; i4 = i4 + 1) {
            // Uses the low byte of the running CRC XOR the next data byte as the table index.
            // Reading starts at buf[4], so with i = packet.length - 4 the CRC covers bytes 4 to
            // the end. For a 24-byte packet it covers bytes 4 to 23, but not the marker, the
            // checksum or the CRC field.
            s4 = (short) ((crcTable[(buf[i4 + 4] ^ ((byte) s4)) & 255]) ^ (s4 >> 8));
        }
        return s4;
    }

    /**
     * Copies up to count bytes and stops early at the end of either array, so count may be larger
     * than what fits. A null source copies nothing.
     */
    private static void copyBytes(byte[] dst, int dstOffs, int count, byte[] src, int srcOffs) {
        if (src != null) {
            int i = 0;
            while (i < count && dstOffs + i < dst.length && srcOffs + i < src.length) {
                dst[dstOffs + i] = src[srcOffs + i];
                i++;
            }
        }
    }

    // Prepends the 20-byte header: marker, checksum, CRC, length and message type.
    private static byte[] finishPacket(ByteArrayOutputStream bos, int type) {
        // The body lands at offset 20 in a new array that is 20 bytes longer. For a 5-byte body,
        // the packet is 25 bytes long and 25 is stored at offset 4.
        byte[] input = bos.toByteArray();
        byte[] packet = new byte[(input.length + 20)];
        copyBytes(packet, 20, input.length, input, 0);
        packet[0] = (byte) 47;
        // Type and zeroed fields are written before the CRC because the CRC covers offset 4
        // onward. Only the low 16 bits of type and length are kept.
        putShort(packet, 6, (short) type);
        clearInt(packet, 8);
        clearInt(packet, 12);
        putShort(packet, 16, (short) 0);
        putShort(packet, 18, (short) 0);
        putShort(packet, 4, (short) packet.length);
        // The length is written before the CRC because the CRC covers it. The checksum is computed
        // last because it covers the CRC bytes 2 and 3.
        putShort(packet, 2, crc16(packet, packet.length - 4));
        packet[1] = checksum(packet);
        return packet;
    }

    // Sum of the first header byte and header bytes 2 to 19.
    private static byte checksum(byte[] packet) {
        // The sum is kept in a byte, so it wraps modulo 256. Byte 1 is left out because it holds
        // the checksum itself.
        byte sum = packet[0];
        for (int i = 2; i < 20; i++) {
            sum += packet[i];
        }
        return sum;
    }

    /**
     * Zeros the four bytes from b[n] to b[n + 3].
     */
    private static void clearInt(byte[] b, int n) {
        b[n + 1] = (byte) 0;
        b[n + 0] = (byte) 0;
        b[n + 2] = (byte) 0;
        b[n + 3] = (byte) 0;
    }

    /**
     * Advances the stream past one deduction record: two strings, six ints, a string and two ints.
     * The values are read and dropped, and an empty Deduction is returned. Any failure is rethrown
     * as a RuntimeException.
     */
    private static Deduction decodeDeduction(ByteArrayInputStream in) {
        try {
            Deduction c = new Deduction();
            readString(in);
            readString(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readString(in);
            readInt(in);
            readInt(in);
            return c;
        } catch (Throwable t) {
            throw new RuntimeException("decodeDeduction failed.");
        }
    }

    /**
     * Skips an int, eight strings, fourteen ints and two strings. It then reads a count and
     * decodes that many deduction records into the result, so the stream ends up after the last
     * one. A count of zero or less adds none.
     */
    private static DetailedFulfillment decodeDetailedFulfillment(ByteArrayInputStream in) {
        try {
            DetailedFulfillment d = new DetailedFulfillment();
            readInt(in);
            readString(in);
            readString(in);
            readString(in);
            readString(in);
            readString(in);
            readString(in);
            readString(in);
            readString(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readString(in);
            readString(in);
            int dc = readInt(in);
            for (int i = 0; i < dc; i++) {
                d.addDeduction(decodeDeduction(in));
            }
            return d;
        } catch (Throwable t) {
            throw new RuntimeException("decodeDetailedFulfillment failed.");
        }
    }

    /**
     * Skips one plain record of four strings and six ints and returns an empty Fulfillment.
     */
    private static Fulfillment decodeFulfillment(ByteArrayInputStream in) {
        try {
            Fulfillment f = new Fulfillment();
            readString(in);
            readString(in);
            readString(in);
            readString(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
            return f;
        } catch (Throwable t) {
            throw new RuntimeException("decodeFulfillment failed.");
        }
    }

    /**
     * Stores val big-endian in b[addr] and b[addr + 1].
     */
    private static void putShort(byte[] b, int addr, short val) {
        int addr2 = addr + 1;
        b[addr] = (byte) (val >> 8);
        b[addr2] = (byte) val;
    }

    private static short getShort(byte[] b, int addr) {
        int addr2 = addr + 1;
        // Big-endian read. Only the low byte is masked, so the high byte's sign carries through.
        // For example, 0x01 0x2C gives 300 and 0xFF 0xFF gives -1.
        return (short) ((b[addr] << 8) + (b[addr2] & 255));
    }

    private static ByteArrayInputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Builds the codec on the first call and returns that same instance on every later call.
     */
    public static TypeVisitor getInstance() {
        if (myInstance == null) {
            myInstance = new PacketCodec();
        }
        return myInstance;
    }

    @Override
    public final EmptyMessage decodeHeartbeatResponse(byte[] packet) {
        return CommRev3Codec.getInstance().decodeHeartbeatResponse(packet);
    }

    @Override
    public final byte[] encodeFulfillStatus() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(0);
        throw null;
    }

    @Override
    public final byte[] encodeFulfillStatusResp() {
        throw new RuntimeException("encodeFulfillStatusResp unimplemented");
    }

    @Override
    public final VersionMessage decodeNUsers(byte[] packet) {
        // decodeDecimal rewinds the stream after each value, so 22, 33 and 44 are offsets from the
        // start of the packet.
        ByteArrayInputStream in = toInputStream(packet);
        VersionMessage g = new VersionMessage();
        try {
            g.setMajor(decodeDecimal(in, 22));
            g.setMinor(decodeDecimal(in, 33));
            // The decimal text is parsed as an int and widened to long, so the timestamp cannot go
            // beyond the int range.
            g.setTimestamp((long) decodeDecimal(in, 44));
            return g;
        } catch (Throwable t) {
            throw new RuntimeException("decodeNUsers failed.");
        }
    }

    @Override
    public final byte[] encodeQueued() {
        throw new RuntimeException("encodeQueued unimplemented");
    }

    @Override
    public final byte[] encodeNUsers() {
        throw new RuntimeException("encodeNUsers unimplemented");
    }

    private static int decodeDecimal(ByteArrayInputStream in, int skip) {
        // A new ByteArrayInputStream has its mark at position 0, and the reset below returns to
        // it. Each call therefore measures skip from the packet start, not from the end of the
        // previous field.
        in.skip((long) skip);
        String ds = readString(in);
        try {
            // The text up to the next zero byte must be a plain decimal integer. Text such as
            // "12a" raises NumberFormatException, which is rethrown as a RuntimeException with the
            // parser's message.
            int i = Integer.parseInt(ds);
            in.reset();
            return i;
        } catch (NumberFormatException e) {
            throw new RuntimeException("decodeDecimal NumberFormatException: " + e.getMessage());
        }
    }

    @Override
    public final ResponseMessage decodeNotAdmin(byte[] packet) {
        ResponseMessage h = new ResponseMessage();
        ByteArrayInputStream in = toInputStream(packet);
        try {
            // Skips the header and one 4-byte body field, then returns an empty record.
            in.skip(20);
            readInt(in);
            return h;
        } catch (Throwable t) {
            throw new RuntimeException("decodeNotAdmin failed");
        }
    }

    @Override
    public final byte[] encodeNoUser() {
        throw new RuntimeException("encodeNoUser unimplemented");
    }

    @Override
    public final byte[] encodeHandshake(KeyMessage msg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] tmp = new byte[4];
        byte[] data = msg.getData();
        byte[] key = msg.getKey();
        byte[] iv = msg.getIv();
        byte[] signature = msg.getSignature();
        try {
            // Body layout: one marker byte, a 4-byte code written by CommRev3Codec.writeInt, the
            // timestamp as zero-terminated hex text, then the raw data, key, iv and signature
            // arrays back to back with no length prefixes. The receiver must therefore know each
            // array's length.
            bos.write(msg.getMarker());
            CommRev3Codec.writeInt(tmp, 0, msg.getCode());
            for (byte b : tmp) {
                bos.write(b);
            }
            writeString(bos, Long.toHexString(msg.getTimestamp()));
            for (byte b : data) {
                bos.write(b);
            }
            for (byte b : key) {
                bos.write(b);
            }
            for (byte b : iv) {
                bos.write(b);
            }
            for (byte b : signature) {
                bos.write(b);
            }
        } catch (Throwable t) {
            throw new RuntimeException("encodeHandshake failed");
        }
        // Wire type 317.
        return finishPacket(bos, 317);
    }

    @Override
    public final BytesMessage decodeLicenseFileData(byte[] packet) {
        BytesMessage a = new BytesMessage();
        // The copy holds packet.length - 25 bytes taken from offset 24 on, so the last byte of the
        // packet is left out. A 100-byte packet gives 75 bytes, taken from offsets 24 to 98. The
        // array is sized before the try, so a packet shorter than 25 bytes fails without being
        // wrapped.
        byte[] data = new byte[((packet.length - 24) - 1)];
        try {
            // packet.length is larger than data can hold, but copyBytes stops when data is full.
            copyBytes(data, 0, packet.length, packet, 24);
            a.setData(data);
            return a;
        } catch (Throwable t) {
            throw new RuntimeException("decodeLicenseFileData failed");
        }
    }

    @Override
    public final byte[] encodeHello(UserMessage msg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low 8 bits of status and level.
        bos.write((byte) msg.getStatus());
        bos.write((byte) msg.getLevel());
        // The fixed bytes 11 and 19, the short 84 and the zero int are written the same way on
        // every call, before the caller's count and strings.
        bos.write(11);
        bos.write(19);
        writeShort(bos, (short) 84);
        writeShort(bos, (short) msg.getCount());
        writeInt(bos, 0);
        writeString(bos, msg.getEmail());
        writeString(bos, msg.getCompany());
        writeString(bos, msg.getAddress());
        writeString(bos, msg.getUserName());
        // Four strings from msg, then a fixed client tag, each zero-terminated. Wire type 258.
        writeString(bos, "java_01");
        return finishPacket(bos, 258);
    }

    @Override
    public final byte[] encodeNamedValue(NamedValue msg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeString(bos, msg.getName());
        writeString(bos, msg.getType());
        String c = msg.getContent();
        // A null content is sent as flag byte 0 followed by a lone terminator. Any other content,
        // empty included, gets flag byte 49 first, so the receiver can tell null from empty.
        bos.write(c == null ? 0 : 49);
        writeString(bos, c);
        return finishPacket(bos, 256);
    }

    @Override
    public final byte[] encodeExtended(ExtendedRecord msg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Only the low byte of the priority is compared below.
        byte mode = (byte) msg.getPriority();
        int flag = 0;
        writeString(bos, msg.getName());
        writeString(bos, msg.getExtra());
        writeString(bos, null);
        writeShort(bos, (short) 0);
        bos.write(0);
        bos.write(0);
        bos.write(1);
        // Priority 0 gives 48 and priorities 1 or 2 give 49. Any other priority leaves 0. With
        // 0x40 ORed in, the byte sent is 112, 113 or 64.
        if (mode == 0) {
            flag = 48;
        } else if (mode == 2 || mode == 1) {
            flag = 49;
        }
        bos.write((byte) (flag | 0x40));
        writeString(bos, null);
        writeString(bos, msg.getContent());
        writeString(bos, msg.getKind());
        String portAtHost = msg.getSource();
        // A null source is replaced by fixed padded text, so the field is never sent empty.
        if (portAtHost == null) {
            portAtHost = "PORT_AT_HOST_PLUS   ";
        }
        writeString(bos, portAtHost);
        writeString(bos, null);
        writeString(bos, null);
        // Wire type 257. Each null string above is sent as a lone zero byte.
        return finishPacket(bos, 257);
    }

    @Override
    public final PayloadMessage decodeFulfillStatusResp(byte[] packet) {
        try {
            ByteArrayInputStream in = toInputStream(packet);
            PayloadMessage c = new PayloadMessage();
            Collector cl = new Collector();
            in.skip(20);
            // After the header, one byte picks the record layout. A value of 1 means detailed
            // records and any other value means plain ones. A 4-byte big-endian count follows.
            byte bb = (byte) in.read();
            int count = readInt(in);
            int i;
            if (bb == (byte) 1) {
                // The records are read in order from the same stream, so each decoder must consume
                // exactly its own record.
                for (i = 0; i < count; i++) {
                    cl.add(decodeDetailedFulfillment(in));
                }
            } else {
                for (i = 0; i < count; i++) {
                    cl.add(decodeFulfillment(in));
                }
            }
            c.setPayload(cl);
            return c;
        } catch (Throwable t) {
            throw new RuntimeException("decodeFulfillStatusResp failed.");
        }
    }

    @Override
    public final SimpleRecord decodeTooSoon(byte[] packet) {
        SimpleRecord e = new SimpleRecord();
        ByteArrayInputStream in = toInputStream(packet);
        try {
            // Same layout as decodeNotAdmin: one 4-byte body field is skipped and an empty record
            // is returned.
            in.skip(20);
            readInt(in);
            return e;
        } catch (Throwable t) {
            throw new RuntimeException("decodeTooSoon failed");
        }
    }

    private static void writeString(ByteArrayOutputStream os, String str) {
        byte[] b;
        // Bytes use the platform default charset. Null and empty strings both come out as a lone
        // zero byte, and a string that contains a zero byte will be cut short when it is read
        // back.
        if (!(str == null || (b = str.getBytes()) == null || b.length <= 0)) {
            os.write(b, 0, b.length);
        }
        os.write(0);
    }

    private static void writeInt(ByteArrayOutputStream os, int num) {
        // Big-endian. write keeps only the low 8 bits, so the top byte can be passed unmasked.
        os.write(num >>> 24);
        os.write((num >> 16) & 255);
        os.write((num >> 8) & 255);
        os.write(num & 255);
    }

    @Override
    public final Counter decodeVdCapacityResp() {
        // Returns an empty Counter without reading any packet.
        return new Counter();
    }

    private static String readString(ByteArrayInputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Stops at the first zero byte, which is used up but not kept, or at the end of the
        // stream. At the end of the stream the result is an empty string.
        int len = in.available();
        for (int i = 0; i < len; i++) {
            int n = in.read();
            byte b = (byte) n;
            if (b == (byte) 0) {
                break;
            }
            bos.write(b);
        }
        return new String(bos.toByteArray());
    }

    @Override
    public final QueryMessage decodeFulfillStatus() {
        throw new RuntimeException("decodeFulfillStatus unimplemented");
    }

    @Override
    public final StringList decodeVendorListResp(byte[] packet) {
        try {
            ByteArrayInputStream in = toInputStream(packet);
            StringList v = new StringList();
            in.skip(20);
            // After the header come a 2-byte item count and a second 2-byte field that is skipped.
            // Then count zero-terminated strings follow. A count of zero or less gives an empty
            // list.
            int count = readShort(in);
            readShort(in);
            for (int i = 0; i < count; i++) {
                v.addItem(readString(in));
            }
            return v;
        } catch (Throwable t) {
            throw new RuntimeException("decodeVendorListResp failed.");
        }
    }

    @Override
    public final StatusMessage decodeNoUser(byte[] packet) {
        StatusMessage i = new StatusMessage();
        ByteArrayInputStream in = toInputStream(packet);
        try {
            // Same layout as decodeNotAdmin and decodeTooSoon.
            in.skip(20);
            readInt(in);
            return i;
        } catch (Throwable t) {
            throw new RuntimeException("decodeNoUser failed");
        }
    }

    private static void writeShort(ByteArrayOutputStream os, short num) {
        // Big-endian, high byte first.
        os.write((num >> 8) & 255);
        os.write(num & 255);
    }

    private static short readShort(ByteArrayInputStream in) {
        // read returns 0 to 255 for each byte, so the cast to short supplies the sign. For
        // example, 0x00 0x03 gives 3 and 0xFF 0xFE gives -2.
        return (short) ((in.read() << 8) + in.read());
    }

    private static int readInt(ByteArrayInputStream in) {
        // Big-endian. The first byte shifted into the top position supplies the sign, and the
        // lower three bytes are masked into their own positions.
        return (in.read() << 24) + ((in.read() << 16) & 16711680) + ((in.read() << 8) & 65280) + (in.read() & 255);
    }

    @Override
    public final byte[] encodeVendorList() {
        new ByteArrayOutputStream();
        throw null;
    }

    @Override
    public final KeyMessage decodeHandshake(byte[] packet) {
        KeyMessage e = new KeyMessage();
        byte[] data = new byte[8];
        byte[] key = new byte[8];
        byte[] iv = new byte[8];
        byte[] signature = new byte[8];
        try {
            int i;
            int i2 = 0;
            // Copies four 8-byte fields from fixed packet offsets: 24 to 31, 42 to 49, 51 to 58
            // and 60 to 67. The bytes between them are not read. A packet shorter than 68 bytes
            // fails and is rethrown as a RuntimeException.
            for (i = 24; i < 32; i++) {
                data[i2] = packet[i];
                i2++;
            }
            e.setData(data);
            i2 = 0;
            for (i = 42; i < 50; i++) {
                key[i2] = packet[i];
                i2++;
            }
            e.setKey(key);
            i2 = 0;
            for (i = 51; i < 59; i++) {
                iv[i2] = packet[i];
                i2++;
            }
            e.setIv(iv);
            i2 = 0;
            for (i = 60; i < 68; i++) {
                signature[i2] = packet[i];
                i2++;
            }
            e.setSignature(signature);
            return e;
        } catch (Throwable t) {
            throw new RuntimeException("decodeHandshake failed");
        }
    }

    @Override
    public final void maskRecord(byte[] packet, int initializationVector) {
        CommRev3Codec.getInstance().maskRecord(packet, initializationVector);
    }

    @Override
    public final byte[] encodeHeartbeatResponse(EmptyMessage msg) {
        return CommRev3Codec.getInstance().encodeHeartbeatResponse(msg);
    }

    @Override
    public final byte[] encodeTooSoon() {
        throw new RuntimeException("encodeTooSoon unimplemented");
    }

    @Override
    public final byte[] encodeLimitedString(LimitedString msg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Body: the version as one byte, the text as a zero-terminated string, then a zero
            // int. Wire type 357.
            bos.write(msg.getVersion());
            writeString(bos, msg.getText());
            writeInt(bos, 0);
        } catch (Throwable t) {
            throw new RuntimeException("encodeClockSetting failed");
        }
        return finishPacket(bos, 357);
    }

    @Override
    public final ExtendedMessage decodeNoSuchFeature(byte[] packet) {
        return CommRev3Codec.getInstance().decodeNoSuchFeature(packet);
    }

    @Override
    public final byte[] encodeFeatureAvailable() {
        throw new RuntimeException("encodeFeatureAvailable unimplemented");
    }

    @Override
    public final byte[] encodeTryAnother() {
        throw new RuntimeException("encodeTryAnother unimplemented");
    }

    @Override
    protected final StringPair decodeFeatAvailResp(byte[] packet) {
        ByteArrayInputStream in = new ByteArrayInputStream(packet);
        // Reads three zero-terminated strings after the header and drops the middle one. There is
        // no try here, so errors from the stream or the constructor are not wrapped.
        in.skip(20);
        String first = readString(in);
        readString(in);
        String second = readString(in);
        return new StringPair(first, second);
    }

    @Override
    public final byte[] encodeNeedHostId() {
        throw new RuntimeException("encodeNeedHostId unimplemented");
    }

    @Override
    public final byte[] encodeWhat() {
        throw new RuntimeException("encodeWhat unimplemented");
    }

    @Override
    public final FeatureMessage decodeNeedHostId(byte[] packet) {
        FeatureMessage f = new FeatureMessage();
        ByteArrayInputStream in = toInputStream(packet);
        System.out.println("decodeNeedHostid entered .................");
        in.skip(20);
        // The first string after the header must split on whitespace into exactly two integers.
        // For example, "3 12" gives count 3 and index 12. Any other number of tokens is rejected
        // before parsing.
        String text = readString(in);
        StringTokenizer st = new StringTokenizer(text);
        if (st.countTokens() != 2) {
            throw new RuntimeException("Bad NeedHostidMessage");
        }
        int type;
        try {
            type = Integer.parseInt(st.nextToken());
        } catch (NumberFormatException ne) {
            throw new RuntimeException("BadHostidMessage type: " + ne.getMessage());
        }
        int offset;
        try {
            offset = Integer.parseInt(st.nextToken());
        } catch (NumberFormatException ne2) {
            throw new RuntimeException("BadHostidMessage offset: " + ne2.getMessage());
        }
        f.setCount(type);
        f.setIndex(offset);
        return f;
    }

    @Override
    public final LicenseMessage decodeOK(byte[] packet) {
        ByteArrayInputStream in = toInputStream(packet);
        LicenseMessage b = new LicenseMessage();
        in.skip(20);
        // Four single bytes after the header, then three zero-terminated strings. At the end of
        // the stream read returns -1, which becomes byte -1.
        b.setKind((byte) in.read());
        b.setCategory((byte) in.read());
        b.setPriority((byte) in.read());
        b.setVersion((byte) in.read());
        b.setName(readString(in));
        b.setVendor(readString(in));
        b.setExpiry(readString(in));
        return b;
    }

    @Override
    public final byte[] encodeNoSuchFeature(ExtendedMessage msg) {
        return CommRev3Codec.getInstance().encodeNoSuchFeature(msg);
    }

    @Override
    public final byte[] encodeCredential(Credential msg) {
        return CommRev3Codec.getInstance().encodeCredential(msg);
    }

    @Override
    public final StatusRecord decodeFeatBundle(byte[] bytes) {
        StatusRecord statusInfo = new StatusRecord();
        ByteArrayInputStream in = toInputStream(bytes);
        try {
            // Eleven decimal fields sit at absolute offsets from 22 to 132, 11 bytes apart.
            // decodeDecimal rewinds after each one.
            statusInfo.setId(decodeDecimal(in, 22));
            statusInfo.setType(decodeDecimal(in, 33));
            statusInfo.setLength(decodeDecimal(in, 44));
            statusInfo.setOffset(decodeDecimal(in, 55));
            statusInfo.setFlags(decodeDecimal(in, 66));
            statusInfo.setMode(decodeDecimal(in, 77));
            statusInfo.setLevel(decodeDecimal(in, 88));
            statusInfo.setState(decodeDecimal(in, 99));
            statusInfo.setCount(decodeDecimal(in, 110));
            statusInfo.setLimit(decodeDecimal(in, 121));
            statusInfo.setTimeout(decodeDecimal(in, 132));
            int cs = 0;
            // Unlike the rest of the packet, this 4-byte value at offsets 143 to 146 is
            // little-endian. For example, bytes 01 00 00 00 give 1.
            for (int o = 0; o < 4; o++) {
                cs += (bytes[o + 143] & 255) << (o << 3);
            }
            statusInfo.setChecksum(cs);
            return statusInfo;
        } catch (Throwable t) {
            throw new RuntimeException("decodeFeatBundle failed");
        }
    }

    @Override
    public final ValueHolder decodeReplyOkCheckout(byte[] packet) {
        ByteArrayInputStream in = toInputStream(packet);
        ValueHolder a = new ValueHolder();
        in.skip(20);
        // Skips one 4-byte field after the header. The rest up to the next zero byte becomes the
        // license text.
        readInt(in);
        a.setLicenseText(readString(in));
        return a;
    }

    @Override
    public final byte[] encodeHostId(ErrorMessage msg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Body: a 2-byte error code and zero-terminated text. Wire type 280, which getMessageType
        // maps to the same id as wire type 84.
        writeShort(bos, (short) msg.getErrorCode());
        writeString(bos, msg.getErrorText());
        return finishPacket(bos, 280);
    }

    @Override
    public final EmptyMarker decodeVendorList() {
        throw new RuntimeException("decodeVendorList unimplemented");
    }

    @Override
    public final Endpoint decodeTryAnother(byte[] packet) {
        ByteArrayInputStream in = toInputStream(packet);
        Endpoint d = new Endpoint();
        in.skip(20);
        // Layout after the header: host string, 4-byte port, second string, a 4-byte field that is
        // skipped, then two single bytes.
        d.setHost(readString(in));
        d.setPort(readInt(in));
        d.setSecond(readString(in));
        readInt(in);
        d.setFlag((byte) in.read());
        d.setCode((byte) in.read());
        return d;
    }

    @Override
    public final byte[] encodeHeartbeat() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The body is 16 zero bytes, so a heartbeat packet is always 36 bytes long. Wire type
            // 321.
            writeInt(bos, 0);
            writeInt(bos, 0);
            writeInt(bos, 0);
            writeInt(bos, 0);
        } catch (Throwable t) {
            throw new RuntimeException("encodeHeartbeat failed");
        }
        return finishPacket(bos, 321);
    }

    @Override
    public final void unmaskBody(byte[] packetData, Header header, int initializationVector) {
        // Only the bytes after the 20-byte header are XORed, so the header's length and type stay
        // readable for getMessageType and readLengthAt.
        CommRev3Codec.xorMask(packetData, 20, packetData.length - 20, initializationVector);
    }

    @Override
    public final byte[] encodeUsername2() {
        throw new RuntimeException("encodeUsername2 unimplemented");
    }

    @Override
    public final byte[] encodeUsername() {
        throw new RuntimeException("encodeUsername unimplemented");
    }

    @Override
    public final byte[] encodeOK() {
        throw new RuntimeException("encodeOK unimplemented");
    }

    @Override
    public final byte[] encodeNotAdmin() {
        throw new RuntimeException("encodeNotAdmin unimplemented");
    }

    @Override
    public final byte[] encodeVendorListResp() {
        throw new RuntimeException("encodeVendorListResp unimplemented");
    }

    @Override
    public final ConfigMessage decodeFeatureAvailable(byte[] packet) {
        ConfigMessage d = new ConfigMessage();
        try {
            // The 31 bytes at offsets 22 to 52 are decoded with the default charset and trimmed.
            // The flag is true unless byte 53 equals 48.
            d.setHostName(new String(packet, 22, 31).trim());
            d.setActive(packet[53] != 48);
            return d;
        } catch (Throwable t) {
            throw new RuntimeException("decodeFeatureAvailable failed");
        }
    }

    @Override
    public final TextValue decodeBinary(byte[] packet) {
        TextValue a = new TextValue();
        try {
            // Exactly 20 bytes from offset 22 are decoded with the default charset and not
            // trimmed.
            a.setText(new String(packet, 22, 20));
            return a;
        } catch (Throwable t) {
            throw new RuntimeException("decodeQueued Failed");
        }
    }

    @Override
    public final Counter decodeWhat(byte[] packet) {
        Counter w = new Counter();
        ByteArrayInputStream in = toInputStream(packet);
        try {
            // One decimal field at absolute offset 22.
            w.setCount(decodeDecimal(in, 22));
            return w;
        } catch (Throwable t) {
            throw new RuntimeException("decodeWhat failed");
        }
    }

    @Override
    public final byte[] encodeLicenseFileData() {
        throw new RuntimeException("encodeLicenseFileData unimplemented");
    }

    @Override
    public final BytesMessage decodeBytes(byte[] packet) {
        ByteArrayInputStream in = toInputStream(packet);
        BytesMessage l = new BytesMessage();
        in.skip(20);
        // Only the bytes up to the first zero after the header are kept, re-encoded with the
        // default charset, so binary data that contains a zero would be cut short.
        l.setData(readString(in).getBytes());
        return l;
    }

    @Override
    public final BlockMessage decodeBlock(byte[] packet) {
        ByteArrayInputStream in = toInputStream(packet);
        BlockMessage m = new BlockMessage();
        in.skip(20);
        // Four zero-terminated strings, then five big-endian ints. Start and end are widened from
        // int with sign extension, so they can be negative.
        m.setKey(readString(in).getBytes());
        m.setIv(readString(in).getBytes());
        m.setSalt(readString(in).getBytes());
        m.setPayload(readString(in).getBytes());
        m.setCount(readInt(in));
        m.setOffset(readInt(in));
        m.setStart((long) readInt(in));
        m.setEnd((long) readInt(in));
        m.setLength(readInt(in));
        return m;
    }

    @Override
    public final byte[] encodeFeatBundle() {
        throw new RuntimeException("encodeFeatBundle unimplemented");
    }

    @Override
    public final CounterMessage decodeGenericDaemonInfo(byte[] packet) {
        CounterMessage d = new CounterMessage();
        ByteArrayInputStream in = toInputStream(packet);
        try {
            // Decimal fields at absolute offsets 56, 67, 98 and 109. The two flags are true when
            // bytes 96 and 97 are not spaces.
            d.setRetries(decodeDecimal(in, 56));
            d.setTimeout(decodeDecimal(in, 67));
            d.setEnabled(((char) packet[96]) != ' ');
            d.setVerbose(((char) packet[97]) != ' ');
            d.setPort(decodeDecimal(in, 98));
            d.setMode(decodeDecimal(in, 109));
            // The three hex fields start at 121, 130 and 139 and are parsed by CommRev3Codec
            // directly from the array, not from the stream.
            d.setStartTime(CommRev3Codec.parseHexLong(packet, 121));
            d.setEndTime(CommRev3Codec.parseHexLong(packet, 130));
            d.setDuration(CommRev3Codec.parseHexLong(packet, 139));
            return d;
        } catch (Throwable t) {
            throw new RuntimeException("decodeGenericDaemonInfo failed");
        }
    }

    @Override
    public final byte[] encodeGenericDaemonInfo() {
        throw new RuntimeException("encodeGenericDaemonInfo unimplemented");
    }

    // Unsigned 16-bit length field at offset 4.
    @Override
    protected final int readLengthAt(byte[] packet, int size) {
        short len;
        // The length is stored as a signed short, so negative values are shifted back into 0 to
        // 65535. For example, a stored -25536 becomes 40000.
        if ((len = getShort(packet, 4)) >= 0) {
            return len;
        }
        return len + 65536;
    }

    // Unsigned 16-bit header field at offset 18.
    @Override
    protected final int readContinuationFlag(byte[] packet) {
        short value;
        // Same unsigned conversion, for offset 18. finishPacket always writes 0 there.
        if ((value = getShort(packet, 18)) >= 0) {
            return value;
        }
        return value + 65536;
    }

    @Override
    protected final void writeHeader(byte[] packet) {
        // The CRC in bytes 2 and 3 is rewritten, then the checksum in byte 1 that covers it.
        if (packet[0] == 47) {
            putShort(packet, 2, crc16(packet, packet.length - 4));
            packet[1] = checksum(packet);
            return;
        }
        // Packets without marker 47 get their header from the older codec.
        CommRev3Codec.getInstance().writeHeader(packet);
    }

    @Override
    protected final boolean isValid(byte[] packet) {
        if (packet[0] == 47) {
            // The CRC is checked first. The checksum is compared only when the CRC matches, and a
            // CRC mismatch returns false at once.
            if (getShort(packet, 2) == crc16(packet, packet.length - 4)) {
                return verifyChecksum(packet);
            }
            return false;
        }
        return CommRev3Codec.getInstance().isValid(packet);
    }

    @Override
    protected final boolean verifyChecksum(byte[] packet) {
        // Compares byte 1 with the sum that checksum computes over the header.
        if (packet[1] == checksum(packet)) {
            return true;
        }
        return false;
    }

    // Maps the wire type at offset 6 to the internal message id; other packet formats go to the older codec.
    @Override
    protected final int getMessageType(byte[] packet) {
        try {
            int type = 65552;
            // A null or empty packet throws LicenseException. A packet whose first byte is not 47,
            // and an unlisted wire type with marker 47, are passed on.
            if (packet != null && packet.length != 0) {
                if (packet[0] == 47) {
                    // Wire types 79, 269, 270, 271 and 273 all map to the same id, and so do 84
                    // and 280.
                    switch (getShort(packet, 6)) {
                        case 70:
                            type = 65556;
                            break;
                        case 71:
                            type = 65557;
                            break;
                        case 72:
                            type = 65558;
                            break;
                        case 73:
                            type = 65559;
                            break;
                        case 74:
                            type = 65560;
                            break;
                        case 77:
                            type = 65563;
                            break;
                        case 78:
                            type = 65564;
                            break;
                        case 79:
                        case 269:
                        case 270:
                        case 271:
                        case 273:
                            type = 65561;
                            break;
                        case 80:
                            type = 65565;
                            break;
                        case 81:
                            type = 65566;
                            break;
                        case 84:
                            type = 65567;
                            break;
                        case 87:
                            type = 65552;
                            break;
                        case 97:
                            type = 65537;
                            break;
                        case 256:
                            type = 65540;
                            break;
                        case 257:
                            type = 65542;
                            break;
                        case 258:
                            type = 65539;
                            break;
                        case 262:
                            type = 65544;
                            break;
                        case 266:
                            type = 65543;
                            break;
                        case 272:
                            type = 65576;
                            break;
                        case 275:
                            type = 65553;
                            break;
                        case 276:
                            type = 65569;
                            break;
                        case 277:
                            type = 65568;
                            break;
                        case 280:
                            type = 65567;
                            break;
                        case 281:
                            type = 65575;
                            break;
                        case 295:
                            type = 65572;
                            break;
                        case 296:
                            type = 65573;
                            break;
                        case 297:
                            type = 65574;
                            break;
                        case 326:
                            type = 65562;
                            break;
                        case 345:
                            type = 65881;
                            break;
                        case 353:
                            type = 65889;
                            break;
                        default:
                            type = CommRev3Codec.getInstance().getMessageType(packet);
                            break;
                    }
                } else {
                    type = CommRev3Codec.getInstance().getMessageType(packet);
                }
                return type;
            }
            throw new LicenseException(-506, 1021);
        } catch (Throwable t) {
            // The LicenseException thrown for an empty or null packet, and anything thrown by the
            // older codec, go through here and are rethrown unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so any Throwable, checked ones included,
        // leaves without a throws clause. Callers write throw sneakyThrow(t) so the method still
        // ends in a throw.
        throw (T) thrown;
    }
}
