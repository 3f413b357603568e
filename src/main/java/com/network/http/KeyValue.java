/*
 * Mutable string pair that holds one query or form parameter.
 */
package com.network.http;

public class KeyValue
{
	public String key = null;
	public String value = null;

	public KeyValue(final String key, final String value)
	{
		this.key = key;
		this.value = value;
	}
}
