/*
 * Flex identifier of subtype "9", whose text FlexIdBase2 expects as FLEXID=9- followed by the
 * value.
 */
package com.a.a.numeric;

public final class FlexId92 extends FlexIdBase2
{
	@Override
	public final int getIdCode()
	{
		return 15;
	}

	@Override
	public final int getTypeCode()
	{
		return 699101796;
	}

	@Override
	protected final String getSubtype()
	{
		return "9";
	}

	public FlexId92()
	{
		this("FLEXID=9-ffffffff");
	}

	private FlexId92(String str)
	{
		super(str);
	}
}
