/*
 * Flex identifier of subtype "11"; FlexIdBase2 checks and prints its text as FLEXID=11- followed
 * by the value.
 */
package com.a.a.numeric;

public final class FlexId11 extends FlexIdBase2
{
	@Override
	public final int getIdCode()
	{
		return 52;
	}

	@Override
	public final int getTypeCode()
	{
		return -1430585220;
	}

	@Override
	protected final String getSubtype()
	{
		return "11";
	}

	public FlexId11()
	{
		this("FLEXID=11-ffffffff");
	}

	private FlexId11(String str)
	{
		super(str);
	}
}
