package com.dradavan.aceoffix.word;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The shading of a DataRegion, DataTag or cell, written as a Shading element.
 */
public class WordShading
{
	private Element shading;

	protected WordShading(Document document, Element parent)
	{
		shading = document.createElement("Shading");
		parent.appendChild(shading);
	}

	public void setBackgroundPatternColor(Color color)
	{
		shading.setAttribute("BackgroundPatternColor", String.valueOf(WordBorder.toColorValue(color)));
	}

	public void setForegroundPatternColor(Color color)
	{
		shading.setAttribute("ForegroundPatternColor", String.valueOf(WordBorder.toColorValue(color)));
	}
}
