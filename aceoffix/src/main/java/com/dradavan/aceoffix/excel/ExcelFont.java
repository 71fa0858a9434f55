package com.dradavan.aceoffix.excel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.WordFont;

/**
 * The font of a cell or table: a Font element on the owner, with the same attributes as a Word
 * font (name, size, bold, italic, underline, color).
 */
public class ExcelFont extends WordFont
{
	protected ExcelFont(Document document, Element parent)
	{
		super(document, parent);
	}
}
