package com.dradavan.aceoffix.excel;

import java.util.ArrayList;

/**
 * The data fields of the current row of a submitted table, one per column, with the row's key.
 */
public class DataFieldCollectionReader
{
	private ArrayList fields = new ArrayList();
	String m_KeyValue = "";
	boolean m_IsEmpty = true;

	DataFieldCollectionReader(int columns)
	{
		for (int i = 0; i < columns; i++)
			fields.add(new DataFieldReader());
	}

	public int size()
	{
		return fields.size();
	}

	/** The field of the column at index (0-based). */
	public DataFieldReader get(int index)
	{
		return (DataFieldReader) fields.get(index);
	}

	public String getKeyValue()
	{
		return m_KeyValue;
	}

	/** True when every field of the row displays no text. */
	public boolean getIsEmpty()
	{
		return m_IsEmpty;
	}

	void dispose()
	{
		fields.clear();
	}
}
