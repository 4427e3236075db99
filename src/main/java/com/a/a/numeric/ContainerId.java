/*
 * Container host identifier built on StringIdBase, with the CONTAINER_ID prefix and its own id and
 * type codes.
 */
package com.a.a.numeric;

public final class ContainerId extends StringIdBase
{
	@Override
	public final String getPrefix()
	{
		return "CONTAINER_ID";
	}

	@Override
	public final int getIdCode()
	{
		return 351;
	}

	@Override
	public final int getTypeCode()
	{
		return -1430585220;
	}

	public ContainerId()
	{
		this("CONTAINER_ID=xxxxxxxxxxx");
	}

	private ContainerId(String str)
	{
		super(str);
	}
}
