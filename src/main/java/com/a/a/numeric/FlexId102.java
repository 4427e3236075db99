/*
 * Flex identifier of subtype "10", which FlexIdBase2 uses to check and print the FLEXID=10-
 * prefix.
 */
package com.a.a.numeric;

public final class FlexId102 extends FlexIdBase2
{
	@Override
	public final int getIdCode()
	{
		return 51;
	}

	@Override
	public final int getTypeCode()
	{
		return -1430585220;
	}

	@Override
	protected final String getSubtype()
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
