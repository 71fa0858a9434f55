package com.dradavan.aceoffix.wordwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.WordBorder;

/**
 * The border of a cell (written as in word.WordBorder).
 */
@Deprecated
public class Border extends WordBorder
{
	Border(Document document, Element parent)
	{
		super(document, parent);
	}
}
