/*
 * Names the two positions at which new content goes relative to an existing DataRegion.
 */
package com.dradavan.aceoffix.word;

public enum DataRegionInsertType
{
	/**
	 * 插入到指定的DataRegion前面。
	 */
	Before,
	/**
	 * 插入到指定的DataRegion后面。
	 */
	After
}
