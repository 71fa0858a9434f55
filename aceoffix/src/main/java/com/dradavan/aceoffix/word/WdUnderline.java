package com.dradavan.aceoffix.word;

/**
 * The enumeration of style of underline
 */
public enum WdUnderline
{
	/**
	 * No underline.
	 */
	wdUnderlineNone,
	/**
	 * Single line. 
	 */
	wdUnderlineSingle,
	/**
	 * Underline words, but not spaces. 
	 */
	wdUnderlineWords,
	/**
	 * Double line.
	 */
	wdUnderlineDouble,
	/**
	 * Dotted underline. 
	 */
	wdUnderlineDotted,
	/**
	 * Thick underline. 
	 */
	wdUnderlineThick,
	/**
	 * Dash underline. 
	 */
	wdUnderlineDash,
	/**
	 * Dot-dash underline. 
	 */
	wdUnderlineDotDash,
	/**
	 * Dot-dot-dash underline. 
	 */
	wdUnderlineDotDotDash,
	/**
	 * Wavy underline. 
	 */
	wdUnderlineWavy,
	/**
	 * Heavy dotted underline. 
	 */
	wdUnderlineDottedHeavy,
	/**
	 * Heavy dashed underline. 
	 */
	wdUnderlineDashHeavy,
	/**
	 * Heavy dot-dash underline. 
	 */
	wdUnderlineDotDashHeavy,
	/**
	 * Heavy dot-dot-dash underline. 
	 */
	wdUnderlineDotDotDashHeavy,
	/**
	 * Heavy wavy underline. 
	 */
	wdUnderlineWavyHeavy,
	/**
	 * Long dashed underline. 
	 */
	wdUnderlineDashLong,
	/**
	 * Double wavy underline. 
	 */
	wdUnderlineWavyDouble,
	/**
	 * Heavy long dash underline. 
	 */
	wdUnderlineDashLongHeavy	
}
