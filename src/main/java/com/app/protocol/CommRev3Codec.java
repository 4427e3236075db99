/*
 * Converts protocol messages to and from fixed 147-byte records. Byte 0 selects the message type,
 * byte 1 holds an additive checksum, and fields sit at fixed offsets as zero-terminated ASCII
 * decimal, hex text or raw bytes. On receipt, getMessageType maps byte 0 to a type id,
 * readLengthAt gives the total size (several records only for the list type), unmaskBody strips
 * the XOR mask and isValid checks byte 1. Encoders fill a zeroed record through copyBytes,
 * writeDecimal and writeHex, which cut values to field width; decoders read fields back through
 * readField and its parsers. One stateless instance is shared, and many encode and decode methods
 * only throw a RuntimeException.
 */
package com.app.protocol;

import com.license.client.LicenseException;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public final class CommRev3Codec extends TypeVisitor {
  /**
   * Shared instance, created on first use; the codec keeps no per-instance fields, so any instance
   * behaves the same.
   */
  private static CommRev3Codec instance;
  
  private CommRev3Codec() {}
  
  /**
   * Creates the instance without locking; concurrent first calls may build more than one, which
   * act identically.
   */
  public static TypeVisitor getInstance() {
    if (instance == null)
      instance = new CommRev3Codec(); 
    return instance;
  }
  
  /**
   * Accepts every buffer without inspecting it; the byte-1 checksum is compared separately by
   * isValid.
   */
  @Override
  public final boolean verifyChecksum(byte[] buf) { return true; }
  
  /**
   * Masks every byte of buf, type and checksum bytes included, with the 4-byte key taken from the
   * seed.
   */
  @Override
  public final void maskRecord(byte[] buf, int initializationVector) { xorMask(buf, initializationVector); }
  
  /**
   * Removes the mask from a message whose total length comes from hdr. The first 20 bytes of the
   * first record stay as they are and bytes 20 to 146 are unmasked; each later record is unmasked
   * in full, with the key restarting at its first byte. For length 441 the ranges are 20-146,
   * 147-293 and 294-440, and a length that is not a multiple of 147 throws.
   */
  @Override
  public final void unmaskBody(byte[] buf, Header hdr, int initializationVector) {
    int len = hdr.getLength();
    if (len == 147) {
      xorMaskRange(buf, 20, 127, initializationVector);
    } else {
      if ((len % 147) != 0)
        throw new RuntimeException("CommRev3 message length = " + String.valueOf(len)); 
      // From here len counts records rather than bytes.
      len /= 147;
      for (int i = 0; i < len; i++) {
        if (i == 0) {
          xorMask(buf, 20, 127, initializationVector);
        } else {
          xorMask(buf, i * 147, 147, initializationVector);
        } 
      } 
    } 
  }
  
  /** Maps the message type byte to its message id. */
  @Override
  protected final int getMessageType(byte[] buf) {
    int pkt;
    // Empty input fails with code 1017; sneakyThrow lets the checked LicenseException leave this
    // method, which does not declare it.
    if (buf == null || buf.length == 0)
      throw sneakyThrow(new LicenseException(-506, 1017)); 
    // Ids are not in byte order (126 gives 65548 while 61 gives 65547), so each new type needs its
    // own case; byte 76 yields 65562, the multi-record list type that readLengthAt sizes.
    switch (buf[0]) {
      case 97:
        pkt = 65537;
        break;
      case 103:
        pkt = 65538;
        break;
      case 104:
        pkt = 65539;
        break;
      case 105:
        pkt = 65540;
        break;
      case 108:
        pkt = 65541;
        break;
      case 111:
        pkt = 65542;
        break;
      case 113:
        pkt = 65543;
        break;
      case 117:
        pkt = 65544;
        break;
      case 119:
        pkt = 65545;
        break;
      case 126:
        pkt = 65548;
        break;
      case 61:
        pkt = 65547;
        break;
      case 38:
        pkt = 65549;
        break;
      case 94:
        pkt = 65550;
        break;
      case 123:
        pkt = 65551;
        break;
      case 87:
        pkt = 65552;
        break;
      case 65:
        pkt = 65553;
        break;
      case 66:
        pkt = 65554;
        break;
      case 68:
        pkt = 65555;
        break;
      case 70:
        pkt = 65556;
        break;
      case 71:
        pkt = 65557;
        break;
      case 72:
        pkt = 65558;
        break;
      case 73:
        pkt = 65559;
        break;
      case 74:
        pkt = 65560;
        break;
      case 79:
        pkt = 65561;
        break;
      case 76:
        pkt = 65562;
        break;
      case 77:
        pkt = 65563;
        break;
      case 78:
        pkt = 65564;
        break;
      case 80:
        pkt = 65565;
        break;
      case 81:
        pkt = 65566;
        break;
      case 88:
        pkt = 65568;
        break;
      case 35:
        pkt = 65546;
        break;
      case 84:
        pkt = 65567;
        break;
      case 85:
        pkt = 65569;
        break;
      case 63:
        pkt = 65570;
        break;
      case 36:
        pkt = 65571;
        break;
      // Any other type byte fails with code 1022.
      default:
        throw sneakyThrow(new LicenseException(-506, 1022));
    } 
    return pkt;
  }
  
  /** Messages of id 65562 span several 147-byte records carrying 134 data bytes each. */
  @Override
  protected final int readLengthAt(byte[] buf, int type) {
    // Every type except the list type is a single 147-byte record.
    int len = 147;
    if (type == 65562) {
      // A missing length field reads as 0, which gives zero records and a length of 0.
      int listLength = readDecimal(buf, 2);
      if (listLength < 0)
        throw new RuntimeException("CommRev3 list length = " + String.valueOf(listLength)); 
      // Ceiling division: 300 data bytes give 2 full records plus 32 bytes, so n becomes 3 and the
      // length 441.
      int n = listLength / 134;
      boolean zero = ((listLength % 134) == 0);
      if (!zero)
        n++; 
      // Rejects record counts whose byte length would overflow an int.
      if (n > Integer.MAX_VALUE / 147)
        throw new RuntimeException("CommRev3 list length = " + String.valueOf(listLength)); 
      len = n * 147;
    } 
    return len;
  }
  
  @Override
  public final byte[] encodeNamedValue(NamedValue msg) {
    // Unwritten bytes stay zero, which ends each text field for readField and pads short values.
    byte[] buf = new byte[147];
    buf[0] = 105;
    // Strings use the platform default charset and are cut to width by copyBytes; bytes 32 and 53
    // are left zero between fields.
    copyBytes(buf, 2, 30, msg.getName().getBytes());
    copyBytes(buf, 33, 20, msg.getType().getBytes());
    String str = msg.getContent();
    if (str != null && str.length() > 0) {
      copyBytes(buf, 55, 32, str.getBytes());
      // Byte 54 is set only when content is present; otherwise it stays zero.
      buf[54] = 49;
    } 
    return buf;
  }
  
  @Override
  public final byte[] encodeExtended(ExtendedRecord msg) {
    byte[] buf = new byte[147];
    buf[0] = 111;
    // Size has only four digits, bytes 2 to 5, so 12345 is written as 1234.
    writeDecimal(buf, 2, 4, msg.getSize());
    copyBytes(buf, 8, 30, msg.getName().getBytes());
    copyBytes(buf, 39, 10, msg.getKind().getBytes());
    String portAtHost = msg.getSource();
    // A null source writes a fixed 20-character default into the same field.
    if (portAtHost == null) {
      copyBytes(buf, 72, 20, "PORT_AT_HOST_PLUS   ".getBytes());
    } else {
      copyBytes(buf, 72, 20, portAtHost.getBytes());
    } 
    writeDecimal(buf, 61, 10, msg.getOffset());
    byte[] b = new byte[1];
    // Priority 0 becomes 48 and 1 or 2 become 49; any other value leaves 0. Setting bit 0x40 then
    // gives 112, 113 or 64, stored at byte 7.
    int n = msg.getPriority();
    if (n == 0) {
      b[0] = 48;
    } else if (n == 2 || n == 1) {
      b[0] = 49;
    } 
    b[0] = (byte)(b[0] | 0x40);
    copyBytes(buf, 7, 1, b);
    writeDecimal(buf, 50, 10, msg.getWeight());
    String content = msg.getContent();
    if (content != null)
      copyBytes(buf, 93, 32, content.getBytes()); 
    return buf;
  }
  
  /**
   * Throws for every call, so StatusRecord.send, which calls this, fails with this codec.
   */
  @Override
  public final byte[] encodeFeatBundle() {
    throw new RuntimeException("encodeFeatBundle unimplemented");
  }
  
  /**
   * Eleven decimal fields sit 11 bytes apart from offset 2 to 112, each read up to its zero; a
   * field whose first byte is zero reads as 0.
   */
  @Override
  public final StatusRecord decodeFeatBundle(byte[] buf) {
    StatusRecord msg = new StatusRecord();
    msg.setId(readDecimal(buf, 2));
    msg.setType(readDecimal(buf, 13));
    msg.setLength(readDecimal(buf, 24));
    msg.setOffset(readDecimal(buf, 35));
    msg.setFlags(readDecimal(buf, 46));
    msg.setMode(readDecimal(buf, 57));
    msg.setLevel(readDecimal(buf, 68));
    msg.setState(readDecimal(buf, 79));
    msg.setCount(readDecimal(buf, 90));
    msg.setLimit(readDecimal(buf, 101));
    msg.setTimeout(readDecimal(buf, 112));
    int ii = 0;
    // Bytes 123 to 126 form a little-endian int: 01 02 03 04 give 0x04030201. Each shifted byte
    // fills its own bits, so the additions never carry.
    for (int i = 0; i < 4; i++)
      ii += (buf[i + 123] & 0xFF) << (i << 3); 
    msg.setChecksum(ii);
    return msg;
  }
  
  @Override
  public final byte[] encodeFeatureAvailable() {
    throw new RuntimeException("encodeFeatureAvailable unimplemented");
  }
  
  @Override
  public final ConfigMessage decodeFeatureAvailable(byte[] buf) {
    ConfigMessage msg = new ConfigMessage();
    // String.trim removes the zero padding too, since it strips every char up to U+0020.
    msg.setHostName((new String(buf, 2, 31)).trim());
    // Any byte other than 48, zero included, marks the host active.
    msg.setActive((buf[33] != 48));
    return msg;
  }
  
  @Override
  public final byte[] encodeGenericDaemonInfo() {
    throw new RuntimeException("encodeGenericDaemonInfo unimplemented");
  }
  
  @Override
  public final CounterMessage decodeGenericDaemonInfo(byte[] buf) {
    CounterMessage msg = new CounterMessage();
    msg.setRetries(readDecimal(buf, 36));
    msg.setTimeout(readDecimal(buf, 47));
    // Both flags are true for any byte other than a space, including zero.
    msg.setEnabled(((char)buf[76] != ' '));
    msg.setVerbose(((char)buf[77] != ' '));
    msg.setPort(readDecimal(buf, 78));
    msg.setMode(readDecimal(buf, 89));
    // Each time is a hex field of which at most 8 digits are parsed; non-hex text throws
    // NumberFormatException.
    msg.setStartTime(parseHexLong(buf, 101));
    msg.setEndTime(parseHexLong(buf, 110));
    msg.setDuration(parseHexLong(buf, 119));
    return msg;
  }
  
  @Override
  public final byte[] encodeHandshake(KeyMessage km) {
    byte[] buf = new byte[147];
    buf[0] = 97;
    // The timestamp is cut to int and written as up to 8 lowercase hex digits at 13 to 20, e.g.
    // 0x5F as 5f followed by zeros.
    writeHex(buf, 13, 8, (int)km.getTimestamp());
    buf[2] = km.getMarker();
    // Each array needs at least 8 bytes or arraycopy throws; the blocks land at 4, 22, 31 and 40,
    // clear of the hex field.
    System.arraycopy(km.getData(), 0, buf, 4, 8);
    System.arraycopy(km.getKey(), 0, buf, 22, 8);
    System.arraycopy(km.getIv(), 0, buf, 31, 8);
    System.arraycopy(km.getSignature(), 0, buf, 40, 8);
    // The code is stored little-endian in bytes 49 to 52.
    writeInt(buf, 49, km.getCode());
    return buf;
  }
  
  @Override
  public final KeyMessage decodeHandshake(byte[] buf) {
    // Only the four 8-byte blocks are read back; marker, timestamp and code are not set.
    KeyMessage msg = new KeyMessage();
    byte[] data = new byte[8];
    byte[] key = new byte[8];
    byte[] iv = new byte[8];
    byte[] signature = new byte[8];
    System.arraycopy(buf, 4, data, 0, 8);
    System.arraycopy(buf, 22, key, 0, 8);
    System.arraycopy(buf, 31, iv, 0, 8);
    System.arraycopy(buf, 40, signature, 0, 8);
    msg.setData(data);
    msg.setKey(key);
    msg.setIv(iv);
    msg.setSignature(signature);
    return msg;
  }
  
  @Override
  public final byte[] encodeHeartbeat() {
    byte[] buf = new byte[147];
    // A heartbeat is an all-zero record apart from its type byte.
    buf[0] = 103;
    return buf;
  }
  
  @Override
  public final byte[] encodeHeartbeatResponse(EmptyMessage msg) {
    throw new RuntimeException("encodeHeartbeatResponse unimplemented");
  }
  
  @Override
  public final EmptyMessage decodeHeartbeatResponse(byte[] buf) {
    // The buffer is not read; any input gives an empty message.
    return new EmptyMessage();
  }
  
  @Override
  public final byte[] encodeHello(UserMessage msg) {
    byte[] buf = new byte[147];
    buf[0] = 104;
    // Adding 48 turns a single digit into its ASCII character, so status 3 becomes byte 51; values
    // above 9 give non-digit bytes.
    buf[2] = (byte)(msg.getStatus() + 48);
    buf[3] = (byte)(msg.getLevel() + 48);
    String emailStr = msg.getEmail();
    String compStr = msg.getCompany();
    String unameStr = msg.getUserName();
    String addrStr = msg.getAddress();
    String verStr = "java_01";
    // ISO-8859-1 maps each char to one byte, so field widths hold in chars; the charset is
    // required on every Java platform, yet the checked exception must still be caught.
    try {
      if (emailStr != null)
        copyBytes(buf, 4, 20, emailStr.getBytes("ISO-8859-1")); 
      if (compStr != null)
        copyBytes(buf, 25, 32, compStr.getBytes("ISO-8859-1")); 
      if (unameStr != null)
        copyBytes(buf, 58, 10, unameStr.getBytes("ISO-8859-1")); 
      if (addrStr != null)
        copyBytes(buf, 69, 32, addrStr.getBytes("ISO-8859-1")); 
      copyBytes(buf, 126, 12, verStr.getBytes("ISO-8859-1"));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e.getMessage());
    } 
    buf[102] = 84;
    buf[139] = 11;
    buf[140] = 19;
    // Count is capped at 255 to fit the two hex digits at 141 and 142: 300 is written as ff, 10 as
    // a.
    int count = msg.getCount();
    if (count > 255)
      count = 255; 
    writeHex(buf, 141, 2, count);
    buf[144] = 49;
    buf[145] = 52;
    return buf;
  }
  
  @Override
  public final byte[] encodeHostId(ErrorMessage msg) {
    byte[] buf = new byte[147];
    buf[0] = 126;
    // Text is cut to 41 bytes at 2 to 42; the code goes in decimal at 44 to 53.
    copyBytes(buf, 2, 41, msg.getErrorText().getBytes());
    writeDecimal(buf, 44, 10, msg.getErrorCode());
    return buf;
  }
  
  @Override
  public final byte[] encodeLicenseFileData() {
    throw new RuntimeException("encodeLicenseFileData unimplemented");
  }
  
  @Override
  public final BytesMessage decodeLicenseFileData(byte[] buf) {
    BytesMessage msg = new BytesMessage();
    // The stated length may not exceed what the records carry, 134 bytes per started record, so a
    // 441-byte buffer allows at most 402.
    int dataLength = readDecimal(buf, 2);
    int maxLength = ((buf.length + 146) / 147) * 134;
    if (dataLength < 0 || dataLength > maxLength)
      throw new RuntimeException("CommRev3 data length = " + String.valueOf(dataLength)); 
    byte[] data = new byte[dataLength];
    // Data starts at offset 13 of each record: 300 bytes come as 134 from 13, 134 from 160 and 32
    // from 307.
    int i = 0;
    int j = 13;
    while (dataLength > 0) {
      int len = (dataLength < 134) ? dataLength : 134;
      copyBytes(data, i, len, buf, j);
      i += len;
      j += 147;
      dataLength -= len;
    } 
    msg.setData(data);
    return msg;
  }
  
  @Override
  public final byte[] encodeLimitedString(LimitedString msg) {
    byte[] buf = new byte[147];
    buf[0] = 42;
    // Text starts at 24 and copyBytes stops at the buffer end, so at most 123 bytes fit.
    copyBytes(buf, 24, 147, msg.getText().getBytes());
    return buf;
  }
  
  @Override
  public final byte[] encodeNeedHostId() {
    throw new RuntimeException("encodeNeedHostId unimplemented");
  }
  
  @Override
  public final FeatureMessage decodeNeedHostId(byte[] buf) {
    FeatureMessage msg = new FeatureMessage();
    int type = 0, offset = 0;
    // The field must hold exactly two whitespace-separated integers, e.g. 3 17 gives count 3 and
    // index 17; a missing field leaves both 0.
    byte[] data = readField(buf, 2);
    if (data != null) {
      String str = new String(data);
      StringTokenizer st = new StringTokenizer(str);
      if (st.countTokens() != 2)
        throw new RuntimeException("Bad NeedHostidMessage"); 
      try {
        type = Integer.parseInt(st.nextToken());
      } catch (NumberFormatException e) {
        throw new RuntimeException("BadHostidMessage type: " + e.getMessage());
      } 
      try {
        offset = Integer.parseInt(st.nextToken());
      } catch (NumberFormatException e) {
        throw new RuntimeException("BadHostidMessage offset: " + e.getMessage());
      } 
    } 
    msg.setCount(type);
    msg.setIndex(offset);
    return msg;
  }
  
  @Override
  public final byte[] encodeNUsers() {
    throw new RuntimeException("encodeNUsers unimplemented");
  }
  
  @Override
  public final VersionMessage decodeNUsers(byte[] buf) {
    VersionMessage msg = new VersionMessage();
    msg.setMajor(readDecimal(buf, 2));
    msg.setMinor(readDecimal(buf, 13));
    msg.setTimestamp(readLong(buf, 24));
    return msg;
  }
  
  @Override
  public final byte[] encodeOK() {
    throw new RuntimeException("encodeOK unimplemented");
  }
  
  @Override
  public final LicenseMessage decodeOK(byte[] buf) {
    LicenseMessage msg = new LicenseMessage();
    // Any RuntimeException, such as a malformed number, ends parsing quietly; fields set before it
    // keep their values and the rest stay at defaults.
    try {
      // Decimals are cast to byte, keeping only the low 8 bits: 300 becomes 44.
      msg.setKind((byte)readDecimal(buf, 2));
      msg.setCategory((byte)readDecimal(buf, 13));
      byte[] b = new byte[1];
      b[0] = buf[24];
      msg.setName(new String(b));
      msg.setPriority((byte)readDecimal(buf, 25));
      msg.setVersion((byte)readDecimal(buf, 36));
      b = readField(buf, 47);
      msg.setVendor(new String(b));
      b = readField(buf, 112);
      msg.setVendor(new String(b));
    } catch (RuntimeException e) {} 
    return msg;
  }
  
  @Override
  public final byte[] encodeQueued() {
    throw new RuntimeException("encodeQueued unimplemented");
  }
  
  @Override
  public final TextValue decodeBinary(byte[] buf) {
    TextValue tm = new TextValue();
    // The 20 bytes from offset 2 are not trimmed, so zero padding stays in the text.
    tm.setText(new String(buf, 2, 20));
    return tm;
  }
  
  @Override
  public final byte[] encodeTryAnother() {
    throw new RuntimeException("encodeTryAnother unimplemented");
  }
  
  @Override
  public final Endpoint decodeTryAnother(byte[] buf) {
    Endpoint msg = new Endpoint();
    // The host is joined from two 32-byte parts at 2 and 46, then trimmed.
    byte[] b = new byte[64];
    copyBytes(b, 0, 32, buf, 2);
    copyBytes(b, 32, 32, buf, 46);
    String hostname;
    try {
      hostname = (new String(b, "ISO-8859-1")).trim();
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e.getMessage());
    } 
    msg.setHost(hostname);
    b = new byte[10];
    copyBytes(b, 0, 10, buf, 35);
    String portstr = (new String(b)).trim();
    int port = 0;
    try {
      // A blank or non-numeric port becomes 0.
      port = Integer.parseInt(portstr);
    } catch (NumberFormatException nfe) {}
    msg.setPort(port);
    return msg;
  }
  
  @Override
  public final byte[] encodeUsername2() {
    throw new RuntimeException("encodeUsername2 unimplemented");
  }
  
  @Override
  public final BytesMessage decodeBytes(byte[] buf) {
    BytesMessage msg = new BytesMessage();
    // The field runs from 2 to the first zero and is null when byte 2 is zero.
    msg.setData(readField(buf, 2));
    return msg;
  }
  
  @Override
  public final byte[] encodeUsername() {
    throw new RuntimeException("encodeUsername unimplemented");
  }
  
  @Override
  public final BlockMessage decodeBlock(byte[] buf) {
    BlockMessage e = new BlockMessage();
    e.setKey(readField(buf, 2));
    e.setSalt(readField(buf, 23));
    e.setIv(readField(buf, 56));
    e.setPayload(readField(buf, 89));
    e.setCount(readDecimal(buf, 100));
    // Bytes 111 to 113 form a big-endian 24-bit value; masking each shifted byte removes sign
    // extension, so FF 00 00 gives 0xFF0000 rather than a negative number.
    e.setOffset(buf[111] << 16 & 0xFF0000 | buf[112] << 8 & 0xFF00 | buf[113] & 0xFF);
    e.setStart(readLong(buf, 114));
    e.setEnd(readLong(buf, 125));
    e.setLength(readDecimal(buf, 136));
    return e;
  }
  
  @Override
  public final byte[] encodeCredential(Credential msg) {
    byte[] buf = new byte[147];
    buf[0] = 124;
    // Kind goes raw into byte 2, name into 3 to 32 and value into 34 to 53, each cut to width.
    buf[2] = msg.getKind();
    String nameStr = msg.getName();
    if (nameStr != null)
      copyBytes(buf, 3, 30, nameStr.getBytes()); 
    String versionStr = msg.getValue();
    if (versionStr != null)
      copyBytes(buf, 34, 20, versionStr.getBytes()); 
    return buf;
  }
  
  @Override
  public final byte[] encodeWhat() {
    throw new RuntimeException("encodeWhat unimplemented");
  }
  
  @Override
  public final Counter decodeWhat(byte[] buf) {
    Counter msg = new Counter();
    msg.setCount(readDecimal(buf, 2));
    return msg;
  }
  
  @Override
  public final byte[] encodeNoSuchFeature(ExtendedMessage msg) {
    throw new RuntimeException("encodeNoSuchFeature unimplemented");
  }
  
  @Override
  public final ExtendedMessage decodeNoSuchFeature(byte[] buf) {
    ExtendedMessage msg = new ExtendedMessage();
    // The number is parsed only as a check: non-numeric text throws and a valid value is
    // discarded, as in the three decoders below.
    readDecimal(buf, 2);
    return msg;
  }
  
  @Override
  public final byte[] encodeNotAdmin() {
    throw new RuntimeException("encodeNotAdmin unimplemented");
  }
  
  @Override
  public final ResponseMessage decodeNotAdmin(byte[] buf) {
    ResponseMessage msg = new ResponseMessage();
    readDecimal(buf, 2);
    return msg;
  }
  
  @Override
  public final byte[] encodeTooSoon() {
    throw new RuntimeException("encodeTooSoon unimplemented");
  }
  
  @Override
  public final SimpleRecord decodeTooSoon(byte[] buf) {
    SimpleRecord msg = new SimpleRecord();
    readDecimal(buf, 2);
    return msg;
  }
  
  @Override
  public final byte[] encodeNoUser() {
    throw new RuntimeException("encodeNoUser unimplemented");
  }
  
  @Override
  public final StatusMessage decodeNoUser(byte[] buf) {
    StatusMessage msg = new StatusMessage();
    readDecimal(buf, 2);
    return msg;
  }
  
  private static void copyBytes(byte[] dest, int pos, int count, byte[] src) {
    copyBytes(dest, pos, count, src, 0);
  }
  
  /**
   * Stops at count or at the end of either array, so long input is cut rather than overrunning; a
   * null array makes this a no-op.
   */
  private static void copyBytes(byte[] dest, int pos, int count, byte[] src, int spos) {
    if (dest == null || src == null)
      return; 
    for (int i = 0; i < count && pos + i < dest.length && spos + i < src.length; i++)
      dest[pos + i] = src[spos + i]; 
  }
  
  /**
   * Has no bounds check, so a range past the end throws ArrayIndexOutOfBoundsException.
   */
  private static void clearBytes(byte[] buf, int pos, int length) {
    for (int i = 0; i < length; i++)
      buf[pos + i] = 0; 
  }
  
  /**
   * Clearing first leaves a zero after shorter values: 42 in a 4-byte field becomes 4, 2, 0, 0,
   * and longer values are cut.
   */
  private static void writeDecimal(byte[] buf, int offset, int length, int value) {
    clearBytes(buf, offset, length);
    String str = Integer.toString(value);
    byte[] b = str.getBytes();
    copyBytes(buf, offset, length, b);
  }
  
  /**
   * A field whose first byte is zero reads as 0; whitespace is trimmed and non-numeric text throws
   * a RuntimeException.
   */
  private static int readDecimal(byte[] buf, int offset) {
    int ret = 0;
    byte[] b = readField(buf, offset);
    if (b != null && b.length > 0) {
      String str = (new String(b)).trim();
      try {
        ret = Integer.parseInt(str);
      } catch (NumberFormatException nfe) {
        throw new RuntimeException("decodeDecimal NumberFormatException: " + nfe.getMessage());
      } 
    } 
    return ret;
  }
  
  /**
   * Writes lowercase hex; negative values become 8-digit two's complement, e.g. -1 as ffffffff.
   */
  public static void writeHex(byte[] buf, int offset, int length, int value) {
    clearBytes(buf, offset, length);
    String str = Integer.toHexString(value);
    byte[] b = str.getBytes();
    copyBytes(buf, offset, length, b);
  }
  
  /**
   * An empty field gives 0; only the first 8 digits are parsed and bad digits throw
   * NumberFormatException.
   */
  public static long parseHexLong(byte[] buf, int offset) {
    long l = 0L;
    byte[] b = readField(buf, offset);
    if (b != null) {
      String str = new String(b);
      if (b.length > 8)
        str = str.substring(0, 8); 
      l = Long.parseLong(str, 16);
    } 
    return l;
  }
  
  /**
   * All 8 bytes, zero padding included, are masked.
   */
  public static byte[] encodeMaskedHex(int value, int seed) {
    int length = 8;
    byte[] ret = new byte[8];
    writeHex(ret, 0, length, value);
    xorMask(ret, seed);
    return ret;
  }
  
  /**
   * Unmasks the whole caller buffer in place, using offset as the seed, then reads hex from index
   * 0. Parsing goes through long and then casts, so ffffffff yields -1.
   */
  public static int parseHexInt(byte[] buf, int offset) {
    int i = 0;
    xorMask2(buf, offset);
    byte[] b = readField(buf, 0);
    if (b != null) {
      String str = (new String(b)).toUpperCase();
      i = (int)Long.parseLong(str, 16);
    } 
    return i;
  }
  
  /**
   * Returns a copy from offset up to the first zero byte or the buffer end, or null if the byte at
   * offset is zero; the digits 1 and 2 followed by a zero give a 2-byte array.
   */
  private static byte[] readField(byte[] buf, int offset) {
    if (buf[offset] == 0)
      return null; 
    int len = buf.length;
    for (int i = offset; i < buf.length; i++) {
      if (buf[i] == 0) {
        len = i;
        break;
      } 
    } 
    byte[] b = new byte[len - offset];
    for (int j = 0; j < b.length; j++)
      b[j] = buf[offset + j]; 
    return b;
  }
  
  /**
   * Little-endian: 0x01020304 is stored as 04 03 02 01.
   */
  protected static void writeInt(byte[] buf, int offset, int value) {
    for (int i = 0; i < 4; i++) {
      buf[offset + i] = (byte)value;
      value >>= 8;
    } 
  }
  
  /**
   * Decimal long; an empty field gives 0 and bad text throws NumberFormatException.
   */
  private static long readLong(byte[] buf, int pos) {
    long l = 0L;
    byte[] b = readField(buf, pos);
    if (b != null)
      l = Long.parseLong(new String(b)); 
    return l;
  }
  
  /**
   * Must run after every other byte is final, since any later change makes isValid fail.
   */
  @Override
  protected final void writeHeader(byte[] buf) { buf[1] = checksum(buf); }
  
  @Override
  protected final boolean isValid(byte[] buf) {
    if (buf[1] == checksum(buf))
      return true; 
    return false;
  }
  
  /** Sum of all record bytes except the checksum byte at index 1. */
  private static byte checksum(byte[] buf) {
    // Only the first record is summed, or the whole buffer if it is shorter.
    int n = 147;
    if (buf.length < 147)
      n = buf.length; 
    // Byte 0 starts the sum and byte 1 is skipped, so storing the result there leaves it
    // unchanged; the sum wraps modulo 256.
    byte cs = buf[0];
    for (int i = 2; i < n; i++)
      cs = (byte)(cs + buf[i]); 
    return cs;
  }
  
  protected static void xorMask(byte[] buf, int seed) { xorMaskRange(buf, 0, buf.length, seed); }
  
  private static void xorMaskRange(byte[] buf, int offset, int length, int seed) {
    // The seed's four bytes, lowest first, form the key: seed 0x11223344 gives 44 33 22 11. XOR
    // with the same key undoes itself, so one routine both masks and unmasks.
    byte[] key = new byte[4];
    key[0] = (byte)seed;
    key[1] = (byte)(seed >> 8);
    key[2] = (byte)(seed >> 16);
    key[3] = (byte)(seed >>> 24);
    // The key index restarts at 0 on each call, so the key phase depends on where the range
    // begins.
    int k = 0;
    for (int i = offset; i < offset + length; i++) {
      buf[i] = (byte)(buf[i] ^ key[k++]);
      if (k > 3)
        k = 0; 
    } 
  }
  
  /**
   * Has the same effect as xorMask(buf, seed).
   */
  public static void xorMask2(byte[] buf, int seed) { xorMaskRange(buf, 0, buf.length, seed); }
  
  public static void xorMask(byte[] buf, int offset, int length, int seed) { xorMaskRange(buf, offset, length, seed); }
  
  @Override
  public final byte[] encodeFulfillStatus() {
    throw new RuntimeException("encodeFulfillStatus unimplemented");
  }
  
  @Override
  public final QueryMessage decodeFulfillStatus() {
    throw new RuntimeException("decodeFulfillStatus unimplemented");
  }
  
  @Override
  public final byte[] encodeFulfillStatusResp() {
    throw new RuntimeException("encodeFulfillStatusResp unimplemented");
  }
  
  /**
   * Returns 0 for every buffer.
   */
  @Override
  protected final int readContinuationFlag(byte[] buf) { return 0; }
  
  @Override
  public final PayloadMessage decodeFulfillStatusResp(byte[] buf) {
    throw new RuntimeException("decodeFulfillStatusResp unimplemented");
  }
  
  @Override
  public final byte[] encodeVendorList() {
    throw new RuntimeException("encodeVendorList unimplemented");
  }
  
  @Override
  public final EmptyMarker decodeVendorList() {
    throw new RuntimeException("decodeVendorList unimplemented");
  }
  
  @Override
  public final byte[] encodeVendorListResp() {
    throw new RuntimeException("encodeVendorListResp unimplemented");
  }
  
  @Override
  public final StringList decodeVendorListResp(byte[] buf) {
    throw new RuntimeException("decodeVendorListResp unimplemented");
  }
  
  @Override
  protected final ValueHolder decodeReplyOkCheckout(byte[] buf) {
    throw new RuntimeException("decodeReplyOkCheckout unimplemented");
  }
  
  @Override
  protected final Counter decodeVdCapacityResp() {
    throw new RuntimeException("decodeVdCapacityResp unimplemented");
  }
  
  @Override
  protected final StringPair decodeFeatAvailResp(byte[] buf) {
    throw new RuntimeException("decodeFeatAvailResp unimplemented");
  }
  
  /** Throws a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
