package com.a.a.numeric;

/**
 * FLEXID variant whose value must carry the prefix "A" before the dash.
 */
public final class FlexIdA extends FlexIdBase2
{
	@Override
	public final int typeCode()
	{
		return 16;
	}

	@Override
	public final int checksum()
	{
		return 18356564;
	}

	@Override
	protected final String getPrefix()
	{
		return "A";
	}

	public FlexIdA()
	{
		this("FLEXID=A-ffffffff");
	}

	private FlexIdA(String str)
	{
		super(str);
	}
}
