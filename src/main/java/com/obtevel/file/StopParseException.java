/*
 * Thrown from a SAX handler to end a parse early, when the decoder is stopped or has read what it
 * needs; the decoders catch it and keep what was read so far.
 */
package com.obtevel.file;

import org.xml.sax.SAXException;

public class StopParseException extends SAXException
{
	public StopParseException()
	{
		super("Parse stopped");
	}
}
