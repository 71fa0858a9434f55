package com.dradavan.aceoffix.wordwriter;

import org.w3c.dom.Document;

import com.dradavan.aceoffix.word.WordTemplate;

/**
 * The template settings of the document (written as in word.WordTemplate).
 */
@Deprecated
public class Template extends WordTemplate
{
	Template(Document document)
	{
		super(document);
	}
}
