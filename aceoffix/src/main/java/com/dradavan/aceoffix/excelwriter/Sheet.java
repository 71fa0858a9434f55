package com.dradavan.aceoffix.excelwriter;

import com.dradavan.aceoffix.excel.SheetInsertType;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a worksheet
 * @deprecated Deprecated class.
 */
@Deprecated
public class Sheet
{
	/** Sheet name */
	protected String name; // base64 encoded
	
	/** The XML document to which current sheet belongs */
	private Document document;
	
	/** The Sheet element of current sheet */
	private Element element;
	
	/** Cell collection of current sheet */
	private ArrayList cells = new ArrayList();
	
	/** Table collection of current sheet */
	private ArrayList tables = new ArrayList();
	
	/** ReadOnly property of current sheet */
	private boolean readOnly;
	
	/**
	* AutoFit property of current sheet. By default, AutoFit is set to false.
	*/
	private boolean autoFit;
	
	/** AllowAdjustRC property of current sheet. If it is set to true, current sheet can adjust row height and column width */
	private boolean allowAdjustRC;	
	
    /**
     * Constructor.
     * @param document The document to which the opened sheet belongs.
     * @param name The sheet name.
     */
	Sheet(Document document, String name)
	{
		// Kept as given. getName() base64-decodes it, so callers pass the encoded name.
		this.name = name;
		// Only the field starts as true. No ReadOnly attribute is written until setReadOnly is
		// called.
		readOnly = true;
		autoFit = false;
		allowAdjustRC = false;
		this.document = document;
		element = this.document.createElement("Sheet");
		element.setAttribute("Name", name);
		// Sheets are appended directly under the document root, in creation order.
		this.document.getDocumentElement().appendChild(element);
	}
	    	
	final void setInsertPosition(SheetInsertType insertType, String relativeSheetName)
	{
	  	element.setAttribute("NewSheet", "true");
	  	// Written as the string form of InsertType. The relative sheet name is base64-encoded.
	  	element.setAttribute("InsertType", String.valueOf(insertType));
	  	element.setAttribute("RelativeSheetName", WorkbookUtils.encodeBase64(relativeSheetName));
	}
	
    /**
     * Get the sheet name.
     */
	public String getName()
	{
   		return WorkbookUtils.decodeBase64(name);
	}
	
	/**
	 * To set readonly property of current Sheet.
	 * @param readOnly Set to true if the sheet is readonly; otherwise, false.
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		element.setAttribute("ReadOnly", this.readOnly?"true":"false");
	}

	/**
	 * To set AutoFit property of current sheet.
	 * @param autoFit Set to true if the sheet is in auto fit mode; otherwise, false.
	*/
	public void setAutoFit(boolean autoFit)
	{
		this.autoFit = autoFit;
		element.setAttribute("AutoFit", this.autoFit?"true":"false");
	}
	
	/**
	 * To set AllowAdjustRC property of current sheet.
	 * If it is set to true, current sheet can adjust row height and column width
	 * @param allowAdjustRC Set to true if the sheet is in allow adjust mode; otherwise, false.
	 */
	public void setAllowAdjustRC(boolean allowAdjustRC)
	{
		this.allowAdjustRC = allowAdjustRC;
		element.setAttribute("AllowAdjustRC", this.allowAdjustRC?"true":"false");
	}
	
	/**
	 * Add a cell to sheet by the cell address.
	 * This method will be called by openCell or openCellRC method.
	 * @param cellName The cell name (cell address of its relative sheet).
	 */
	private Cell addCell(String cellName)
	{
		// Upper-casing makes "a1" and "A1" produce the same Name attribute. Each call still adds a
		// new cell and element.
		cellName = cellName.toUpperCase();
   		Cell cell = new Cell(document, element, cellName, cells);
		cells.add(cell);
		return cell;
	}
	
