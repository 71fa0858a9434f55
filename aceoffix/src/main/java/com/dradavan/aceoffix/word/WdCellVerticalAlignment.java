package com.dradavan.aceoffix.word;

/**
 * The enumeration of the alignment in a cell. 
 */
public enum WdCellVerticalAlignment
{
	/**
	 * Aligns the cell text along the top of the cell. 
	 */
	wdCellAlignVerticalTop,
	/**
	 * Aligns the cell text along the center between the top and bottom of the cell. 
	 */
	wdCellAlignVerticalCenter,
	/**
	 * Aligns the cell text along the bottom of the cell.
	 */
	wdCellAlignVerticalBottom
	
}
