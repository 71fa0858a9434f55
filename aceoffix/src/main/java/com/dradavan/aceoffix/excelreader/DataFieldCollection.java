package com.dradavan.aceoffix.excelreader;

import java.util.ArrayList;

/**
 * The data fields of the current row of a submitted table, one per column, with the row's key.
 * @deprecated Deprecated class.
 */
@Deprecated
public class DataFieldCollection
{
	private ArrayList fields = new ArrayList();
	String m_KeyValue = "";
	boolean m_IsEmpty = true;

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

	public String getKeyValue()
	{
		return m_KeyValue;
	}

	/** True when every field of the row displays no text. */
	public boolean getIsEmpty()
	{
		return m_IsEmpty;
	}

	void clear()
	{
		fields.clear();
	}
}
