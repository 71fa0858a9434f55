package com.dradavan.aceoffix.excelwriter;

import com.dradavan.aceoffix.excel.XlHAlign;
import com.dradavan.aceoffix.excel.XlVAlign;

import java.awt.Color;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * You can use the Table object for populating a range of cells within a sheet.
 * @deprecated Deprecated class.
 */
@Deprecated
public class Table
{
	/** An XML document to which current table area belongs */
	private Document document;
	
	/** The "Table" element in the XML document */
	private Element element;
	
	/** Whether the table has been read-only */
	private boolean readOnly;
	/**
	 * Parameter of openTable(). If not set, nextRow() adds no rows beyond the height of the range.
	 */
	private boolean unbounded;
	
	/** Range address of the table */
	protected String rangeAddress;
	
	/** SubmitName of the table */
	private String submitName;
	
	/** DefinedName of the table */
	private String definedName;
	
	/** Caches the data to populate into the table */
	private ArrayList values;
	
	/** Used to cache key field data */
	private StringBuffer keyFieldBuffer;
	
	/** Caches forecolor info for cells of the table */
	private StringBuffer foreColorBuffer;
	
	/** Counts the cells that have been set forecolor */
	private int foreColorCount;
	
	/** Caches backcolor info for cells of the table */
	private StringBuffer backColorBuffer;
	
	/** Counts the cells that have been set backcolor */
	private int backColorCount;
	
	/** Tracks row number of the table area */
	private int rowCount;
	
	/** Whether table area has been closed. */
	private boolean closed;
	
	/** Cell range of the table area */
	private CellRange range;
	
	/** The color for the text in the table area */
	private Color foreColor;
	
	/** The color for the background in the table area */
	private Color backColor;
	
	/** The height of the rows in the table area */
	private double rowHeight;
	
	/** The width of the columns in the table area */
	private double columnWidth;
	
	/** Border object of the table area */
	private Border border;
	
	/** DataField collection of current table area */
	private DataFieldCollection dataFields;
	
	/** The table collection of the worksheet where current table area belongs */
	private ArrayList tables;
	
	/** Font object which represents the font of the table area */
	private Font font;
	
	/** The horizontal alignment of the table area. The default value is {@link com.dradavan.aceoffix.excelwriter.XlHAlign#xlHAlignLeft}. */
	private XlHAlign horizontalAlignment;
	
	/** The vertical alignment of the table area. */
	private XlVAlign verticalAlignment;
	
	/** The format code of the table area */
	private String numberFormatLocal;
	
	/** Open a table based on rangeaddress. */
	Table(Document document, Element parentElement, String rangeAddress, boolean unbounded, ArrayList tables)
	{
		// Holds each row's field texts in order, so the text of row r, column c is at index
		// colCount*r + c.
		this.values = new ArrayList(2000);
		this.tables = tables;
		this.document = document;
		this.keyFieldBuffer = new StringBuffer();
		this.foreColorBuffer = new StringBuffer();
		this.foreColorCount = 0;
		this.backColorBuffer = new StringBuffer();
		this.backColorCount = 0;
		this.rowCount = 0;
		this.border = null;
		this.backColor = null;
		this.foreColor = null;
		this.rowHeight = 0d;
		this.columnWidth = 0d;
		this.rangeAddress = rangeAddress;
		this.submitName ="";
		this.definedName = "";
		this.readOnly = false;
		this.unbounded = unbounded;
		this.font = null;
		this.horizontalAlignment = XlHAlign.xlHAlignLeft;
		this.verticalAlignment = XlVAlign.xlVAlignTop;
		this.numberFormatLocal = "";
		element = this.document.createElement("Table");
		element.setAttribute("RangeAddress", this.rangeAddress);
		parentElement.appendChild(element);
		range = new CellRange(rangeAddress);
		// One DataField per column of the range, so "B2:D5" gives 3 fields.
		int colCount = range.endColumn - range.startColumn + 1;
		dataFields = new DataFieldCollection(colCount);
		closed = false;
	}
	
