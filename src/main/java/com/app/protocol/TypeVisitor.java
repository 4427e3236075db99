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
		if (bHeader.length > 0 && bHeader[0] == 47) return PacketCodec.getInstance();
		return CommRev3Codec.getInstance();
	}

	/** header and record checks */
	protected abstract boolean verifyChecksum(byte[] b);
	protected abstract int getMessageType(byte[] b);
	protected abstract int readLengthAt(byte[] b,int type);
	protected abstract int readCount(byte[] b);
	protected abstract void writeHeader(byte[] b);
	protected abstract boolean isValid(byte[] b);

	/** masking with the initialization vector */
	public abstract void writeAt(byte[] b,int initializationVector);
	public abstract void writeRecord(byte[] b,Header header,int initializationVector);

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
	public abstract StatusRecord decodeHeaderRecord(byte[] b);
	public abstract ConfigMessage decodeTag(byte[] b);
	public abstract CounterMessage decodeListEntry(byte[] b);
	public abstract KeyMessage decodeSegment(byte[] b);
	public abstract EmptyMessage decodeTrailer(byte[] b);
	public abstract BytesMessage decodeOptional(byte[] b);
	public abstract FeatureMessage decodeBlob(byte[] b);
	public abstract VersionMessage decodeChunk(byte[] b);
	public abstract LicenseMessage decodeFlagged(byte[] b);
	public abstract TextValue decodeBinary(byte[] b);
	public abstract Endpoint decodeRecord(byte[] b);
	public abstract BytesMessage decodeBytes(byte[] b);
	public abstract BlockMessage decodeBlock(byte[] b);
	public abstract Counter decodeCounter(byte[] b);
	public abstract ExtendedMessage decodeWrapper(byte[] b);
	public abstract ResponseMessage decodeFiller(byte[] b);
	public abstract SimpleRecord decodeAux(byte[] b);
	public abstract StatusMessage decodeExtra(byte[] b);
	public abstract QueryMessage createEntry();
	public abstract PayloadMessage decodeEntry(byte[] b);
	public abstract EmptyMarker createMarker();
	public abstract StringList decodeStringList(byte[] b);
	protected abstract ValueHolder decodeValueHolder(byte[] b);
	protected abstract Counter createTag();
	protected abstract StringPair decodeGroup(byte[] b);
}
