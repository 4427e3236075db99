/*
 * Identifier built on RadixNumber with prefix SENTINEL_KEY, radix 16 and fixed id and type codes.
 * The no-argument constructor supplies the text SENTINEL_KEY=ffffffff.
 */
package com.a.a.numeric;

public final class SentinelKeyId extends RadixNumber
{
	@Override
	public final String getPrefix()
	{
		return "SENTINEL_KEY";
	}

	@Override
	public final int getIdCode()
	{
		return 17;
	}

	@Override
	public final int getTypeCode()
	{
		return 101982385;
	}

	@Override
	protected final int getRadix()
	{
		return 16;
	}

	public SentinelKeyId()
	{
		this("SENTINEL_KEY=ffffffff");
	}

	private SentinelKeyId(String str)
	{
		super(str);
	}
}
