package com.dradavan.aceoffix.wordwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.WordFont;

/**
 * The font of a DataRegion, DataTag or cell (written as in word.WordFont).
 */
@Deprecated
public class Font extends WordFont
{
	Font(Document document, Element parent)
	{
		super(document, parent);
	}
}
