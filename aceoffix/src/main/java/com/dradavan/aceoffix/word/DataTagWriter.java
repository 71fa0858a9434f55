package com.dradavan.aceoffix.word;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Like DataRegionWriter but for a DataTag element: the value is written in UTF-8 Base64, with no
 * file-path rewriting.
 */
public class DataTagWriter
{
	protected String name;
	protected String value;

	private Document document;
	private Element element;
	private ArrayList tables = new ArrayList();

	private WordFont font;
	private WordParagraphFormat paragraphFormat;
	private WordShading shading;

	protected DataTagWriter(Document document, String name)
	{
		this.name = name;
		this.value = "";

		this.document = document;
		this.font = null;
		this.paragraphFormat = null;
		this.shading = null;

		element = this.document.createElement("DataTag");
		element.setAttribute("Name", name);
		this.document.getDocumentElement().appendChild(element);
	}

	/**
	 * 数据列名称
	 * @return
	 */
	public String getName()
	{
		// Unlike DataRegionWriter.getName, nothing is cut from the decoded name.
		return WordUtils.decodeUtf8Base64(this.name);
	}


	/**
	 * 数据列值
	 * @param val
	 */
	public void setValue(String val)
	{
		if (tables.size() > 0)
		{
			throw sneakyThrow(new Exception("You cannot set the value of a DataTag after opening its table, as this will remove the table."));
		}

		// An empty value is written as ~E$; this.value then holds the Base64 form, not the text
		// passed in.
		if (val.equals("")) val = "~E$";

		this.value = WordUtils.encodeUtf8Base64(val);
		element.setAttribute("Value", this.value);
	}

	/**
	 * 表格内容的字体对象
	 * @return
	 */
	public WordFont getFont()
	{
		if (this.font == null)
		{
			this.font = new WordFont(this.document, element);
		}
		return this.font;
	}

	/**
	 * 表格内容的段落格式对象
	 * @return
	 */
	public WordParagraphFormat getParagraphFormat()
	{
		if (this.paragraphFormat == null)
		{
			this.paragraphFormat = new WordParagraphFormat(this.document, element);
		}
		return this.paragraphFormat;
	}

	/**
	 * 数据列底纹对象
	 * @return
	 */
	public WordShading getShading()
	{
		if (this.shading == null)
		{
			this.shading = new WordShading(this.document, element);
		}
		return this.shading;
	}

	/**
	 * 抛出受检异常而无需在方法签名中声明
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
}
