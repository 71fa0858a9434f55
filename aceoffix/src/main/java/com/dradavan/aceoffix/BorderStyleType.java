/*
 * Three plain border-style constants with no fields or methods; ordinals follow declaration order.
 */
package com.dradavan.aceoffix;

public enum BorderStyleType
{
	BorderNone,
	BorderFlat,
	BorderThin
}
