package com.dradavan.aceoffix.word;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds one DataRegion element under the document root; each setter writes its attribute at once.
 */
public class DataRegionWriter
{
	protected String name;
	private String value;
	private boolean editing;
	private boolean submitAsFile;

	private Document document;
	private Element element;
	private ArrayList tables = new ArrayList();

	private WordFont font;
	private WordParagraphFormat paragraphFormat;
	private WordShading shading;

	DataRegionWriter(Document document, String name)
	{
		this.name = name;
		this.value = "";
		this.editing = false;
		submitAsFile = false;

		this.document = document;
		this.font = null;
		this.paragraphFormat = null;
		this.shading = null;

		// The element is appended here, so every writer made adds a region even if nothing is ever
		// set.
		element = this.document.createElement("DataRegion");
		element.setAttribute("Name", name);
		this.document.getDocumentElement().appendChild(element);
	}

	/**
	 * 数据列名称
	 * @return
	 */
	public String getName()
	{
		String name = a.b(this.name);
		return name.substring(3);
	}


	/**
	 * 数据区内容是否能被修改，默认false。为true时，用户可以直接在该内容上进行修改。
	 * @return
	 */
	public boolean getEditing()
	{
		return this.editing;
	}

	/**
	 * 数据区内容是否能被修改，默认false。为true时，用户可以直接在该内容上进行修改。
	 * @param val
	 */
	public void setEditing(boolean val)
	{
		this.editing = val;
		element.setAttribute("Editing", this.editing ? "true" : "false");
	}
	/**
	 * 数据区内容是否需要作为文件提交到服务器，默认false。
	 * @return
	 */
	public boolean getSubmitAsFile()
	{
		return this.submitAsFile;
	}
	/**
	 * 数据区内容是否需要作为文件提交到服务器，默认false。
	 * @param val
	 */
	public void setSubmitAsFile(boolean val)
	{
		this.submitAsFile = val;
		element.setAttribute("SubmitAsFile", this.submitAsFile ? "true" : "false");
	}

	/**
	 * 数据列值
	 * @param val
	 */
	public void setValue(String val)
	{
		// A value cannot be set once a table was opened or created, since the value would replace
		// that table.
		if (tables.size() > 0)
		{
			throw sneakyThrow(new Exception("You cannot set the value of a DataRegion after opening its table, as this will remove the table."));
		}

		if (val.equals(""))
		{
			// An empty value is written as the marker ~E$. This also blocks openTable later,
			// because the value is then no longer empty.
			this.value = "~E$";
		}
		else
		{
			this.value = val;

			String aceDoc = a.e(val);
			if (!aceDoc.equals(""))
			{
				String aceDirName = "";
				int pos = aceDoc.indexOf(":\\"); //文件路径 c:\aa.html
				if (pos < 0) pos = aceDoc.indexOf("file://"); //文件路径 file://c:/aa.html
				if (pos >= 0)
				{
					aceDirName = aceDoc;
					pos = aceDirName.indexOf("file://");
					if (pos >= 0) aceDirName = aceDirName.substring(7);
					int pos1 = aceDirName.lastIndexOf("/");
					int pos2 = aceDirName.lastIndexOf("\\");
					// The shown name is the text after whichever separator, / or \, comes last;
					// c:\docs\a.html gives a.html.
					if (pos1 < pos2) pos1 = pos2;
					String showName = aceDirName.substring(pos1 + 1);

					File file  =new File(aceDirName);
					// The path must exist on this server, or setValue throws.
					if(!file.exists())
	                {
	                  throw sneakyThrow(new Exception("The file \"" + aceDirName + "\" on the server disk does not exist."));
	                }

					String param = "file=" + a.f(aceDirName) + "&contenttype=application/octet-stream&filename=" + showName;
					String id = a.c(param);
					// +, / and = in the id become -A, -S and -X so it can sit in the link's query
					// string.
					id = id.replace("+", "-A");
					id = id.replace("/", "-S");
					id = id.replace("=", "-X");
					// Only the matched path text is replaced; any text around it in val is kept.
					this.value = val.replace(aceDoc, "{AceServerPage}?aceop=opendiskdoc&id=" + id);
				}
			}
		}

		// this.value keeps the plain text for the openTable check; only the attribute gets the a.a
		// result.
		element.setAttribute("Value", a.a(this.value));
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
	 * InsertType is written as the enum name, Before or After, not as an ordinal.
	 */
	final void setInsert(DataRegionInsertType insertType, String relativeDataRegionName)
	{
		element.setAttribute("InsertType", String.valueOf(insertType));
		element.setAttribute("RelativeDataRegionName", relativeDataRegionName);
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
	 * 打开现有的表格。索引起始值为：1
	 * @param Index
	 * @return
	 */
	public WordTableWriter openTable(int Index)
	{
		// Tables can be opened only while the value is empty or wrapped in [word]...[/word], in
		// any case.
		if (!this.value.equals("") && (!this.value.toLowerCase().startsWith("[word]") || !this.value.toLowerCase().endsWith("[/word]")))
		{
			throw sneakyThrow(new Exception("This DataRegion has been assigned a value. Any table of this DataRegion do not exist."));
		}

		WordTableWriter dtwd;
		if (tables.size() > 0)
		{
			// An index already opened returns its existing writer, so repeated opens share one
			// Table element.
			for (int i = tables.size() - 1; i >= 0; i--)
			{
				dtwd = (WordTableWriter) tables.get(i);
				if (dtwd.getIndex() == Index)
				{
					return dtwd;
				}
			}
		}

		dtwd = new WordTableWriter(this.document, element, Index);
		tables.add(dtwd);

		return dtwd;
	}

	/**
	 * 在数据区尾部创建新的表格并返回该表格对象
	 * @param rows 表格行数
	 * @param cols 表格列数
	 * @param autoFitBehavior
	 * @return
	 */
	public WordTableWriter createTable(int rows, int cols, WdAutoFitBehavior autoFitBehavior)
	{
		// Index -1 is passed here instead of a table position. The table is still recorded, so
		// setValue refuses afterwards.
		WordTableWriter wtwd = new WordTableWriter(this.document, element, -1);
		wtwd.a(rows, cols, autoFitBehavior);

		tables.add(wtwd);
		return wtwd;
	}

	/**
	 * 将光标选择到数据区的头部位置。只能选择其中的一个位置：头部、尾部。
	 */
	public void selectStart()
	{
		// Start and end share the Select attribute, so the later call wins.
		element.setAttribute("Select", "start");
	}

	/**
	 * 将光标选择到数据区的尾部位置。只能选择其中的一个位置：头部、尾部。
	 */
	public void selectEnd()
	{
		element.setAttribute("Select", "end");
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
