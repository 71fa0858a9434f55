package com.dradavan.aceoffix.excelwriter;

import com.dradavan.aceoffix.excel.XlHAlign;
import com.dradavan.aceoffix.excel.XlVAlign;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
  * Cell provides Cell object in XML document.<br><br>
  * @deprecated Deprecated class.
 */
@Deprecated
public class Cell
{
	/** The XML document to which the cell belongs. */
	private Document document;
	
	/** The "Cell" element (current). */
	private Element element;
	
	/** Value of the cell. */
	private String value;
	
	/** Formula of the cell. */
	private String formula;
	
	/** Background color of the cell. */
	private Color backColor;
	
	/** Text color of the cell. */
	private Color foreColor;
	
	/** Whether the cell is readonly.*/
	private boolean readOnly;
	
	/** SubmitName of the cell. */
	private String submitName;
	
	/** DefinedName of the cell. */
	private String definedName;
	
	/** A collection of "Cell" objects. */
	private ArrayList cells;
	
	/** Cell address of the cell. */
	private String name;
	
	/**
	 * Font object of the cell.
	 * @see com.dradavan.aceoffix.excelwriter.Font
	 */
	private Font font;
	
	/**
	 * Horizontal alignment of the cell.
	 * @see com.dradavan.aceoffix.excelwriter.XlHAlign
	 */
	private XlHAlign horizontalAlignment;
	
	/**
	 * Vertical alignment of the cell.
	 * @see com.dradavan.aceoffix.excelwriter.XlVAlign
	 */
	private XlVAlign verticalAlignment;
	
	/**
	 * The format code is set in local (regional) settings.
	 */
	private String numberFormatLocal;
	
	/** Border object of the cell.*/
	private Border border;
	
	/** Constructor. */		
	Cell(Document document, Element parent, String name, ArrayList cells)
	{
		this.cells = cells;
		this.document = document;
		this.value = "";
		this.formula = "";
		this.name = name;
		this.submitName ="";
		this.definedName = "";
		this.readOnly = false;
		this.font = null;
		this.horizontalAlignment = XlHAlign.xlHAlignLeft;
		this.verticalAlignment = XlVAlign.xlVAlignTop;
		this.numberFormatLocal = "";
		border = null;
		// Every constructed Cell appends a new "Cell" element. Opening the same address twice
		// gives two elements.
		element = this.document.createElement("Cell");
		element.setAttribute("Name", name);
		parent.appendChild(element);
	}
	
	/** Constructor for defined name. */	
	Cell(Document document, Element parent, ArrayList cells, String definedName)
	{
		this.cells = cells;
		this.document = document;
		this.value = "";
		this.formula = "";
		this.name = "";
		this.definedName = definedName;
		this.submitName = "";
		this.readOnly = false;
		this.font = null;
		this.horizontalAlignment = XlHAlign.xlHAlignLeft;
		this.verticalAlignment = XlVAlign.xlVAlignTop;
		this.numberFormatLocal = "";
		border = null;
		element = this.document.createElement("Cell");
		// The defined name is written base64-encoded. The Name attribute is left unset.
		element.setAttribute("DefinedName", WorkbookUtils.encodeBase64(this.definedName));
		parent.appendChild(element);
	}
	
	/**
	 * Pack the color information
	 * @param color a color value defined in {@link java.awt.Color}.
	 */
	private static int packColor(java.awt.Color color)
	{
		// Packs red into the low byte, green into the middle byte and blue into the high byte, and
		// drops alpha. For example, Color(255, 128, 0) gives 255 + 128*256 = 33023. A null color
		// throws NullPointerException.
		return color.getRed() + color.getGreen() * 0x100 + color.getBlue() * 0x10000;
	}

	/**
	 * Set value of the cell. <br>
	 * A value starting with "=" is stored as text, an empty value marks an empty cell.
	 * A server disk file path in the value is replaced by a link to the server page; the file must exist.
	 * @param value The new value for the cell.
	*/
	public void setValue(String value)
	{
		try
		{
			String v = value;
			// A null value throws NullPointerException here. rethrow passes it on unchanged.
			if(v.length() > 0)
			{
				// The leading space keeps a value such as "=1+2" from being read as a formula. It
				// becomes " =1+2".
				if (v.charAt(0) == '=')v = " " + v; //expression
				// check and deal with server disk file paths
				String tagContent = WorkbookUtils.extractTagContent(value);
				if(!tagContent.equals(""))
				{
					int i = tagContent.indexOf(":\\");
					if(i < 0) i = tagContent.indexOf("file://");
					if(i >= 0 ) //server disk file
					{
						String diskPath = tagContent;
						i = tagContent.indexOf("file://");
						if(i >= 0) 
						{
							diskPath = diskPath.substring(7);
						}
						// The file name is the text after the last '/' or '\', whichever comes
						// later. "C:\docs\a.xls" gives "a.xls". With no separator, i stays -1 and
						// the whole path is used.
						i = diskPath.lastIndexOf("/");
						int backslash = diskPath.lastIndexOf("\\");
						if(i < backslash)i = backslash;
						String filename = diskPath.substring(i + 1);			
						File f = new File(diskPath);
						if(!f.exists())
							throw new Exception("The server disk file \"" + diskPath +"\" does not exist.");
						String fid =  WorkbookUtils.encodeViewState("file="+ WorkbookUtils.copyToTempFile(diskPath) + "&contenttype=application/octet-stream&filename=" + filename);										
						// '+', '/' and '=' in the encoded id become "-A", "-S" and "-X", so the id
						// can sit in the page address without URL encoding.
						fid = fid.replace("+","-A").replace("/","-S").replace("=","-X"); //prevent from url encoding
						v = v.replace(tagContent,"{AceServerPage}?aceop=opendiskdoc&id=" + fid);
					}
				}
			}
			else //empty cell
			{
				// An empty value is sent as this marker instead of an empty attribute, so it marks
				// the cell as empty.
				v = "~E$"; 
			}
			this.value = WorkbookUtils.encodeBase64(v);
			element.setAttribute("Value", this.value);
		}
		catch (Throwable  ex)
		{
			// The thrown exception, checked or not, reaches the caller unwrapped. This method
			// never returns normally.
			throw rethrow(ex);
		}
	}


