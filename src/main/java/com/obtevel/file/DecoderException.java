/*
 * Raised when an imported or result file cannot be read or decoded; an IOException, so read
 * errors and decoding errors share one catch.
 */
package com.obtevel.file;

import java.io.IOException;

public class DecoderException extends IOException
{
	public DecoderException(String message)
	{
		super(message);
	}

	public DecoderException(Throwable cause)
	{
		super(cause);
	}
}
