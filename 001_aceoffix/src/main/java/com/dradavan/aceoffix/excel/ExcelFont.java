package com.dradavan.aceoffix.excel;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The font of a cell or table. The Font element is appended to the owner when constructed; each
 * setter writes its attribute at once.
 */
public class ExcelFont
{
	private Element font;

	protected ExcelFont(Document document, Element parent)
	{
		font = document.createElement("Font");
		parent.appendChild(font);
	}

	public void setName(String name)
	{
		font.setAttribute("Name", DataCodec.encodeBase64(name));
	}

	public void setSize(float size)
	{
		font.setAttribute("Size", String.valueOf(size));
	}

	public void setBold(boolean bold)
	{
		font.setAttribute("Bold", bold ? "true" : "false");
	}

	public void setItalic(boolean italic)
	{
		font.setAttribute("Italic", italic ? "true" : "false");
	}

	public void setUnderline(boolean underline)
	{
		font.setAttribute("Underline", underline ? "true" : "false");
	}

	public void setColor(Color color)
	{
		font.setAttribute("Color", String.valueOf(ExcelBorder.toColorValue(color)));
	}
}
