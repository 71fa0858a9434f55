package com.dradavan.aceoffix.word;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A table of a DataRegion: an existing one by its 1-based index, or a new one (index -1). The
 * Table element is appended to the region when constructed; cells and columns go inside it.
 */
public class WordTableWriter
{
	private Document document;
	private Element table;
	private int index;
	private ArrayList cells = new ArrayList();
	private ArrayList columns = new ArrayList();

	WordTableWriter(Document document, Element parent, int index)
	{
		this.document = document;
		this.index = index;
		table = document.createElement("Table");
		table.setAttribute("Index", String.valueOf(index));
		parent.appendChild(table);
	}

	public int getIndex()
	{
		return index;
	}

	// Internal function: the size and fit of a table that createTable adds.
	final void initNewTable(int rows, int cols, WdAutoFitBehavior autoFitBehavior)
	{
		table.setAttribute("RowsCount", String.valueOf(rows));
		table.setAttribute("ColsCount", String.valueOf(cols));
		table.setAttribute("AutoFitBehavior", String.valueOf(autoFitBehavior.ordinal()));
	}

	/**
	 * The cell at row and column (1-based). Opening the same cell again returns the same writer.
	 */
	public WordCellWriter openCellRC(int row, int col)
	{
		for (int i = cells.size() - 1; i >= 0; i--)
		{
			WordCellWriter cell = (WordCellWriter) cells.get(i);
			if (cell.m_Row == row && cell.m_Col == col)
				return cell;
		}
		WordCellWriter cell = new WordCellWriter(document, table, row, col);
		cells.add(cell);
		return cell;
	}

	/**
	 * The column at index (1-based). Opening the same column again returns the same writer.
	 */
	public WordColumnWriter openColumn(int columnIndex)
	{
		for (int i = columns.size() - 1; i >= 0; i--)
		{
			WordColumnWriter column = (WordColumnWriter) columns.get(i);
			if (column.index == columnIndex)
				return column;
		}
		WordColumnWriter column = new WordColumnWriter(document, table, columnIndex);
		columns.add(column);
		return column;
	}
}
