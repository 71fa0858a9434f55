package com.dradavan.aceoffix.excel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads one submitted cell: its value and displayed text, taken from the sheet's DataValues
 * block at the cell's address (the Name attribute of a posted Cell).
 */
public class ExcelCellReader
{
	String submitName;
	private String value = "";
	private String text = "";

	ExcelCellReader(SheetReader sheet, Node cellNode, String submitName)
	{
		this(sheet, ((Element) cellNode).getAttribute("Name"));
		this.submitName = submitName;
	}

	ExcelCellReader(SheetReader sheet, String cellAddress)
	{
		submitName = "";
		value = CellRange.pickCell(sheet.dataRange, sheet.values, cellAddress);
		text = CellRange.pickCell(sheet.dataRange, sheet.texts, cellAddress);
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
