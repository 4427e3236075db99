/*
 * Collects strings in the order added. Vector methods are synchronized, so each addItem locks the
 * list.
 */
package com.app.protocol;

import java.util.Vector;

/********************************************************************************
MESSAGE_STRING_LIST
********************************************************************************/
public final class StringList extends Message
{
	private Vector items_ = new Vector();

	public final void addItem(String item)
	{
		items_.addElement(item);
	}
}