	/**
	 * Set formula of the cell.
	 * @param formula The new formula for the cell.
	 */
	public void setFormula(String formula)
	{
		String f = formula;
		// An empty formula is encoded as an empty string, not as the empty-cell marker.
		if(formula.length() > 0)
		{
			// Adds the missing "=", so "A1+B1" becomes "=A1+B1".
			if (f.charAt(0) != '=')f = "=" + f; //expression
			if ((f.indexOf("\r") >= 0) || (f.indexOf("\n") >= 0) || (f.indexOf("\t") >= 0))
				f = " " + f;
		}
		this.formula = WorkbookUtils.encodeBase64(f);
		// Formula and value share the "Value" attribute. Whichever of setValue and setFormula is
		// called last wins.
		element.setAttribute("Value", this.formula);
	}
	
	/**
	 * Get Border object.
	 */
	public Border getBorder()
	{
		// Created on first use and bound to this cell's element. Later calls return the same
		// Border.
		if(border == null) border = new Border(document, element);
		return border;
	}
		
	/**
	 * Set background color of the cell.
	 */
	public void setBackColor(Color backColor)
	{
		this.backColor = backColor;
		element.setAttribute("BackColor", String.valueOf(packColor(this.backColor)));
	}
	
	/**
	 * Set text color of the cell.
	 */
	public void setForeColor(Color foreColor)
	{
		this.foreColor = foreColor;
		element.setAttribute("ForeColor", String.valueOf(packColor(this.foreColor)));
	}
	
	/**
	 * To set a cell read-only.
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		element.setAttribute("ReadOnly", this.readOnly?"true":"false");
	}
	
	/**
	 * To set SubmitName value of the cell.<br><br>
	 * The SubmitName cannot be a cell reference string, must not be used by another cell
	 * and cannot be changed once it has been defined for the cell.
	 */
	public void setSubmitName(String submitName)
	{
		try
		{
			String sn = submitName;
			// An empty name skips all checks and writes nothing.
			if(!submitName.equals(""))
			{
				if(CellRange.isCellReference(sn)) 
					throw new Exception("SubmitName cannot be defined as a cell reference string. Please rename it.");
				if(cells.size() > 0) 
				{
					for(int i = cells.size() - 1; i >= 0; i--)
					{
						Cell c = (Cell)cells.get(i);
						// Entries with this cell's name and defined name count as this cell.
						// Every other cell must not already use sn.
						if(!c.name.equals(this.name) || !c.definedName.equals(this.definedName)) //different cells
						{
							if(c.submitName.equals(sn))
								throw new Exception("A cell with SubmitName = "+ c.submitName + " already exists. You need to define a new SubmitName for the current cell.");
						}
						else //same cell
						{
							if(c.submitName.equals(sn))
							{
								// Setting the same name again is a no-op. sn is cleared so nothing
								// is rewritten.
								sn = "";
								break;
							}
							else if (c.submitName != "")
							{
								throw new Exception("The current cell has already been defined with SubmitName = " + c.submitName + ". You cannot redefine the SubmitName for this cell.");
							}
						}
					}
				}
			}
			if(!sn.equals(""))
			{
				this.submitName = sn;
				element.setAttribute("SubmitName", WorkbookUtils.encodeBase64(sn));
			}
		}
		catch (Throwable  ex)
		{
			throw rethrow(ex);
		}
	}
	
	/**
	 * Get Font object.
	 */
	public Font getFont()
	{
		if(font == null)font = new Font(document, element);
		return font;
	}
	
	/**
	 * Set horizontal alignment of the cell.
	 */
	public void setHorizontalAlignment(XlHAlign horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
		String hAlign = "-4131";
		// A null alignment throws NullPointerException in the switch. Any other constant keeps the
		// left code.
		switch (this.horizontalAlignment) 
		{
		case xlHAlignLeft: // It's default.
			hAlign = "-4131";
			break;
		case xlHAlignCenter:
			hAlign = "-4108";
			break;
		case xlHAlignRight:
			hAlign = "-4152";
			break;
		} //end of switch-case
		element.setAttribute("HAlign", hAlign);
	}
		
	/**
	 * Set vertical alignment of the cell.
	 */
	public void setVerticalAlignment(XlVAlign verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
		String vAlign = "-4160";
		// A null alignment throws NullPointerException in the switch. Any other constant keeps the
		// top code.
		switch (this.verticalAlignment) 
		{
		case xlVAlignTop:
			vAlign = "-4160";
			break;
		case xlVAlignCenter:
			vAlign = "-4108";
			break;
		case xlVAlignBottom:
			vAlign = "-4107";
			break;
		} //end of switch-case
		element.setAttribute("VAlign", vAlign);
	}
		
	/**
	 * Set the number format code.
	 * @param numberFormatLocal The new format code for the cell.
	 */
	public void setNumberFormatLocal(String numberFormatLocal)
	{
		this.numberFormatLocal = numberFormatLocal;
		element.setAttribute("NumberFormatLocal", WorkbookUtils.encodeBase64(this.numberFormatLocal));
	}

	/** Rethrows the given throwable unchanged, also when it is a checked exception. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so any Throwable is thrown as is. The return type only
		// lets callers write "throw rethrow(ex)".
		throw (T) thrown;
	}
}
