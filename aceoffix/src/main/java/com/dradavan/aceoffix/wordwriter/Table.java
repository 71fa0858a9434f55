package com.dradavan.aceoffix.wordwriter;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.WdAutoFitBehavior;

/**
 * A table of a DataRegion: an existing one by its 1-based index, or a new one (index -1). The
 * Table element is appended to the region when constructed; its cells go inside it.
 */
@Deprecated
public class Table
{
	private Document document;
	private Element tableElement;
	private int index;
	private ArrayList cells = new ArrayList();

	Table(Document doc, Element parent, int index)
	{
		document = doc;
		this.index = index;
		tableElement = document.createElement("Table");
		tableElement.setAttribute("Index", String.valueOf(index));
		parent.appendChild(tableElement);
	}

	public int getIndex()
	{
		return index;
	}

	// Internal function: the size and fit of a table that createTable adds.
	final void create(int rows, int cols, WdAutoFitBehavior autoFitBehavior)
	{
		tableElement.setAttribute("RowsCount", String.valueOf(rows));
		tableElement.setAttribute("ColsCount", String.valueOf(cols));
		tableElement.setAttribute("AutoFitBehavior", String.valueOf(autoFitBehavior.ordinal()));
	}

	/**
	 * The cell at row and column (1-based). Opening the same cell again returns the same Cell.
	 */
	public Cell openCellRC(int row, int col)
	{
		for (int i = cells.size() - 1; i >= 0; i--)
		{
			Cell cell = (Cell) cells.get(i);
			if (cell.m_Row == row && cell.m_Col == col)
				return cell;
		}
		Cell cell = new Cell(document, tableElement, row, col);
		cells.add(cell);
		return cell;
	}
}
