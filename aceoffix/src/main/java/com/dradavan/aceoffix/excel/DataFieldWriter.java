package com.dradavan.aceoffix.excel;

import java.awt.Color;

/** Represents a cell in a detail data table region. */
public class DataFieldWriter
{
    private String rawValue;
    private String formula;
    Color foreColor;
    Color backColor;
    String text;
    boolean empty;

    DataFieldWriter()
    {
		reset();
		// Only the constructor sets this flag back to true; reset leaves it alone. So once any row
		// gives this column a value, the column counts as non-empty for the whole table.
		empty = true;
    }
    
    /**
     * Clears one row's content after ExcelTableWriter.nextRow has copied it.
     */
    final void reset()
    {
        rawValue = "";
        formula = "";
        text = "";
        foreColor = null;
        backColor = null;
    }
    
    /**
     * Sets a literal value for the cell.
     * @param value A string containing the cell value to be set.
     */
    public void setValue(String value)
    {
        empty = false;
        rawValue = value;
        if (rawValue.length() > 0) {
            text = rawValue;
            // A leading space keeps a value starting with '=' from being read as a formula.
            if (text.charAt(0) == '=')
            	text = " " + text;
            // Tabs become spaces because tab separates columns in the row data. Text with a line
            // break is wrapped in quotes.
            if (text.indexOf('\t') >= 0)
            	text = text.replace('\t', ' ');
            if (text.indexOf("\r") >= 0 || text.indexOf("\n") >= 0)
            	text = "\"" + text + "\"";
         } else
        	text = "";
    }
    
	/**
	 * Sets a formula for the cell.
	 * @param formula A string containing the formula to be set.  An equal (=) sign is prepended if it is missing.
	 */
    public void setFormula(String formula)
    {
        empty = false;
        this.formula = formula;
        if (this.formula.length() > 0) {
            text = this.formula;
        	if (text.charAt(0) != '=')
        		text = "=" + text;
            // Same tab and line-break handling as setValue.
            if (text.indexOf('\t') >= 0)
            	text = text.replace('\t', ' ');
            if (text.indexOf("\r") >= 0 || text.indexOf("\n") >= 0)
            	text = "\"" + text + "\"";
         } else
        	text = "";
    }
    
    /**
     * Sets the background color of the cell.  
     * @param backColor The background color value to be set.
     */
    public void setBackColor(Color backColor)
    {
        this.backColor = backColor;
    }
    
    /**
     * Sets the foreground (font) color of the cell.  
     * @param foreColor The foreground (font) color value to be set.
     */
    public void setForeColor(Color foreColor)
    {
        this.foreColor = foreColor;
    }
}
