/*
 * Host identifier on StringIdBase with the HPV_UUID prefix and its own id code; it overrides no
 * type code.
 */
package com.a.a.numeric;

public final class HpvUuidId extends StringIdBase
{
	@Override
	public final String getPrefix()
	{
		return "HPV_UUID";
	}

	@Override
	public final int getIdCode()
	{
		return 144;
	}

	public HpvUuidId()
	{
		this("HPV_UUID=xxxx");
	}

	private HpvUuidId(String str)
	{
		super(str);
	}
}
