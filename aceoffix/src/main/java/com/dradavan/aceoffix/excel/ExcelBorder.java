package com.dradavan.aceoffix.excel;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.WordBorder;

/**
 * The borders of a cell or table, written as a Border element.
 */
public class ExcelBorder
{
	private Element border;

	protected ExcelBorder(Document document, Element parent)
	{
		border = document.createElement("Border");
		parent.appendChild(border);
	}

	public void setLineColor(Color color)
	{
		// Packed as red + green*256 + blue*65536, as elsewhere in the workbook XML.
		border.setAttribute("Color", String.valueOf(WordBorder.toColorValue(color)));
	}
}
