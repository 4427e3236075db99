package com.a.a.numeric;

/**
 * Numeric SENTINEL_KEY id. getRadix supplies base 16 for its digits.
 */
public final class SentinelKeyId extends RadixNumber
{
	@Override
	public final String keyName()
	{
		return "SENTINEL_KEY";
	}

	@Override
	public final int typeCode()
	{
		return 17;
	}

	@Override
	public final int checksum()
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
