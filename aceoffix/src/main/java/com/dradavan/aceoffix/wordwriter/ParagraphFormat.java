package com.dradavan.aceoffix.wordwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.WordParagraphFormat;

/**
 * The paragraph format of a DataRegion, DataTag or cell (written as in word.WordParagraphFormat).
 */
@Deprecated
public class ParagraphFormat extends WordParagraphFormat
{
	ParagraphFormat(Document document, Element parent)
	{
		super(document, parent);
	}
}
