package com.a.a.model;

import com.license.client.LicenseException2;

import java.util.Hashtable;
import java.util.Vector;

// Represents a SERVER or DAEMON line.
public final class ServerLine extends LicenseFeature
{
  // parameter names that can appear somewhere in the line
  private static final String OPTION_NAMES[] = {"options", "opt", "port"};

  // the line's keyword, first field
  private String keyword;

  // vendor name, second field
  private String vendorName;

  // optional
  private String extraInfo;

  // the options=filename argument, optional
  private String optionsFile;

  // optional
  private int port;

  // constructor
  public ServerLine(LicenseLineReader lineReader)
  {
    // return values are not used
    lineReader.getLine();
    lineReader.getRawLine();
    // Must run before the getters below, which return null until parameters are parsed.
    lineReader.parseParameters(OPTION_NAMES);

    Vector positional = lineReader.getPositionalParameters();
    Hashtable keywordMap = lineReader.getKeywordParameters();

    // by the way, keywords are optional
    // first is the keyword
    keyword = (String)positional.elementAt(0);

    // second is the vendor name
    if(positional.size() > 1)
      vendorName = (String)positional.elementAt(1);

    // third is extra info
    if(positional.size() > 2)
      extraInfo = (String)positional.elementAt(2);

    // 4th is redundant options
    if(positional.size() > 3)
      optionsFile = (String)positional.elementAt(3);

    // 5th is redundant port
    if(positional.size() > 4)
      port = parsePort(lineReader, (String)positional.elementAt(4));

    // Null when no keyword was found. Keyword values override positional ones, and "opt" is read
    // after "options", so it wins when both appear.
    if(keywordMap != null)
    {
      String option_str;
      if((option_str = getCaseInsensitive(keywordMap, "options")) != null)
        optionsFile = option_str;

      if((option_str = getCaseInsensitive(keywordMap, "opt")) != null)
          optionsFile = option_str;

      if((option_str = getCaseInsensitive(keywordMap, "port")) != null)
        port = parsePort(lineReader, option_str);
    }
  }

  @Override
  public final void initialize()
  {
    // nothing to initialize
  }

  @Override
  public final String getFeatureName()
  {
    return keyword;
  }

  @Override
  public final String getVendor()
  {
    return vendorName;
  }

  /**
   * An empty, non-numeric or out-of-range value makes parseInt throw, reported as
   * LicenseException2.
   */
  private static int parsePort(LicenseLineReader reader, String value)
  {
    try
    {
      try {
        return Integer.parseInt(value);
      } 
      catch(NumberFormatException nfe)
      {
          reader.getFileName();
          reader.getLineNumber();
          reader.getLine();
          // bad token
          throw new LicenseException2(-500, 4020, null);
      }
    }
    catch(Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  @Override
  public final String toString()
  {
    // A port of 0 is treated as unset and not printed.
    return keyword + " " + vendorName + " " +
      (extraInfo == null ? "" : extraInfo + " ") +
      (optionsFile == null ? "" : "options=" + optionsFile + " ") + 
      (port == 0 ? "" : "port=" + port + " ");
  }

  /**
   * The cast is unchecked under erasure, so t is thrown unchanged, checked or not.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
  {
    throw (T)t;
  }
}
