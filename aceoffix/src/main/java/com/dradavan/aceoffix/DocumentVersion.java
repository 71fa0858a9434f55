/*
 * Six version constants: each of three application names appears with each of two numeric
 * suffixes.
 */
package com.dradavan.aceoffix;

public enum DocumentVersion
{
	Word2003,
	Excel2003,
	PowerPoint2003,
	Word2007,
	Excel2007,
	PowerPoint2007
}
