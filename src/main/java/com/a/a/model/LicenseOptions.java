/*
 * Converts an option string into a flag set and back: SITE maps to 0 and NONE to 16384. Any other
 * string sets bits 1, 2, 4 and 8 for the letters U, H, D and V, and toString reverses this
 * mapping.
 */
package com.a.a.model;

public final class LicenseOptions
{
    private int flags;

    /**
     * The 134217728 bit remains only when no letter matched. For example "HV" gives 2|8 = 10 once
     * that bit is cleared, while "X" or null keep 134217728. SITE and NONE ignore case, but the
     * letters must be upper case.
     */
    public LicenseOptions(String option)
    {
        // 134217728 marks that no option is set
        int flags = 134217728;
        if (option != null) { 
            if (option.equalsIgnoreCase("SITE"))
                flags = 0;
            else if (option.equalsIgnoreCase("NONE"))
                flags = 16384;
            else {
                if (option.indexOf("U") != -1)
                    flags = 134217728 | 1;
                if (option.indexOf("H") != -1)
                    flags |= 2;
                if (option.indexOf("D") != -1)
                    flags |= 4;
                if (option.indexOf("V") != -1)
                    flags |= 8;
                if (flags != 134217728)
                    flags &= ~134217728;
            }
        }
        this.flags = flags;
    }
    public final int getFlags()
    {
        return flags;
    }

    @Override
    public final String toString()
    {
        String option = null;
        // Returns null for the no-option value; otherwise the letters come out in the fixed order
        // U, H, D, V, whatever their order in the input.
        if (flags != 134217728) {
            if (flags == 0)
                option = "SITE";
            else if (flags == 16384)
                option = "NONE";
            else { 
                StringBuffer optionbuf = new StringBuffer();
                if ((flags & 1) != 0)
                    optionbuf.append("U");
                if ((flags & 2) != 0)
                    optionbuf.append("H");
                if ((flags & 4) != 0)
                    optionbuf.append("D");
                if ((flags & 8) != 0)
                    optionbuf.append("V");
                option = new String(optionbuf);
            }
        }
        return option;
    }
}
