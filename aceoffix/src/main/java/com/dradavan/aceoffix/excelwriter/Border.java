package com.dradavan.aceoffix.excelwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.excel.ExcelBorder;

/**
 * The borders of a cell or table (written as in excel.ExcelBorder).
 * @deprecated Deprecated class.
 */
@Deprecated
public class Border extends ExcelBorder
{
	Border(Document document, Element parent)
	{
		super(document, parent);
	}
}
