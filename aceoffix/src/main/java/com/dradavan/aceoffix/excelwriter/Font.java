package com.dradavan.aceoffix.excelwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.excel.ExcelFont;

/**
 * The font of a cell or table (written as in excel.ExcelFont).
 * @deprecated Deprecated class.
 */
@Deprecated
public class Font extends ExcelFont
{
	Font(Document document, Element parent)
	{
		super(document, parent);
	}
}
