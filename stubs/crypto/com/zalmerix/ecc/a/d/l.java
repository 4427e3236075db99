package com.zalmerix.ecc.a.d;

/*
 * Stands in for the crypto vendor's ASN.1 SEQUENCE base: a subclass encodes and decodes its
 * fields in order, this class adds the SEQUENCE around them.
 */
public abstract class l
{
    public abstract void decodeContents(u decoder) throws q;

    public abstract void encodeContents(e encoder) throws r;

    /**
     * The DER encoding of the SEQUENCE.
     */
    public byte[] encode() throws r
    {
        e contents = new e();
        encodeContents(contents);
        e out = new e();
        out.a(0x30, contents.a());
        return out.a();
    }

    /**
     * Fills the fields from the DER encoding of the SEQUENCE.
     */
    public void decode(byte[] der) throws q
    {
        decodeContents(new u(new u(der).a(0x30)));
    }
}