	/**
	* To open a cell object in XML document.
	* @param cellAddress A1-style cell reference string.
	* @return A cell object that is opened.
	*/
	public Cell openCell(String cellAddress)
	{
		try
		{
	      	// A null or badly formed address is rejected by isValidCell. The exception escapes
	      	// unchecked.
	      	if (!CellRange.isValidCell(cellAddress))
	      	{
	      		throw new Exception("The parameter CellAddress is bad format or out of range which Excel can allow. CellAddress must use A1-style notation. For example: \"A2\" .");
	      	}				
	      	return addCell(cellAddress);
		}
		catch(Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	/**
	* Open a cell by row and column number.
	* @param row The row number of the cell, the parameter must be integer value between 1 and 65536.
	* @param col The column number of the cell, the parameter must be integers between 1 and 676.
	* @return A cell object that is opened.
	*/
	public Cell openCellRC(int row, int col)
	{
		try
		{
	      	// Columns are limited to 26*26 = 676 and rows to 65536. Zero or negative values are
	      	// rejected.
	      	if((col <= 0) || (row <= 0) || (col > 26*26) || (row > 65536)) 
		  		throw new Exception("The parameter Row = " + String.valueOf(row) + ", Col = " + String.valueOf(col) + " is out of range which Excel can allow.");
	      	String cellAddress;
	      	// Above 26, two letters are used. Col 27 gives "AA", col 28 gives "AB" and col 676
	      	// gives "YZ". So with row 5, col 28 opens "AB5".
	      	if(col > 26) cellAddress = String.valueOf((char)('A' + (col - 1) / 26 - 1)) + String.valueOf((char)('A' + (col - 1) % 26));
	      	else cellAddress = String.valueOf((char)('A' + (col - 1) % 26));
	      	cellAddress = cellAddress + String.valueOf(row);			
			return addCell(cellAddress);
		}
		catch(Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	/**
	* Open a cell based on a defined name in your excel file.<br>
	* The lowercase of the name will be used.<br>
	* @param definedName The name you defined for a cell. It must not contain "$", "!" or ":".
	*/
	public Cell openCellByDefinedName(String definedName)
	{
		try
		{
	      	// '$', '!' and ':' are rejected. A null name throws NullPointerException, passed on
	      	// unchanged.
	      	if((definedName.indexOf("$") >= 0) || (definedName.indexOf("!") >= 0) || (definedName.indexOf(":") >= 0))
	      		throw new Exception("The parameter DefinedName is bad format. Please define a valid name.");
	      	// Names are matched in lowercase.
	      	definedName = definedName.toLowerCase();			
	   		Cell cell = new Cell(document, element, cells, definedName);
			cells.add(cell);
			return cell;
		}
		catch(Throwable ex)
		{
			throw rethrow(ex);
		}
	}
		
	/**
	 * Open a table object by the specified range address.
	 * @param rangeAddress A1-style string. For example:"A5:B8"  
	 * @return A table object that is opened.
	 */
	private Table addTable(String rangeAddress, boolean unbounded)
	{
		try
		{
	      	// Validated in the caller's case, then stored upper-cased in the Table element.
	      	CellRange r = new CellRange(rangeAddress);
	      	if (!r.isValid())
	      	{
	      		throw new Exception("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must use A1-style notation. For example: \"A2:E3\" .");
	      	}
	      	rangeAddress = rangeAddress.toUpperCase();				
			Table table = new Table(document, element, rangeAddress, unbounded, tables);
			tables.add(table);
			return table;
		}
		catch(Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	/**
	* Open an unbounded table object by the specified range address.
	* @param rangeAddress A1-style string. For example:"A5:B8".
	* @return A table object that is opened.
	*/
	public Table openTable(String rangeAddress)
	{
		return addTable(rangeAddress, true);
	}

	/**
	* Open a table object by the specified range address.
	* @param rangeAddress A1-style string. For example:"A5:B8".
	* @param unbounded If false, rows beyond the height of the range are not added.
	* @return A table object that is opened.
	*/
	public Table openTable(String rangeAddress, boolean unbounded)
	{
		return addTable(rangeAddress, unbounded);
	}

	private Table addTableWithSize(String definedName, int rowCount, int colCount, boolean unbounded)
	{
		try
		{
			// Builds a range anchored at A1 that spans rowCount rows and colCount columns. Only
			// its size is used. The template's defined name supplies the position.
			CellRange r = new CellRange("A1:A1");
			r.endRow = rowCount;
			r.endColumn = colCount;
	      	if (!r.isValid())
	      	{
	      		throw new Exception("The parameter RowCount or ColCount exceeds the limit of Excel.");
	      	}
			Table table = new Table(document, element, r.toRangeString(), unbounded, tables, definedName);
			tables.add(table);
			return table;
		}
		catch(Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	/**
     * Open an unbounded Table object based on DefinedName (name of a table range) defined in your excel template.
     * The lowercase of the name will be used.
     * @param definedName A Name object that has been defined in your template file.
     * @param rowCount The row count of the table
     * @param colCount The columns count of the table
     */
	
	public Table openTableByDefinedName(String definedName, int rowCount, int colCount)
	{				
		try
		{
			if((definedName.indexOf("$") >= 0) || (definedName.indexOf("!") >= 0) || (definedName.indexOf(":") >= 0))
	      		throw new Exception("The parameter DefinedName is bad format. Please define a valid name.");				
	      				
			// The lowercased name is sent. The unbounded flag defaults to true here.
			return addTableWithSize(definedName.toLowerCase(), rowCount, colCount, true);
		}
		catch(Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	/**
     * Open a Table object based on DefinedName (name of a table range) defined in your excel template.
     * The lowercase of the name will be used.
     * @param definedName A Name object that has been defined in your template file.
     * @param rowCount The row count of the table
     * @param colCount The columns count of the table
     * @param unbounded If false, rows beyond the row count are not added.
     */
	
	public Table openTableByDefinedName(String definedName, int rowCount, int colCount, boolean unbounded)
	{				
		try
		{
			if((definedName.indexOf("$") >= 0) || (definedName.indexOf("!") >= 0) || (definedName.indexOf(":") >= 0))
	      		throw new Exception("The parameter DefinedName is bad format. Please define a valid name.");				
	      				
			return addTableWithSize(definedName.toLowerCase(), rowCount, colCount, unbounded);
		}
		catch(Throwable ex)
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
