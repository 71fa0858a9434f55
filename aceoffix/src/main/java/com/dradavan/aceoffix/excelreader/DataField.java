package com.dradavan.aceoffix.excelreader;

/**
 * One column of the current row of a submitted table.
 * @deprecated Deprecated class.
 */
@Deprecated
public class DataField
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
