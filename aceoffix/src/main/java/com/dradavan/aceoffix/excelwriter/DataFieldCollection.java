package com.dradavan.aceoffix.excelwriter;

import java.util.ArrayList;

/**
 * The data fields of the current row of a table, one per column, and the row's key.
 * @deprecated Deprecated class.
 */
@Deprecated
public class DataFieldCollection
{
	private ArrayList fields = new ArrayList();
	String m_KeyValue = "";

	DataFieldCollection(int columns)
	{
		for (int i = 0; i < columns; i++)
			fields.add(new DataField());
	}

	public int size()
	{
		return fields.size();
	}

	/** The field of the column at index (0-based). */
	public DataField get(int index)
	{
		return (DataField) fields.get(index);
	}

	/** The key of the current row; it is posted back with the table when the table has a submit name. */
	public void setKeyValue(String keyValue)
	{
		m_KeyValue = keyValue;
	}

	void reset()
	{
		fields.clear();
		m_KeyValue = "";
	}
}
