/*
 * Base of the readers of binary geometry files made of named objects. The whole file is loaded
 * into data, then walked record by record; each record is an ASCII name ended by a zero byte, a
 * little-endian int giving the size of its content in bytes, and that content. A record whose name
 * is in nodeDescs is a group: its content is walked as more records. A record whose name is in
 * docNodeDescs is handed to readPlaxisObject with currentDataIndex at the start of its content.
 * Any other record is skipped. After each object the walk resumes right after its content,
 * however much of it the subclass read.
 */
package com.obtevel.file;

import com.tscommon.SmartList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class POIReader
{
	/** Names of group records whose content holds more records. */
	protected final SmartList<String> nodeDescs = new SmartList<String>();
	/** Names of the object records handed to readPlaxisObject. */
	protected final SmartList<String> docNodeDescs = new SmartList<String>();
	/** Content of the whole file. */
	protected byte[] data = new byte[0];
	/** Index in data of the next byte to read. */
	protected int currentDataIndex;

	/**
	 * Reads one object whose content starts at currentDataIndex and is objectSize bytes long.
	 */
	public abstract void readPlaxisObject(String objectname, int objectSize);

	/**
	 * Loads the file and reads all its objects.
	 */
	public void read(File file) throws IOException
	{
		final InputStream inputStream = new FileInputStream(file);
		try
		{
			data = inputStream.readAllBytes();
		}
		finally
		{
			inputStream.close();
		}
		readRecords(0, data.length);
	}

	/**
	 * Walks the records lying between start and end.
	 */
	private void readRecords(int start, int end) throws IOException
	{
		int index = start;
		while (index < end)
		{
			int nameEnd = index;
			while (nameEnd < end && data[nameEnd] != 0)
			{
				nameEnd++;
			}
			if (nameEnd + 5 > end)
			{
				throw new DecoderException("Truncated object at byte " + index);
			}
			final String name = new String(data, index, nameEnd - index, "US-ASCII");
			final int size = (data[nameEnd + 1] & 0xff) | ((data[nameEnd + 2] & 0xff) << 8)
				| ((data[nameEnd + 3] & 0xff) << 16) | ((data[nameEnd + 4] & 0xff) << 24);
			final int contentStart = nameEnd + 5;
			if (size < 0 || size > end - contentStart)
			{
				throw new DecoderException("Invalid size " + size + " of object " + name);
			}
			if (nodeDescs.contains(name))
			{
				readRecords(contentStart, contentStart + size);
			}
			else if (docNodeDescs.contains(name))
			{
				currentDataIndex = contentStart;
				try
				{
					readPlaxisObject(name, size);
				}
				catch (RuntimeException e)
				{
					throw new DecoderException("Object " + name + " unreadable: " + e.getMessage());
				}
			}
			index = contentStart + size;
		}
	}
}
