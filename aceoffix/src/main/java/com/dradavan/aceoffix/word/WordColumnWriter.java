package com.dradavan.aceoffix.word;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The column of table
 */
public class WordColumnWriter
{
	private Document document;

	private Element column;

	protected int index;

	/**
	 * Appends a Column element with its index when constructed.
	 */
	WordColumnWriter(Document document, Element parent, int index)
	{
		this.document = document;
		this.index = index;

		column = this.document.createElement("Column");
		column.setAttribute("Index", String.valueOf(index));
		parent.appendChild(column);
	}
	/**
	 * Get the column index
	 * @return
	 */
    public int getIndex(){
    	return index;
    }
    /**
     * set the column width
     * @param width
     * @param rulerStyle
     */
    public void setWidth(float width, WdRulerStyle rulerStyle)
    {
    	// Width is written through String.valueOf(float), so 72.5f gives "72.5"; the style is
    	// written as its ordinal.
    	column.setAttribute("ColumnWidth", String.valueOf(width));
    	column.setAttribute("RulerStyle", String.valueOf(rulerStyle.ordinal()));
    }
    
    /**
     * set the column width
     * @param width
     */
    public void setWidth(float width)
    {
    	column.setAttribute("ColumnWidth", String.valueOf(width));
    	// Without a style, wdAdjustNone is written, which is ordinal 0.
    	column.setAttribute("RulerStyle", String.valueOf(WdRulerStyle.wdAdjustNone.ordinal()));
    }


}
