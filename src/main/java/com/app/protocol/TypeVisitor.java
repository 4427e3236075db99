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
	public abstract byte[] encodeDefault();
	public abstract byte[] encodeAlternate();
	public abstract byte[] encodeStandard();
	public abstract byte[] encodeSegment(KeyMessage message);
	public abstract byte[] encodeSpare();
	public abstract byte[] encodeTrailer(EmptyMessage message);
	public abstract byte[] encodePreamble(UserMessage message);
	public abstract byte[] encodeFooter(ErrorMessage message);
	public abstract byte[] encodeOptional();
	public abstract byte[] encodeLimitedString(LimitedString message);
	public abstract byte[] encodeBlob();
	public abstract byte[] encodeChunk();
	public abstract byte[] encodeFlagged();
	public abstract byte[] encodeBinary();
	public abstract byte[] encodeRecord();
	public abstract byte[] encodeBytes();
	public abstract byte[] encodeBlock();
	public abstract byte[] encodeCredential(Credential message);
	public abstract byte[] encodeMarker();
	public abstract byte[] encodeWrapper(ExtendedMessage message);
	public abstract byte[] encodeFiller();
	public abstract byte[] encodeAux();
	public abstract byte[] encodeExtra();
	public abstract byte[] encodeAlt();
	public abstract byte[] encodeAltTwo();
	public abstract byte[] encodeAltThree();
	public abstract byte[] encodeAltFour();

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
