package com.dradavan.aceoffix.wordwriter;

import org.w3c.dom.Document;

import com.dradavan.aceoffix.word.DataTagWriter;

/**
 * A DataTag element (written as in word.DataTagWriter). name is the Base64 tag name that
 * WordDocument.openDataTag looks up.
 */
@Deprecated
public class DataTag extends DataTagWriter
{
	String name;

	DataTag(Document document, String name)
	{
		super(document, name);
		this.name = name;
	}
}
