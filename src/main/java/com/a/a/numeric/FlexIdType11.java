package com.a.a.numeric;

/**
 * Flexible Host Id (version "11")
 */
public final class FlexIdType11 extends FlexIdBase {

	public FlexIdType11() {
		// The placeholder uses the same "11" version that getSubtype returns.
		this("PHY_FLEXID=11-ffffffff");
	}

	private FlexIdType11(String str) {
		super(str);
	}

	@Override
	public final int getIdCode() {
		// flex id type 11
		return 86;
	}

	@Override
	protected final String getSubtype() {
		return "11";
	}
}
