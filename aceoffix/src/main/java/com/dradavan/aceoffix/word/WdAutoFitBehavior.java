package com.dradavan.aceoffix.word;

/**
 * The enumeration of automatic fit behavior type.
 */
public enum WdAutoFitBehavior
{
	/**
	 * Sets column widths and the table width to fixed values, and disables automatic resizing. 
	 */
	wdAutoFitFixed,
	/**
	 * Sets column width to fit your data and table width to be proportional to the size of your data.
	 */
	wdAutoFitContent,
	/**
	 * Sets table width to fit the window. If your window size changes, the table width adjusts accordingly.
	 */
	wdAutoFitWindow
	
}
