package com.dradavan.aceoffix.word;

/**
 * The enumeration of the style of line is drawn.
 */
public enum WdLineStyle
{
	/**
	 * No line style.
	 */
	wdLineStyleNone,
	/**
	 * Single-thickness line.
	 */
	wdLineStyleSingle,
	/**
	 * Dotted line.
	 */
	wdLineStyleDot,
	/**
	 * Dashed line (small gaps).
	 */
	wdLineStyleDashSmallGap,
	/**
	 * Dashed line (large gaps).
	 */
	wdLineStyleDashLargeGap,
	/**
	 * Alternating dash-dot line.
	 */
	wdLineStyleDashDot,
	/**
	 * A line followed by two dots.
	 */
	wdLineStyleDashDotDot,
	/**
	 * Double lines of equal width.
	 */
	wdLineStyleDouble,
	/**
	 * Triple lines of equal width.
	 */
	wdLineStyleTriple,
	/**
	 * Double lines, with the outside line thicker than the inside line (small gaps).
	 */
	wdLineStyleThinThickSmallGap,
	/**
	 * Double lines, with the outside line thinner than the inside line (small gaps).
	 */
	wdLineStyleThickThinSmallGap,
	/**
	 * Triple lines, with the center line thinner than the two outside lines (small gaps).
	 */
	wdLineStyleThinThickThinSmallGap,
	/**
	 * Double lines, with the outside line thicker than the inside line (medium gaps).
	 */
	wdLineStyleThinThickMedGap,
	/**
	 * Double lines, with the outside line thinner than the inside line (medium gaps).
	 */
	wdLineStyleThickThinMedGap,
	/**
	 * Triple lines, with the center line thinner than the two outside lines (medium gaps).
	 */
	wdLineStyleThinThickThinMedGap,
	/**
	 * Double lines, with the outside line thicker than the inside line (large gaps).
	 */
	wdLineStyleThinThickLargeGap,
	/**
	 * Double lines, with the outside line thinner than the inside line (large gaps).
	 */
	wdLineStyleThickThinLargeGap,
	/**
	 * Triple lines, with the center line thinner than the two outside lines (large gaps).
	 */
	wdLineStyleThinThickThinLargeGap,
	/**
	 * Single wavy line.
	 */
	wdLineStyleSingleWavy,
	/**
	 * Double wavy lines.
	 */
	wdLineStyleDoubleWavy,
	/**
	 * Dashed line with shadow.
	 */
	wdLineStyleDashDotStroked,
	/**
	 * 3D embossed line.
	 */
	wdLineStyleEmboss3D,
	/**
	 * 3D engraved line.
	 */
	wdLineStyleEngrave3D,
	/**
	 * Outset line. Available only for table borders.
	 */
	wdLineStyleOutset,
	/**
	 * Inset line. Available only for table borders.
	 */
	wdLineStyleInset
	
}
