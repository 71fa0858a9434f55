package com.dradavan.aceoffix.excel;

/**
 * Where a new sheet goes relative to a named one; the constant name is written as InsertType.
 */
public enum SheetInsertType
{
	Before,
	After
}
