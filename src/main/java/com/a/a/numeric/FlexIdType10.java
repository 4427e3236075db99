package com.a.a.numeric;

/**
 * Flexible Host Id with version "10"
 * 
 */
public final class FlexIdType10 extends FlexIdBase {

	public FlexIdType10() { 
		// The placeholder uses the same "10" version that getSubtype returns.
		this("PHY_FLEXID=10-ffffffff"); 
	}
	private FlexIdType10(String str) { 
		super(str); 
	}

	@Override
	public final int getIdCode() { 
		// flex id type 10
		return 85; 
	}

	@Override
	protected final String getSubtype() { 
		return "10"; 
	}
}
