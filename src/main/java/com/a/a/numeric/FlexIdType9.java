package com.a.a.numeric;

/**
 * Flexible Host Id (version "9")
 */
public final class FlexIdType9 extends FlexIdBase {
	public FlexIdType9() { 
		// The placeholder uses the same "9" version that getSubtype returns.
		this("PHY_FLEXID=9-ffffffff"); 
	}
	private FlexIdType9(String str) { 
		super(str); 
	}

	@Override
	public final int getIdCode() { 
		// flex id type 9
		return 84; 
	}

	@Override
	protected final String getSubtype() {
		return "9";
	}
}
