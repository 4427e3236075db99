/*
 * Numeric identifier whose text is parsed in the radix a subclass supplies through getRadix,
 * stored as a long, printed back in that radix and compared as an int.
 */
package com.a.a.numeric;

import com.license.client.LicenseException;

public abstract class RadixNumber extends StringIdBase
{
    protected long    value;

    public RadixNumber(String name)
    {
        super(name);
    }

    /**
     * Trims the text, drops a 0x or 0X prefix only in radix 16, and accepts only values from 1 to
     * 4294967295. For example "0x1F" in radix 16 gives 31, while "0" fails the range check; parse
     * and range failures use different codes.
     */
    @Override
    protected void setValue(String name) throws LicenseException
    {
        if (name == null)
            throw new LicenseException(-503, 2016);

        int radix = getRadix();
        String inputValue = name.trim();

        if (radix == 16) {
            if (inputValue.startsWith("0x") ||
                    inputValue.startsWith("0X"))
                inputValue = inputValue.substring(2);
        }

        try {
            value = Long.parseLong(inputValue, getRadix());
        } catch (NumberFormatException ex) {
            throw new LicenseException(-503, 2018);
        }
        if (value <= 0 || value >= 4294967296L)
            throw new LicenseException(-503, 2017);
    }

    protected abstract int getRadix();

    /**
     * Prints the prefix and "=" when a prefix exists, then the value in the same radix with no 0x,
     * so 31 in radix 16 prints 1f.
     */
    @Override
    public String toString()
    {
        String result = "";
        String name = getPrefix();
        if (name != null) result += name + "=";
        return result + Long.toString(value, getRadix());
    }

    @Override
    public final Object getValue()
    {
        // The stored long is narrowed with an int cast before being boxed.
        return new Integer((int) value);
    }

    /**
     * Expects an Integer, compares it with this value narrowed to int, and returns only -1, 0 or
     * 1.
     */
    @Override
    protected final int compareValue(Object value)
    {
        Integer intVal = (Integer) value;
        long diff = (long) (int) this.value - intVal.intValue();
        if (diff < 0)
            return -1;
        else if (diff > 0)
            return 1;
        else
            return 0;
    }
}