	/** Open a table based on defined name */
	Table(Document document, Element parentElement, String rangeAddress, boolean unbounded, ArrayList tables, String definedName)
	{
		this.values = new ArrayList(2000);
		this.tables = tables;
		this.document = document;
		this.keyFieldBuffer = new StringBuffer();
		this.foreColorBuffer = new StringBuffer();
		this.foreColorCount = 0;
		this.backColorBuffer = new StringBuffer();
		this.backColorCount = 0;
		this.rowCount = 0;
		this.border = null;
		this.backColor = null;
		this.foreColor = null;
		this.rowHeight = 0d;
		this.columnWidth = 0d;
		this.rangeAddress = rangeAddress;
		this.submitName ="";
		this.definedName = definedName;
		this.readOnly = false;
		this.unbounded = unbounded;
		this.font = null;
		this.horizontalAlignment = XlHAlign.xlHAlignLeft;
		this.verticalAlignment = XlVAlign.xlVAlignTop;
		this.numberFormatLocal = "";
		element = this.document.createElement("Table");
		element.setAttribute("RangeAddress", this.rangeAddress);
		parentElement.appendChild(element);
		element.setAttribute("DefinedName", WorkbookUtils.encodeBase64(this.definedName));
		// Appending the same node again only moves it. The parent still holds a single Table
		// element.
		parentElement.appendChild(element);
		range = new CellRange(rangeAddress);
		int colCount = range.endColumn - range.startColumn + 1;
		dataFields = new DataFieldCollection(colCount);
		closed = false;
	}
	
	/**
	 * Pack the color information
	 * @param color a color value defined in {@link java.awt.Color}.
	 */
	private static int packColor(java.awt.Color color)
	{
		return color.getRed() + color.getGreen() * 0x100 + color.getBlue() * 0x10000;
	}
	
	/**
	 * Return range address of the table.
	 */
	public String getRangeAddress()
	{
		return rangeAddress;
	}
	
	/**
	 * Represents the DataField Collection of the Table object.
	 * @see com.dradavan.aceoffix.excelwriter.DataFieldCollection
	 */
	public DataFieldCollection getDataFields()
	{
		try
		{
			// After close() the fields are no longer available.
			if(closed)throw new Exception("The table has been closed.");
			return dataFields;
		}
		catch (Throwable  ex)
		{
			throw rethrow(ex);
		}
	}
	
	/**
	 * Get Border object.
	 */
	public Border getBorder()
	{
		if(border == null) border = new Border(document, element);
		return border;
	}
	
	/**
	 * Set background color of the range.
	 */
	public void setBackColor(Color backColor)
	{
		this.backColor = backColor;
		element.setAttribute("BackColor", String.valueOf(packColor(this.backColor)));
	}
		
	/**
	 * Set text color of the range.
	 */
	public void setForeColor(Color foreColor)
	{
		this.foreColor = foreColor;
		element.setAttribute("ForeColor", String.valueOf(packColor(this.foreColor)));
	}
		
	/**
	 * Set height of rows in the range. Values not greater than 0 are not written.
	 */
	public void setRowHeight(double rowHeight)
	{
		this.rowHeight = rowHeight;
		// A value of 0 or less leaves any earlier RowHeight attribute as it was.
		if(this.rowHeight > 0d) element.setAttribute("RowHeight", String.valueOf(this.rowHeight));
	}
	
	/**
	 * Set width of columns in the range. Values not greater than 0 are not written.
	 */
	public void setColumnWidth(double columnWidth)
	{
		this.columnWidth = columnWidth;
		// A value of 0 or less leaves any earlier ColumnWidth attribute as it was.
		if(this.columnWidth > 0d) element.setAttribute("ColumnWidth", String.valueOf(this.columnWidth));
	}
	
