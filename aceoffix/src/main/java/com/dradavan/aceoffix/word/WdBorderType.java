package com.dradavan.aceoffix.word;

/**
 * The enumeration of the type of border in a table or cells.
 */
public enum WdBorderType
{
	/**
	 * No border.
	 */
	wdNone,
	/**
	 * All borders.
	 */
	wdFullGrid,
	/**
	 * Outside borders.
	 */
	wdAllEdges,
	/**
	 * Left edge.
	 */
	wdLeftEdge,
	/**
	 * Top edge.
	 */
	wdTopEdge,
	/**
	 * Right edge.
	 */
	wdRightEdge,
	/**
	 * Bottom edge.
	 */
	wdBottomEdge,
	/**
	 * The diagonal line (top-left to bottom-right).
	 */
	wdDiagonalDown,
	/**
	 * The diagonal line (bottom-left to top-right).
	 */
	wdDiagonalUp
}
