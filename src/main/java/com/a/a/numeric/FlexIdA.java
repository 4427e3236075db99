/*
 * Flex identifier of subtype "A", so FlexIdBase2 accepts and prints text of the form
 * FLEXID=A-value.
 */
package com.a.a.numeric;

public final class FlexIdA extends FlexIdBase2
{
	@Override
	public final int getIdCode()
	{
		return 16;
	}

	@Override
	public final int getTypeCode()
	{
		return 18356564;
	}

	@Override
	protected final String getSubtype()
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
