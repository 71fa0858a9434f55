package com.dradavan.aceoffix.word;

/**
 * The enumeration of the width of line.
 */
public enum WdLineWidth
{
	/**
	 * 0.25 pt line width.
	 */
	wdLineWidth025pt,
	/**
	 * 0.5 pt line width.
	 */
	wdLineWidth050pt,
	/**
	 * 0.75 pt line width.
	 */
	wdLineWidth075pt,
	/**
	 * 1 pt line width.
	 */
	wdLineWidth100pt,
	/**
	 * 1.5 pt line width.
	 */
	wdLineWidth150pt,
	/**
	 * 2.25 pt line width.
	 */
	wdLineWidth225pt,
	/**
	 * 3 pt line width.
	 */
	wdLineWidth300pt,
	/**
	 * 4.5 pt line width.
	 */
	wdLineWidth450pt,
	/**
	 * 6 pt line width.
	 */
	wdLineWidth600pt
	
}
