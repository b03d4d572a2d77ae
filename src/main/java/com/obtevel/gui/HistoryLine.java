/*
 * One line of the cartouche history: a message and the time it was recorded. getText gives the
 * bare message, for logging; toString prefixes it with the time, for the preview and the popup.
 */
package com.obtevel.gui;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryLine
{
	/** The message, as given. */
	private final String text;

	/** Moment the line was created. */
	private final Date date;

	public HistoryLine(String text)
	{
		this.text = text;
		this.date = new Date();
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Time first, then the message, for example "14:02:37 - Phase créée".
	 */
	@Override
	public String toString()
	{
		return new SimpleDateFormat("HH:mm:ss").format(date) + " - " + text;
	}
}
