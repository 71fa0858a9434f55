package com.dradavan.aceoffix.word;

/**
 * The enumeration of adjustment when you adjust A cell's width.
 */
public enum WdRulerStyle
{
	/**
	 * Changes the width of the cell.
	 */
	wdAdjustNone,
	/**
	 * Change the width of the cell and keep the width of the table constant, matches cells to preferred widths, and resets your preferred widths.
	 */
	wdAdjustProportional,
	/**
	 * Changes the width of the cell and keep the width of the table.
	 */
	wdAdjustFirstColumn,
	/**
	 * Keep the width of the table constant, but set the width of all columns to the same width whenever you change the width of any one column.
	 */
	wdAdjustSameWidth
}
