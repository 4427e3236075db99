/*
 * Fulfillment subtype that keeps registered GlobExpander items in a Vector, in registration order.
 */
package com.app.license.fulfillment;

import com.app.glob.GlobExpander;

import java.util.Vector;

public final class Registry extends Fulfillment
  {
  private Vector items = new Vector();
  
  public final void register(GlobExpander item)
    {
    items.add(item);
    }
  }