	/**
	 * To set a range read-only.
	 * @param readOnly Set to true if the range is readonly; otherwise, false.
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		element.setAttribute("ReadOnly", this.readOnly?"true":"false");
	}
	
	/**
	 * To set SubmitName value of a table. <br><br>
	 * The SubmitName cannot be a range reference string, must not be used by another table
	 * and cannot be changed once it has been defined for the table.
	 */
	public void setSubmitName(String submitName)
	{
		try
		{
			String sn = submitName;
			if(!submitName.equals(""))
			{
				if(CellRange.isRangeReference(sn))
		          	throw new Exception("SubmitName cannot be defined as a range reference string. Please rename it.");
				if(tables.size() > 0) 
				{
					for(int i = tables.size() - 1; i >= 0; i--)
					{
						Table t = (Table)tables.get(i);
						// Tables with this table's rangeAddress count as this table. Every other
						// table must not already use sn.
						if(!t.rangeAddress.equals(this.rangeAddress)) //different tables
						{
							if(t.submitName.equals(sn))
		          			throw new Exception("A table with SubmitName = \""+ t.submitName + "\" already exists. You need to define a new SubmitName for the current table.");
						}
						else //same table
						{
							if(t.submitName.equals(sn))
							{
								// Setting the same name again is a no-op.
								sn = "";
								break;
							}
							else if (t.submitName != "")
							{
		          					throw new Exception("The current table has already been defined with SubmitName = \"" + t.submitName + "\"" + ". You cannot redefine the SubmitName for this table.");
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
	 * Set horizontal alignment of the table.
	 */
	public void setHorizontalAlignment(XlHAlign horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
		String hAlign = "-4131";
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
	 * Set vertical alignment of the table.
	 */
	public void setVerticalAlignment(XlVAlign verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
		String vAlign = "-4160";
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
	 * @param numberFormatLocal The new format code for the specified cells.
	 */
	public void setNumberFormatLocal(String numberFormatLocal)
	{
		this.numberFormatLocal = numberFormatLocal;
		element.setAttribute("NumberFormatLocal", WorkbookUtils.encodeBase64(this.numberFormatLocal));
	}
	
	/**
	 * To store the current data fields as a row and start a new row.
	 * For a table that is not unbounded, rows beyond the height of the range are ignored.
	 */
	public void nextRow()
	{
		try
		{
			if(closed)throw new Exception("The table has been closed.");
			// Once a bounded table has one row per range row, further rows are dropped silently.
			// The fields and key value are not reset then.
			if((!unbounded) && (rowCount >= (range.endRow - range.startRow + 1)))
			{
				return;
			}
			for(int i = 0; i < dataFields.size(); i++)
			{
				DataField field = dataFields.get(i);
				// Exactly one text per field per row, so values grows by dataFields.size() each
				// call.
				values.add(field.text);
				if(field.backColor != null)
				{
					// Each entry is a "row,column,color," triple with absolute sheet row and
					// column. For example, with startRow 3 and startColumn 2, the second field of
					// the first row gives "3,3,<color>,".
					backColorBuffer.append(String.valueOf(range.startRow + rowCount) + "," + String.valueOf(range.startColumn + i) + "," + String.valueOf(packColor(field.backColor)) + ",");
					backColorCount++;
				}
				if(field.foreColor != null)
				{
					foreColorBuffer.append(String.valueOf(range.startRow + rowCount) + "," + String.valueOf(range.startColumn + i) + "," + String.valueOf(packColor(field.foreColor)) + ",");
					foreColorCount++;
				}
				// Clears text and colors but not blank.
				field.reset(); //reset field for the next row
			}
			// Keys are tab-separated, with tabs inside a key turned into spaces. If the first row
			// has no key, the buffer stays empty and keys from later rows are never added.
			if (((rowCount == 0) && (dataFields.m_KeyValue != "")))
			{ 	
				keyFieldBuffer.append(dataFields.m_KeyValue.replace('\t',' '));
			}
			else
			{
				if(keyFieldBuffer.length() > 0)
				{
					keyFieldBuffer.append('\t');
					keyFieldBuffer.append(dataFields.m_KeyValue.replace('\t',' '));
				}
			}			
			// Cleared after every row, so each row carries its own key.
			dataFields.m_KeyValue = "";
			rowCount++;
		}
		catch (Throwable  ex)
		{
			throw rethrow(ex);
		}
	}
	
	/**
	 * To close current table. 
	* <p>The cached rows, key fields and colors are written into the XML document. You cannot perform other operations on the closed table.</p>
	*/
	public void close()
	{
		try
		{
			if(closed)throw new Exception("The table has been closed.");	
			// Written even when no row was added.
			element.setAttribute("RowsCount", String.valueOf(rowCount));
			if (rowCount > 0)
			{
				//if there are any blank fields, cache the data in modules separated by them
				int iGroups = 0;
				int iStartField = 0;
				ArrayList startFields = new ArrayList();
				ArrayList endFields = new ArrayList();
				ArrayList dataBuffers = new ArrayList();
				for(int i = 0; i < dataFields.size(); i++)
				{
					DataField field = dataFields.get(i);
					if(field.blank)
					{
						int j = i - 1;
						if((j >= 0) && !dataFields.get(i - 1).blank && (j >= iStartField))
						{
							iGroups++;
							startFields.add(iStartField);
							endFields.add(j);
							dataBuffers.add(new StringBuffer());
						}
						iStartField = i + 1;
					}
				}
				// Closes the last run when the final field is not blank.
				if(iStartField < dataFields.size()) 
				{
					iGroups++;
					startFields.add(iStartField);
					endFields.add(dataFields.size() - 1);
					dataBuffers.add(new StringBuffer());
				}
				if(iGroups > 0)
				{
					int colCount = dataFields.size();
					for(int i = 0; i < rowCount; i++)
					{
						for(int j = 0; j < iGroups; j++)
						{
							StringBuffer buffer = (StringBuffer)dataBuffers.get(j);
							// Each row of a run is its fields joined by tabs, then "\r\n". Start
							// and End are field indexes within the table.
							for(int m = (Integer)startFields.get(j); m <= (Integer)endFields.get(j); m++)
							{
								if(m > (Integer)startFields.get(j)) buffer.append('\t');
								buffer.append((String)values.get(colCount * i + m));
							}
							buffer.append("\r\n");
						}
					}
					//Add a DataValues element for each group
					for(int j = 0; j < iGroups; j++)
					{
						Element e = document.createElement("DataValues");
						e.appendChild(document.createTextNode(WorkbookUtils.encodeBase64(((StringBuffer)dataBuffers.get(j)).toString())));
						element.appendChild(e);
						e.setAttribute("Start", ((Integer)startFields.get(j)).toString());
						e.setAttribute("End", ((Integer)endFields.get(j)).toString());
					}
				}
				dataBuffers.clear();
				// Keys are only sent for a table that has a SubmitName.
				if (submitName.length() > 0 && keyFieldBuffer.length() > 0)
				{
					Element e = document.createElement("KeyField");
					e.appendChild(document.createTextNode(keyFieldBuffer.toString()));
					element.appendChild(e);
				}
				if (backColorCount > 0)
				{
					Element e = document.createElement("DataBackColor");
					e.appendChild(document.createTextNode(backColorBuffer.toString()));
					element.appendChild(e);
				}
				if (foreColorCount > 0)
				{
					Element e = document.createElement("DataForeColor");
					e.appendChild(document.createTextNode(foreColorBuffer.toString()));
					element.appendChild(e);
				}
			}
			// Closed even with no rows. Later calls to nextRow, close, merge or getDataFields
			// throw.
			closed = true;
			dataFields.reset();
			values.clear();
		}
		catch (Throwable  ex)
		{
			throw rethrow(ex);
		}
	}

	/**
	 * Same as merge(false).<br>
	 * <h4>Remarks:</h4>Do not populate any data in the current table before calling this method.
	 */
	public void merge()
	{
		merge(false);
	}
	
	/**
	 * To set whether cells in current table are merged. <br><br>
	 * <h4>Remarks:</h4>If you need to call the Merge() method, do not populate any data in the current table; you may reopen the table and then call this method.
	 */
	public void merge(boolean merge)
	{
		try
		{
			if(closed)throw new Exception("The table has been closed.");	
			// Merge can only be set before the first nextRow().
			if (rowCount > 0)
				throw new Exception("If you need to call the Merge() method, do not populate any data in the current table object. You may reopen the table and then call this method.");
			element.setAttribute("Merge", merge?"true":"false");
		}
		catch (Throwable  ex)
		{
			throw rethrow(ex);
		}
	}

	/** Rethrows the given throwable unchanged, also when it is a checked exception. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so any Throwable is thrown as is. The return type only
		// lets callers write "throw rethrow(ex)".
		throw (T) thrown;
	}
}
