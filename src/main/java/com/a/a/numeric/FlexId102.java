package com.a.a.numeric;

/**
 * FLEXID variant whose value must carry the prefix "10" before the dash.
 */
public final class FlexId102 extends FlexIdBase2
{
	@Override
	public final int typeCode()
	{
		return 51;
	}

	@Override
	public final int checksum()
	{
		return -1430585220;
	}

	@Override
	protected final String getPrefix()
	{
		return "10";
	}

	public FlexId102()
	{
		this("FLEXID=10-ffffffff");
	}

	private FlexId102(String str)
	{
		super(str);
	}
}
