package com.dradavan.aceoffix.excel;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
		border.setAttribute("Color", String.valueOf(toColorValue(color)));
	}

	// Colours are packed as red + green*256 + blue*65536, as elsewhere in the workbook XML.
	static int toColorValue(Color color)
	{
		return color.getRed() + color.getGreen() * 256 + color.getBlue() * 65536;
	}
}
