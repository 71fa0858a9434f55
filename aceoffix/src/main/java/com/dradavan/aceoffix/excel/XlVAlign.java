package com.dradavan.aceoffix.excel;

/**
 * Vertical alignment of a cell or table; written as Excel's codes -4160, -4108 and -4107.
 */
public enum XlVAlign
{
	xlVAlignTop,
	xlVAlignCenter,
	xlVAlignBottom
}
