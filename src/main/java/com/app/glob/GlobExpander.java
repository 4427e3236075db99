/*
 * Expands '*' paths into the existing matches: expand splits off an absolute root or starts at
 * '.', then collectMatches handles one wildcard segment per level, listing matches through
 * GlobFilter and recursing into matching directories.
 */
package com.app.glob;

import java.io.File;
import java.util.Vector;

public final class GlobExpander
{
  // Expands '*' wildcards in a path into the matching paths; a path without '*' is returned as is.
  public static String[] expand (String path)
  {
    if (path.indexOf('*') < 0)
      return new String[] {path};
    path = path.replace('\\', '/');
    Vector files = new Vector();
    File current;
    if (new File(path).isAbsolute())
    {
      int i = path.indexOf('/');
      current = new File(path.substring(0,i+1));
      path = path.substring(i+1);
    }
    else
      current = new File(".");
    collectMatches(files, current, path);
    String[] expanded = new String[files.size()];
    files.copyInto(expanded);
    return expanded;
  }

  private static void collectMatches (Vector names, File dir, String path)
  {
    while (path.startsWith("/"))
      path = path.substring(1);
    int posp;
    if ( (posp = path.indexOf('*')) < 0)
    {
      File file = new File(dir,path);
      if (file.exists())
        names.addElement(file.toString());
      return;
    }
    String subpath;
    if ( (posp = path.lastIndexOf('/', posp)) > 0)
    {
      subpath = path.substring(0,posp);
      while (subpath.endsWith("/"))
        subpath = subpath.substring(0,subpath.length()-1);
      dir = new File(dir, subpath);
      path = path.substring(posp+1);
    }
    String pattern;
    if ( (posp = path.indexOf('/')) > 0)
    {
      pattern = path.substring(0,posp);
      subpath = path.substring(posp+1);
    }
    else
    {
      pattern = path;
      subpath = null;
    }
    File[] subs = dir.listFiles(new GlobFilter(pattern));
    if (subs == null)
      return;
    for (int i = 0; i < subs.length; i++)
    {
      // Only the last segment adds plain files; earlier segments descend only into directories.
      if (subpath == null)
        names.addElement(subs[i].toString());
      else if (subs[i].isDirectory())
        collectMatches(names, subs[i], subpath);
    }
  }
}
