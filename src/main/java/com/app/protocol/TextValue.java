package com.app.protocol;

/********************************************************************************
MESSAGE_TEXT_VALUE: a reply carrying a short text, the granted version
********************************************************************************/
public final class TextValue extends Message
{
	private String text_ = null;

	public final String getText()
	{
		return text_;
	}
	public final String setText(String text)
	{
		text_ = text;
		return text_;
	}
}
