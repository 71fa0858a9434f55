package com.dradavan.aceoffix.excelwriter;

import java.awt.Color;

/**
 * Data field represents a cell of a table area
 * @deprecated Deprecated class.
 */
@Deprecated
public class DataField
{
	/**
	 * Value of the cell.
	 */
	private String value;
	
	/** 
	 * Formula of the cell. 
	 */
	private String formula;
	
	/** 
	 * Text color of the cell. */
	Color foreColor;
	
	/** 
	 * Background color of the cell. */
	Color backColor;	
	
	/** 
	 * Text written into the table data for the cell.
	 */
	String text;
	
	/** 
	 * Whether neither value nor formula has been set.
	 */
	boolean blank;
	
	// Creates a blank field.
	DataField()
	{
		// reset() leaves blank alone. Once a value or formula is set, blank stays false for all
		// later rows, and Table.close() uses it to pick the columns to send.
		reset();
		blank = true;
	}
	
	/** Purpose: Reset the values in current field for new record. */
	final void reset() {
		value = "";
		formula = "";
		text = "";
		foreColor = null;
		backColor = null;
	}
	
	/**
	 * Set value of the cell.
	 * @param value The new value for the cell.
	 */
	public void setValue(String value)
	{
		blank = false;
		this.value = value;
		if(this.value.length() > 0)
		{
			text = this.value;
			// A leading space stops a value starting with "=" from being read as a formula.
			if (text.charAt(0) == '=')text = " " + text;
			if (text.indexOf('\t') >= 0)
			{
				// Tabs separate fields in the table data, so they become spaces.
				text = text.replace('\t', ' ');
			}
			if ((text.indexOf("\r") >= 0) || (text.indexOf("\n") >= 0))
				text = "\"" + text + "\""; 
		}
		else
		{
			text = "";
		}
	}
	
	/**
	 * Set formula of the cell.
	 * @param formula The new formula for the cell.
	 */
	public void setFormula(String formula)
	{
		blank = false;
		this.formula = formula;
		if(this.formula.length() > 0)
		{
			text = this.formula;
			if (text.charAt(0) != '=')text = "=" + text;
			if (text.indexOf('\t') >= 0)
			{
				text = text.replace('\t', ' ');
			}
			if ((text.indexOf("\r") >= 0) || (text.indexOf("\n") >= 0))
				text = "\"" + text + "\"";
		}
		else
		{
			text = "";
		}
	}
	
	/**
	 * Set background color of the cell.
	 * @param backColor The new background color.
	 */
	public void setBackColor(Color backColor)
	{
		this.backColor = backColor;
	}
	
	/**
	 * Set text color of the cell.
	 * @param foreColor The new text color.
	 */
	public void setForeColor(Color foreColor)
	{
		this.foreColor = foreColor;
	}
}
