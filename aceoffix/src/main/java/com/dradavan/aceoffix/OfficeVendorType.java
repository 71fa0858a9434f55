package com.dradavan.aceoffix;

/**
 * The office suite the client control uses; written as its ordinal (AutoSelect, the default, is not written).
 */
public enum OfficeVendorType
{
	AutoSelect
}
