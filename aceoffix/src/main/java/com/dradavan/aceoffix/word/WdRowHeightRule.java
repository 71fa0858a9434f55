package com.dradavan.aceoffix.word;

/**
 * The enumeration of table's height.
 */
public enum WdRowHeightRule
{
	/**
	 * Automatic height.
	 */
	wdRowHeightAuto,
	/**
	 * Minimum row height.
	 */
	wdRowHeightAtLeast,
	/**
	 * Exact row height.
	 */
	wdRowHeightExactly
	
}
