package com.dradavan.aceoffix.word;

/**
 * The enumeration of units of width in A cell.
 */
public enum WdPreferredWidthType
{
	/**
	 * Automatic table/cell width.
	 */
	wdPreferredWidthAuto,
	/**
	 * Percentage of the window width for table widths, or percentage of the table width for cell widths. 
	 */
	wdPreferredWidthPercent,
	/**
	 * Table/cell width in points.
	 */
	wdPreferredWidthPoints
	
}
