/*
 * Filters names by a pattern where '*' matches any run of characters; matchFrom compares char by
 * char and backtracks at each star.
 */
package com.app.glob;

import java.io.File;
import java.io.FilenameFilter;

public final class GlobFilter implements FilenameFilter
{
  private String pattern;
  private int plen;

  GlobFilter (String pat)
  {
    pattern = pat;
    plen = pat.length();
  }

  public final boolean accept(File dir, String name)
  {
    return matchFrom(name, name.length(), 0, 0);
  }

  // Matches text from index ti against the pattern from index pi; '*' matches any run of characters.
  private boolean matchFrom (String text, int tlen, int ti, int pi)
  {
    while (pi < plen && ti < tlen)
    {
      char c;
      if ( (c = pattern.charAt(pi)) == '*')
      {
        while (pi < plen && pattern.charAt(pi) == '*')
          pi++;
        // Trying ti == tlen lets the rest match an empty tail, so "a*" accepts "ab" only at ti =
        // 2.
        for ( ; ti <= tlen; ti++)
          if (matchFrom(text,tlen,ti,pi))
            return true;
        return false;
      }
      else if (c != text.charAt(ti))
        return false;
      pi++;
      ti++;
    }
    // With the text used up, the pattern matches only if all that is left of it is '*'.
    if (pi < plen)
    {
      while (pi < plen)
        if (pattern.charAt(pi++) != '*')
          return false;
      return true;
    }
    if (ti >= tlen)
      return true;
    return false;
  }
}
