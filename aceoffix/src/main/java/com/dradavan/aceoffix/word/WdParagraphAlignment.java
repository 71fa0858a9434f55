package com.dradavan.aceoffix.word;

/**
 * Horizontal paragraph alignment choices: left, center, right, justified and distributed.
 */
public enum WdParagraphAlignment
{

	/**
	 * Left aligned.
	 */
	wdAlignParagraphLeft,
	/**
	 * Centered.
	 */
	wdAlignParagraphCenter,
	/**
	 * Right aligned.
	 */
	wdAlignParagraphRight,
	/**
	 * Justified.
	 */
	wdAlignParagraphJustify,
	/**
	 * Distributed.
	 */
	wdAlignParagraphDistribute
	
}
