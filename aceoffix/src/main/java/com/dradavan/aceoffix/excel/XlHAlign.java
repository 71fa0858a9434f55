package com.dradavan.aceoffix.excel;

/**
 * Horizontal alignment of a cell or table; written as Excel's codes -4131, -4108 and -4152.
 */
public enum XlHAlign
{
	xlHAlignLeft,
	xlHAlignCenter,
	xlHAlignRight
}
