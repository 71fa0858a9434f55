package com.dradavan.aceoffix.word;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads one child of a submitted Shapes element. Name and Value are Base64 attributes; a child
 * that is not an element reads as empty.
 */
public class WordShapeReader
{
	private String name = "";
	private String value = "";

	WordShapeReader(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			name = WordUtils.decodeUtf8Base64(((Element) node).getAttribute("Name"));
			value = WordUtils.decodeUtf8Base64(((Element) node).getAttribute("Value"));
		}
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
