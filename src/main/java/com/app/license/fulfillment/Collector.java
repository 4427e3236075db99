/*
 * Gathers Fulfillment objects into a Vector in the order add is called.
 */
package com.app.license.fulfillment;

import java.util.Vector;

public final class Collector
  {
  private Vector entries = new Vector();
  
  public final void add(Fulfillment fulfillment)
    {
    entries.add(fulfillment);
    }
  
  }
