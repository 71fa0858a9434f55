package com.dradavan.aceoffix;

/**
 * What FileMakerCtrl makes of a document: an Office file or a PDF; written by name.
 */
public enum MakeType
{
	Office,
	PDF
}
