package com.dradavan.aceoffix.word;

/**
 * The enumeration of table's alignment.
 */
public enum WdRowAlignment
{
	/**
	 * Aligned left.
	 */
	wdAlignRowLeft,
	/**
	 * Centered. 
	 */
	wdAlignRowCenter,
	/**
	 * Aligned right.
	 */
	wdAlignRowRight
	
}
