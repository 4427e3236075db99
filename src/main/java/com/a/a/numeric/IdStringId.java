package com.a.a.numeric;

/**
 * Host id given as a free string (ID_STRING= or IDS=).
 */
public final class IdStringId extends StringIdBase {

	public IdStringId() { 
		this("ID_STRING=xxxx"); 
	}
	
	private IdStringId(String str) { 
		super(str); 
	}

	// Overrides the parse in the base class so that the IDS string format can be supported
	@Override
	protected final void parse(String str) {
		// If passed an 'IDS' string, need to prepend the necessary data
		if (str.startsWith("IDS=")) {
			// "IDS=abc" becomes "ID_STRING=abc"; 4 is the length of "IDS=". This override also
			// runs on the base constructor's call to parse.
			str = "ID_STRING=" + str.substring(4);
		}
		// Drop through to the base class parse()
		super.parse(str);
	}

	@Override
	public final String getPrefix() { 
		return "ID_STRING";
	}
	    
	@Override
	public final int getIdCode() { 
		return 9; 
	}

	@Override
	public final int getTypeCode() { 
		return -1430585220; 
	}

	// The value is used in lower case
	@Override
	public final Object getValue() { 
		// Only the returned value is lowercased; the stored string keeps its case.
		return ((String)super.getValue()).toLowerCase(); 
	}
}
