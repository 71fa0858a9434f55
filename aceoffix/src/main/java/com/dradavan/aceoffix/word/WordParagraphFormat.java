package com.dradavan.aceoffix.word;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The paragraph format of a DataRegion, DataTag or cell, written as a ParagraphFormat element.
 */
public class WordParagraphFormat
{
	private Element paragraphFormat;

	protected WordParagraphFormat(Document document, Element parent)
	{
		paragraphFormat = document.createElement("ParagraphFormat");
		parent.appendChild(paragraphFormat);
	}

	public void setAlignment(WdParagraphAlignment alignment)
	{
		paragraphFormat.setAttribute("Alignment", String.valueOf(alignment.ordinal()));
	}

	public void setLineSpacingRule(WdLineSpacing lineSpacingRule)
	{
		paragraphFormat.setAttribute("LineSpacingRule", String.valueOf(lineSpacingRule.ordinal()));
	}

	/**
	 * The line spacing in points, used with the rules wdLineSpaceAtLeast, wdLineSpaceExactly and
	 * wdLineSpaceMultiple.
	 */
	public void setLineSpacing(float lineSpacing)
	{
		paragraphFormat.setAttribute("LineSpacing", String.valueOf(lineSpacing));
	}
}
