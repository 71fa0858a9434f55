package com.dradavan.aceoffix.word;

import org.w3c.dom.Document;

/**
 * The template settings of the document: a Template element under the root.
 */
public class WordTemplate
{
	protected WordTemplate(Document document)
	{
		document.getDocumentElement().appendChild(document.createElement("Template"));
	}
}
