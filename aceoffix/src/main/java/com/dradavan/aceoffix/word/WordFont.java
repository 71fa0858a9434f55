package com.dradavan.aceoffix.word;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The font of a DataRegion, DataTag or cell. The Font element is appended to the owner when
 * constructed; each setter writes its attribute at once.
 */
public class WordFont
{
	private Element font;

	protected WordFont(Document document, Element parent)
	{
		font = document.createElement("Font");
		parent.appendChild(font);
	}

	public void setName(String name)
	{
		font.setAttribute("Name", WordUtils.encodeUtf8Base64(name));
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

	public void setUnderline(WdUnderline underline)
	{
		font.setAttribute("Underline", String.valueOf(underline.ordinal()));
	}

	public void setColor(Color color)
	{
		font.setAttribute("Color", String.valueOf(WordBorder.toColorValue(color)));
	}
}
