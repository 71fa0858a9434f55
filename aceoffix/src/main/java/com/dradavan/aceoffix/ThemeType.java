package com.dradavan.aceoffix;

/**
 * The look of the control; written as Theme 0, 1 or 2 (Office2007 is the default and not written).
 */
public enum ThemeType
{
	CustomStyle,
	Office2007,
	Office2010
}
