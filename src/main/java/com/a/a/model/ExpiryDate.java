/*
 * Holds a license expiry date, either a "permanent" marker or a GregorianCalendar at midnight of a
 * given day, built from a packed integer or a "day-month-year" string. The checks compare it with
 * today's date at midnight, and the getters and toString give a permanent date back as day 1,
 * "jan", year 0 or "permanent".
 */
package com.a.a.model;

import com.license.client.LicenseException2;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public final class ExpiryDate
{
	private static final String[] MONTH_NAMES = {
			"jan", "feb", "mar", "apr",
			"may", "jun", "jul", "aug",
			"sep", "oct", "nov", "dec"
		};
	private static final String[] MONTH_NUMBERS = {
			"01", "02", "03", "04",
			"05", "06", "07", "08",
			"09", "10", "11", "12"
		};
	/**
	 * February allows 29 in every year, so "29-feb-2001" passes this check and GregorianCalendar's
	 * default lenient mode rolls it to 1 March.
	 */
	private static final int[] DAYS_IN_MONTH = {
			31, 29, 31, 30,
			31, 30, 31, 31,
			30, 31, 30, 31
		};

	/**
	 * Stays null when the date is permanent.
	 */
	private GregorianCalendar calendar;
	private boolean permanent;
	boolean useNumericMonth = false;


	public ExpiryDate(int packed)
	{
		// Bits 9 to 15 hold years since 1900, bits 5 to 8 the zero-based month and bits 0 to 4 the
		// day, so packed 51215 (100<<9 plus 15) gives 15 January 2000.
		int y = ( packed >> 9 ) & 0x7F;
		y += 1900;
		int m = ( packed >> 5 ) & 0x0F;
		int d = packed & 0x1F;
		calendar = new GregorianCalendar(y, m, d);
	}


	/**
	 * Numeric months such as "03" are accepted only when exactly one true flag is passed;
	 * otherwise only English month abbreviations match.
	 */
	public ExpiryDate(String date, Boolean... args)
		throws LicenseException2
	{
		if (date.equalsIgnoreCase("permanent"))
		{
			permanent = true;
			return;
		}
		else
			permanent = false;

		StringTokenizer stk = new StringTokenizer(date, "-");

		if (stk.countTokens() != 3)		// perform some sanity checks...
			throw new LicenseException2(-507, 4011, null);

		int day = -1;

		try
		{
			day = Integer.parseInt(stk.nextToken());
		}
		catch (NumberFormatException e)
		{
			throw new LicenseException2(-507, 4012, null);
		}

		if (day <= 0)
			throw new LicenseException2(-507, 4013, null);

		String month = stk.nextToken();

		// Only the first three letters count, so "March" matches "mar".
		if (month.length() > 3)
			month = month.substring(0, 3);

		int i = -1;

		for (int j = 0; j < MONTH_NAMES.length; j++)
		{
			if (month.equalsIgnoreCase(MONTH_NAMES[j]))
			{
				i = j;
				break;
			}
		}

		if ((i == -1) && (args.length == 1) && args[0])
			for (int j = 0; j < MONTH_NUMBERS.length; j++)
			{
				if (month.equalsIgnoreCase(MONTH_NUMBERS[j]))
				{
					i = j;
					useNumericMonth = true;
					break;
				}
			}
		if (i == -1)
			throw new LicenseException2(-507, 4014, null);

		if (day > DAYS_IN_MONTH[i])
			throw new LicenseException2(-507, 4015, null);

		int year = -1;

		try
		{
			year = Integer.parseInt(stk.nextToken());
		}
		catch (NumberFormatException e)
		{
			throw new LicenseException2(-507, 4016, null);
		}

		if (year < 0)
			throw new LicenseException2(-507, 4017, null);

		// Year 0 means permanent, which is how "1-jan-0" elsewhere becomes a permanent date;
		// two-digit years land in the 1900s, so "99" gives 1999.
		if (year == 0)
			permanent = true;
		else if (year < 100)
			year += 1900;

		if (!permanent)
			calendar = new GregorianCalendar(year, i, day);
	}


	public final boolean isExpired()
	{
		if (permanent)
			return false;

		// Both sides sit at midnight, so on the expiry day itself the dates are equal and after()
		// returns false, meaning not yet expired.
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.set(Calendar.HOUR_OF_DAY, 0);
		currentDate.set(Calendar.MINUTE, 0);
		currentDate.set(Calendar.SECOND, 0);
		currentDate.set(Calendar.MILLISECOND, 0);

		return currentDate.after(calendar);
	}


	public final boolean isNotYetValid()
	{
		if (permanent)
			return false;

		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.set(Calendar.HOUR_OF_DAY, 0);
		currentDate.set(Calendar.MINUTE, 0);
		currentDate.set(Calendar.SECOND, 0);
		currentDate.set(Calendar.MILLISECOND, 0);

		return currentDate.before(calendar);
	}


	public final boolean isAfter(ExpiryDate date)
	{
		return calendar.after(date.calendar);
	}


	public final int getDay()
	{
		if (permanent) return 1;
		return calendar.get(Calendar.DAY_OF_MONTH);
	}


	public final String getMonth()
	{
		if (permanent) return "jan";
		return MONTH_NAMES[calendar.get(Calendar.MONTH)];
	}


	public final int getYear()
	{
		if (permanent) return 0;
		return calendar.get(Calendar.YEAR);
	}


	@Override
	public final boolean equals(Object otherObj)
	{
		ExpiryDate other = (ExpiryDate)otherObj;

		if (other == null)
			return false;
		if (permanent && other.permanent)
			return true;
		if (permanent || other.permanent)
			return false;
		return calendar.equals(other.calendar);
	}


	@Override
	public final String toString()
	{
		if (permanent)
			return "permanent";

		// The month prints as digits only if it was parsed that way.
		if (useNumericMonth)
			return calendar.get(Calendar.DAY_OF_MONTH) + "-" +
						MONTH_NUMBERS[calendar.get(Calendar.MONTH)] + "-" + calendar.get(Calendar.YEAR);
		else
			return calendar.get(Calendar.DAY_OF_MONTH) + "-" +
						MONTH_NAMES[calendar.get(Calendar.MONTH)] + "-" + calendar.get(Calendar.YEAR);
	}


	final String getMonthCode()
	{
		// Always two digits, "01" to "12".
		return MONTH_NUMBERS[calendar.get(Calendar.MONTH)] + "\0";	// month number followed by a NUL character
	}
}
