package com.dradavan.aceoffix.excel;

import java.util.ArrayList;

/**
 * The data fields of the current row of a table, one per column, and the row's key.
 */
public class DataFieldCollectionWriter
{
	private ArrayList fields = new ArrayList();
	String m_KeyValue = "";

	DataFieldCollectionWriter(int columns)
	{
		for (int i = 0; i < columns; i++)
			fields.add(new DataFieldWriter());
	}

	public int size()
	{
		return fields.size();
	}

	/** The field of the column at index (0-based). */
	public DataFieldWriter get(int index)
	{
		return (DataFieldWriter) fields.get(index);
	}

	/** The key of the current row; it is posted back with the table when the table has a submit name. */
	public void setKeyValue(String keyValue)
	{
		m_KeyValue = keyValue;
	}

	void dispose()
	{
		fields.clear();
		m_KeyValue = "";
	}
}
