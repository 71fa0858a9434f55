package com.dradavan.aceoffix.word;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The border of a cell
 */
public class WordBorder
{
	private Element border;
	private WdBorderType borderType;
	private WdLineStyle lineStyle;
	private WdLineWidth lineWidth;
	private Color lineColor;
	
	protected WordBorder(Document document, Element parent)
	{
		// These defaults stay in the fields only; no attribute is written until a setter runs.
		this.borderType = WdBorderType.wdFullGrid;
		this.lineWidth = WdLineWidth.wdLineWidth100pt;
		this.lineStyle = WdLineStyle.wdLineStyleSingle;
		
		border = document.createElement("Border");
		parent.appendChild(border);
	}
	/**
	 * The border type of edge
	 * @param borderType
	 */
    public void setBorderType(WdBorderType borderType){
        this.borderType = borderType;
        // Enums are written as ordinals, so reordering WdBorderType, WdLineStyle or WdLineWidth
        // changes the output.
        border.setAttribute("Type", String.valueOf(borderType.ordinal()));
    }
    /**
     * The border line style.
     * @param lineStyle
     */
    public void setLineStyle(WdLineStyle lineStyle){
        this.lineStyle = lineStyle;
        border.setAttribute("LineStyle", String.valueOf(lineStyle.ordinal()));
    }
    /**
     * The border line width
     * @param lineWidth
     */
    public void setLineWidth(WdLineWidth lineWidth){
        this.lineWidth = lineWidth;
        border.setAttribute("LineWidth", String.valueOf(lineWidth.ordinal()));
    }
    /**
     * The border line color
     * @param lineColor
     */
    public void setLineColor(Color lineColor)
    {
        this.lineColor = lineColor;
        border.setAttribute("Color", String.valueOf(toColorValue(lineColor)));
    }

    // Packs the color as red + green*256 + blue*65536; pure blue (0,0,255) gives 16711680.
    // The Word and Excel writers pack all their colour attributes so.
    public static int toColorValue(Color color)
    {
        return color.getRed() + color.getGreen() * 256 + color.getBlue() * 65536;
    }
    

}
