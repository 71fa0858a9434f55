package com.dradavan.aceoffix.word;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Characters and so on in a cell
 */
public class WordCellWriter
{
	private Document document;

	private Element cell;
	private Element parent;

	protected String m_value;
	protected int m_Row;
	protected int m_Col;

	private WordFont font;
	private WordParagraphFormat paragraphFormat;
	private WordShading shading;
	private WdCellVerticalAlignment verticalAlignment;
	private WordBorder border;

	/**
	 * Creates a Cell element with Row and Col and appends it to parent at once.
	 */
	WordCellWriter(Document document, Element parent, int Row, int Col)
	{
		this.document = document;
		this.parent = parent;
		this.m_value = "";
		this.m_Row = Row;
		this.m_Col = Col;

		this.font = null;
		this.paragraphFormat = null;
		this.shading = null;
		verticalAlignment = WdCellVerticalAlignment.wdCellAlignVerticalTop;
		this.border = null;

		this.cell = this.document.createElement("Cell");
		cell.setAttribute("Row", String.valueOf(Row));
		cell.setAttribute("Col", String.valueOf(Col));
		parent.appendChild(cell);
	}

	/**
	 * Set the value of the cell
	 * @param val
	 */
	public void setValue(String val)
	{
		// Same rules as DataRegionWriter.setValue: empty becomes ~E$, and a value holding a server
		// path gets a link in place of that path.
		if (val.equals(""))
		{
			this.m_value = "~E$";
		}
		else
		{
			this.m_value = val;

			String aceDoc = a.e(val);
			if (!aceDoc.equals(""))
			{
				String aceDirName = "";
				int pos = aceDoc.indexOf(":\\"); //File path C:\Aa.html
				if (pos < 0) pos = aceDoc.indexOf("file://"); //File path file://C:/Aa.html
				if (pos >= 0)
				{
					aceDirName = aceDoc;
					pos = aceDirName.indexOf("file://");
					if (pos >= 0) aceDirName = aceDirName.substring(7);
					int pos1 = aceDirName.lastIndexOf("/");
					int pos2 = aceDirName.lastIndexOf("\\");
					// The shown name is the text after the last / or \, whichever comes later.
					if (pos1 < pos2) pos1 = pos2;
					String showName = aceDirName.substring(pos1 + 1);

					File file = new File(aceDirName);
					// Throws if the path does not exist on this server.
					if (!file.exists())
					{
						throw sneakyThrow(new Exception("The file \"" + aceDirName + "\" on the server disk does not exist."));
					}

					String param = "file=" + a.f(aceDirName) + "&contenttype=application/octet-stream&filename=" + showName;
					String id = a.c(param);
					// +, / and = become -A, -S and -X so the id can sit in the link's query
					// string.
					id = id.replace("+", "-A");
					id = id.replace("/", "-S");
					id = id.replace("=", "-X");
					this.m_value = val.replace(aceDoc, "{AceServerPage}?aceop=opendiskdoc&id=" + id);
				}
			}
		}

		// Unlike DataRegionWriter, m_value ends up holding the a.a result, not the plain text.
		this.m_value = a.a(this.m_value);
		cell.setAttribute("Value", this.m_value);
	}

	/**
	 * The font object in a cell
	 * @return
	 */
    public WordFont getFont(){
        if(font == null){
    		font = new WordFont(document, cell);
        }
        return font;
    }
    
    /**
     * The paragraph object in a cell
     * @return
     */
	public WordParagraphFormat getParagraphFormat()
	{
		if (this.paragraphFormat == null)
		{
			this.paragraphFormat = new WordParagraphFormat(this.document, cell);
		}
		return this.paragraphFormat;
	}

	/**
	 * The backgroud color object in a cell
	 * @return
	 */
	public WordShading getShading()
	{
		if (this.shading == null)
		{
			this.shading = new WordShading(this.document, cell);
		}
		return this.shading;
	}
	
	/**
	 * The border setting object in a cell
	 * @return
	 */
	public WordBorder getBorder()
	{
		// Created on first request; its Border element is appended to the cell only then.
		if (this.border == null)
		{
			this.border = new WordBorder(this.document, cell);
		}
		return this.border;
	}
	/**
	 * set the vertical alignment in a cell
	 * @param val
	 */
    public void setVerticalAlignment(WdCellVerticalAlignment val){
        this.verticalAlignment = val;
        String alignment;
        // The codes are not the enum ordinals: bottom is written as 3, not 2.
        switch(this.verticalAlignment)
        {
	        case wdCellAlignVerticalTop:
	        	alignment = "0";
	        	break;
	        case wdCellAlignVerticalCenter:
	        	alignment = "1";
	        	break;
	        case wdCellAlignVerticalBottom:
	        	alignment = "3";
	        	break;
	        default:
	        	// Any constant added later falls back to top.
	        	alignment = "0";
	        	break;
        }
        cell.setAttribute("VerticalAlignment", alignment);
    }
    
    /**
     * Merges this cell with the cell at the given row and column
     * @param Row
     * @param Col
     */
    public void mergeTo(int Row, int Col)
    {
    	// Merging adds a second Cell element with this cell's Row and Col, placed before this
    	// cell's element and carrying the target; each call adds another.
    	Element cell2 = this.document.createElement("Cell");
    	cell2.setAttribute("Row", String.valueOf(this.m_Row));
    	cell2.setAttribute("Col", String.valueOf(this.m_Col));
    	parent.insertBefore(cell2, cell);
    	cell2.setAttribute("MergeToRow", String.valueOf(Row));
    	cell2.setAttribute("MergeToCol", String.valueOf(Col));
    }

    /**
     * Throws a checked exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
    	throw (T) t;
    }
}
