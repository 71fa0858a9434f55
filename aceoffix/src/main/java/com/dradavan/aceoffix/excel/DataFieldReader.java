package com.dradavan.aceoffix.excel;

/**
 * One column of the current row of a submitted table.
 */
public class DataFieldReader
{
	String value = "";
	String text = "";

	/** The underlying value of the cell. */
	public String getValue()
	{
		return value;
	}

	/** The text the cell displayed. */
	public String getText()
	{
		return text;
	}

	void reset()
	{
		value = "";
		text = "";
	}
}
