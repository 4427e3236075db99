/*
 * An abstract codec. forFormat picks a concrete codec from a record's first byte. The methods fall
 * into header checks, masking with an initialization vector, encoders that turn a message into
 * bytes, and decoders that build a message from bytes. A message's send calls one encoder and
 * passes its bytes, with the same vector, to sendPacket. Several encoders take no message, so
 * their output depends only on the codec.
 */
package com.app.protocol;

/********************************************************************************
Encodes and decodes messages in one comm revision's wire format: CommRev3Codec
for fixed 147-byte records, PacketCodec for the packets of revision 4 (marker 47).
********************************************************************************/
public abstract class TypeVisitor
{
	/** returns the codec that reads a record beginning with this header */
	public static TypeVisitor forFormat(byte[] bHeader)
	{
		// Only a non-empty header whose first byte is 47 selects PacketCodec. For example, {47, 0}
		// gives the packet codec, while {0} or an empty array gives CommRev3Codec. The length
		// check keeps an empty header from throwing, but a null header throws
		// NullPointerException.
		if (bHeader.length > 0 && bHeader[0] == 47) return PacketCodec.getInstance();
		return CommRev3Codec.getInstance();
	}

	/** header and record checks */
	protected abstract boolean verifyChecksum(byte[] b);
	protected abstract int getMessageType(byte[] b);
	/**
	 * readLengthAt takes the message type as an argument, so a caller needs the type from
	 * getMessageType before it can read the length.
	 */
	protected abstract int readLengthAt(byte[] b,int type);
	protected abstract int readContinuationFlag(byte[] b);
	protected abstract void writeHeader(byte[] b);
	protected abstract boolean isValid(byte[] b);

	/** masking with the initialization vector */
	public abstract void maskRecord(byte[] b,int initializationVector);
	/**
	 * unmaskBody also takes the parsed Header, while maskRecord works on the whole record with
	 * only the vector.
	 */
	public abstract void unmaskBody(byte[] b,Header header,int initializationVector);

	/** encoders */
	public abstract byte[] encodeNamedValue(NamedValue message);
	public abstract byte[] encodeExtended(ExtendedRecord message);
	public abstract byte[] encodeFeatBundle();
	public abstract byte[] encodeFeatureAvailable();
	public abstract byte[] encodeGenericDaemonInfo();
	public abstract byte[] encodeHandshake(KeyMessage message);
	public abstract byte[] encodeHeartbeat();
	public abstract byte[] encodeHeartbeatResponse(EmptyMessage message);
	public abstract byte[] encodeHello(UserMessage message);
	public abstract byte[] encodeHostId(ErrorMessage message);
	public abstract byte[] encodeLicenseFileData();
	public abstract byte[] encodeLimitedString(LimitedString message);
	public abstract byte[] encodeNeedHostId();
	public abstract byte[] encodeNUsers();
	public abstract byte[] encodeOK();
	public abstract byte[] encodeQueued();
	public abstract byte[] encodeTryAnother();
	public abstract byte[] encodeUsername2();
	public abstract byte[] encodeUsername();
	public abstract byte[] encodeCredential(Credential message);
	public abstract byte[] encodeWhat();
	public abstract byte[] encodeNoSuchFeature(ExtendedMessage message);
	public abstract byte[] encodeNotAdmin();
	public abstract byte[] encodeTooSoon();
	public abstract byte[] encodeNoUser();
	public abstract byte[] encodeFulfillStatus();
	public abstract byte[] encodeFulfillStatusResp();
	public abstract byte[] encodeVendorList();
	public abstract byte[] encodeVendorListResp();

	/** decoders */
	public abstract StatusRecord decodeFeatBundle(byte[] b);
	public abstract ConfigMessage decodeFeatureAvailable(byte[] b);
	public abstract CounterMessage decodeGenericDaemonInfo(byte[] b);
	public abstract KeyMessage decodeHandshake(byte[] b);
	public abstract EmptyMessage decodeHeartbeatResponse(byte[] b);
	public abstract BytesMessage decodeLicenseFileData(byte[] b);
	public abstract FeatureMessage decodeNeedHostId(byte[] b);
	public abstract VersionMessage decodeNUsers(byte[] b);
	public abstract LicenseMessage decodeOK(byte[] b);
	public abstract TextValue decodeBinary(byte[] b);
	public abstract Endpoint decodeTryAnother(byte[] b);
	public abstract BytesMessage decodeBytes(byte[] b);
	public abstract BlockMessage decodeBlock(byte[] b);
	public abstract Counter decodeWhat(byte[] b);
	public abstract ExtendedMessage decodeNoSuchFeature(byte[] b);
	public abstract ResponseMessage decodeNotAdmin(byte[] b);
	public abstract SimpleRecord decodeTooSoon(byte[] b);
	public abstract StatusMessage decodeNoUser(byte[] b);
	/**
	 * decodeFulfillStatus and decodeVendorList take no bytes, so what they return cannot depend on
	 * a record's content.
	 */
	public abstract QueryMessage decodeFulfillStatus();
	public abstract PayloadMessage decodeFulfillStatusResp(byte[] b);
	public abstract EmptyMarker decodeVendorList();
	public abstract StringList decodeVendorListResp(byte[] b);
	/**
	 * These last three decoders are protected, so only subclasses and classes in this package can
	 * call them.
	 */
	protected abstract ValueHolder decodeReplyOkCheckout(byte[] b);
	protected abstract Counter decodeVdCapacityResp();
	protected abstract StringPair decodeFeatAvailResp(byte[] b);
}
