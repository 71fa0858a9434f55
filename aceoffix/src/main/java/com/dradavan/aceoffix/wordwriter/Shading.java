package com.dradavan.aceoffix.wordwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.WordShading;

/**
 * The shading of a DataRegion, DataTag or cell (written as in word.WordShading).
 */
@Deprecated
public class Shading extends WordShading
{
	Shading(Document document, Element parent)
	{
		super(document, parent);
	}
}
