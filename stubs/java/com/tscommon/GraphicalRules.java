// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Typed key/value container handed to painting code: each key fixes the type of its value.
package com.tscommon;

import java.util.HashMap;
import java.util.Map;

public class GraphicalRules
{
	/** A key whose type parameter is the type of the value stored under it. */
	public interface Key<T>
	{
	}

	private final Map<Key<?>, Object> values = new HashMap<Key<?>, Object>();

	public GraphicalRules()
	{
	}

	/** Returns the value stored under the key, or null when the key is not set. */
	public <T> T get2(Key<T> key)
	{
		return get2(key, null);
	}

	/** Returns the value stored under the key, or the given default when the key is not set. */
	@SuppressWarnings("unchecked")
	public <T> T get2(Key<T> key, T defaultValue)
	{
		synchronized(values)
		{
			if(!values.containsKey(key)) return defaultValue;
			return (T)values.get(key);
		}
	}

	public boolean isKeyPresent(Key<?> key)
	{
		synchronized(values)
		{
			return values.containsKey(key);
		}
	}

	public <T> void put2(Key<T> key, T value)
	{
		synchronized(values)
		{
			values.put(key, value);
		}
	}
}
