package com.dradavan.aceoffix.excelreader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.dradavan.aceoffix.excel.CellRange;

/**
 * Reads one submitted cell: its value and displayed text, taken from the sheet's DataValues
 * block at the cell's address (the Name attribute of a posted Cell).
 * @deprecated Deprecated class.
 */
@Deprecated
public class Cell
{
	String submitName;
	private String value = "";
	private String text = "";

	Cell(Sheet sheet, Node cellNode, String submitName)
	{
		this(sheet, ((Element) cellNode).getAttribute("Name"));
		this.submitName = submitName;
	}

	Cell(Sheet sheet, String cellAddress)
	{
		submitName = "";
		value = CellRange.pickCell(sheet.range, sheet.values, cellAddress);
		text = CellRange.pickCell(sheet.range, sheet.texts, cellAddress);
	}

	public String getSubmitName()
	{
		return submitName;
	}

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
}
