package com.dradavan.aceoffix.word;

/**
 * Paragraph line-spacing choices, from single spacing to a multiple of a given percentage.
 */
public enum WdLineSpacing
{

	/**
	 * Single-spaced lines.
	 */
	wdLineSpaceSingle,
	/**
	 * 1-1/2 lines.
	 */
	wdLineSpace1pt5,
	/**
	 * Double-spaced lines.
	 */
	wdLineSpaceDouble,
	/**
	 * The specified minimum line spacing.
	 */
	wdLineSpaceAtLeast,
	/**
	 * A fixed line spacing.
	 */
	wdLineSpaceExactly,
	/**
	 * Multiple line spacing. Line spacing increased or decreased by the specified percentage.
	 */
	wdLineSpaceMultiple
	
}
