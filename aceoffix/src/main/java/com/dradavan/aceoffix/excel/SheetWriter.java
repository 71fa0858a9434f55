package com.dradavan.aceoffix.excel;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
An Object that contains information of a sheet displayed in a workbook you want to show to the user.<br>
<p/>
<br>Quick Start :
<p/>
<ul>
<li>Call the method openTable to open a table or list area for user to fill in.
<li>Call the method openCell to open a cell for user to fill in.
</ul>
*/
public class SheetWriter{

    //the name of the sheet.
    protected String name;

    private Document document;
	private Element sheetElement;
	private ArrayList cells = new ArrayList();
	private ArrayList tables = new ArrayList();

	private boolean readOnly;
    private boolean autoFit;
	private boolean allowAdjustRC;
	
	SheetWriter(Document doc, String sheetName){
        this.name = sheetName;
		// These defaults live only in the fields. ReadOnly, AutoFit and AllowAdjustRC are written
		// to the element only when their setters run.
		this.readOnly = true;
        this.autoFit = false; 
		this.allowAdjustRC = false;
        this.document = doc;
        // The Sheet element is appended to the root as soon as the writer exists, so every writer
        // emits a sheet even if nothing is opened. Name is written as given, while getName decodes
        // it, so sheetName is expected to be Base64 already.
        this.sheetElement = doc.createElement("Sheet");
        sheetElement.setAttribute("Name",sheetName);
        this.document.getDocumentElement().appendChild(sheetElement);
	}

	final void markNewSheet(SheetInsertType insertType, String relativeSheetName){
		sheetElement.setAttribute("NewSheet","true");
		// InsertType is written via the enum's toString.
		sheetElement.setAttribute("InsertType",String.valueOf(insertType));
		// RelativeSheetName is Base64-encoded here, unlike Name, which is stored as passed.
		sheetElement.setAttribute("RelativeSheetName",DataCodec.encodeBase64(relativeSheetName));
	}
	
	/** 
    Returns the name of the sheet object.
	@return Name of the sheet object. For example, if it return Sheet1, then it corresponds to the Sheet1 of your template workbook*/
	public String getName() { return DataCodec.decodeBase64(this.name); }  

	/**
		 Set whether the sheet allows the user to edit.
		 <p/>
		 @param readOnly  true means the user only can view the sheet. 
		 False means the user can edit the sheet.	 */
     public void setReadOnly(boolean readOnly){
         this.readOnly=readOnly;
         // Each call overwrites the attribute, so the last value wins.
         sheetElement.setAttribute("ReadOnly",(this.readOnly?"true":"false"));
     }


   /**
		 Set whether the sheet allows the user to show auto fit size of all rows and columns on the sheet. The default value is false.
		 <p/>
		 @param autoFit  true means the program shows autofit size of all rows and columns on the sheet. 
		 False means the user can edit the size of all rows and columns on the sheet by user's own adjustment.	 */
	 public void setAutoFit(boolean autoFit){
		 this.autoFit=autoFit;
		 sheetElement.setAttribute("AutoFit",(this.autoFit?"true":"false"));
	 }


	/**
		 Set the AllowAdjustRC attribute of the sheet. The default value is false.
		 <p/>
		 @param adjustRC  the value written to the AllowAdjustRC attribute.	 */
	 public void setAllowAdjustRC(boolean adjustRC){
		 this.allowAdjustRC=adjustRC;
		 sheetElement.setAttribute("AllowAdjustRC",(this.allowAdjustRC?"true":"false"));
	 }



    private ExcelCellWriter newCellWriter( String rangeAddress) {
        ExcelCellWriter aCell;
        // Uppercasing makes "b2" and "B2" the same address. Every call appends a new writer, even
        // for an address already opened. The writer also receives the shared cells list.
        String upperAddress = rangeAddress.toUpperCase();
        aCell = new ExcelCellWriter(this.document,this.sheetElement,upperAddress,cells);
        cells.add(aCell);
        return aCell;
    }

    /** 
	Opens the cell by its address to show to the user. After opening the cell, you can set the properties, validations, values and so on to the cell.
	<p/>
	@param cellAddress  the address of the cell you want to open, e.g. "B2". It must use A1-style notation like "A2" and "A32". Only a single cell's address.
	@return The ExcelCellWriter object of the sheet. */
	public ExcelCellWriter openCell(String cellAddress){ 
		try{
			// Only validity is checked. There is no submit-name fallback here, unlike
			// SheetReader.openCell.
			if(CellRange.isValidCellRef(cellAddress)){
				return newCellWriter(cellAddress);
			}
			else{
				throw new Exception("The parameter CellAddress is bad format or out of range which Excel can allow. CellAddress must use A1-style notation. For example: \"A2\" .");			
			}
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
	} 

	/** 
	Opens the cell by the column and row number to show to the user. After opening the cell, you can set the properties, validations, values and so on to the cell.
	<p/>
	@param row  the row number of the cell. It starts with 1. e.g. 2
	@param col  the column number of the cell. It starts with 1. e.g. 1
	@return The ExcelCellWriter object of the sheet. */
	public ExcelCellWriter openCellRC(int row, int col){ 
		try{
			// Rows and columns start at 1. The 676-column bound keeps the column name to at most
			// two letters.
			if(col<=0 || row<=0 || col>676 || row>65536 )
				 throw new Exception("The parameter Row = " + String.valueOf(row) + ", Col = " + String.valueOf(col) + " is out of range which Excel can allow.");
			 
			String columnString;
			// The first letter comes from (col-1)/26 and the second from (col-1)%26. For col 28:
			// 27/26=1 gives 'A' and 27%26=1 gives 'B', so openCellRC(2,28) opens "AB2". Col 53
			// gives "BA".
			if(col>26){
				columnString = String.valueOf((char)((int)'A' + (col-1)/26 -1)) + String.valueOf((char)((int)'A'+(col-1)%26));
			}
			else{
				columnString = String.valueOf((char)((int)'A'+(col-1)%26));
			}
			return newCellWriter(columnString + String.valueOf(row));
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
	} 

	/**
	 Opens the cell by its defined name to show to the user. After opening the cell, you can set the properties, validations, values and so on to the cell.
	 <p/>
	 @param definedName	the cell's defined name. It must not contain "$", "!" or ":".
	 @return The ExcelCellWriter object of the name. */
     public ExcelCellWriter openCellByDefinedName(String definedName) { 
		try{
			// "$", "!" and ":" occur in absolute, sheet-qualified and range references, so names
			// containing them are rejected.
			if(definedName.indexOf("$")>=0 || definedName.indexOf("!")>=0 || definedName.indexOf(":")>=0)
				 throw new Exception("The parameter DefinedName is bad format. Please define a valid name.");
			
			// Lowercased so SheetReader.openCellByDefinedName, which lowercases before searching,
			// finds it.
			String name = definedName.toLowerCase();
	        ExcelCellWriter aCell = new ExcelCellWriter(this.document,this.sheetElement,cells,name);
	        cells.add(aCell);
	        return aCell; 
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
    } 

    private ExcelTableWriter newTableWriter(String rangeAddress, boolean fixedSize) {
		try{
	        ExcelTableWriter aTable;
	        String upperAddress;
			CellRange range;

			// Validity is checked on the text as given, and only the stored address is uppercased.
			// Every call appends a new table writer.
			range = new CellRange(rangeAddress);
			if(range.isValid()){
		        upperAddress = rangeAddress.toUpperCase();
		        aTable = (new ExcelTableWriter(this.document,this.sheetElement,upperAddress, fixedSize, this.tables)); 
				tables.add(aTable);
		        return aTable;
			}
			else throw new Exception("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must use A1-style notation. For example: \"A2:E3\" .");
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}

	}

    /** 
	Opens the table or list area by its address to show to the user. The table has a fixed size.
	<p/>
	@param rangeAddress the address of the template table or list which is displayed to the user. Such as B3:C5. It must use A1-style notation as Example "A2:E3" and "D13:J23". Only a single range's address.
	@return The ExcelTableWriter object of the table. It is added to the tables collection of the SheetWriter object.
	*/
    public ExcelTableWriter openTable(String rangeAddress) { 
		// This overload always opens a fixed-size table.
		return newTableWriter(rangeAddress, true);
	}


	/** 
	Opens the table or list area by its address to show to the user.
	<p/>
	@param rangeAddress the address of the template table or list which is displayed to the user. Such as B3:C5. It must use A1-style notation as Example "A2:E3" and "D13:J23". Only a single range's address.
	@param fixedSize specify whether to fix size of the table.	 
	@return The ExcelTableWriter object of the table. It is added to the tables collection of the SheetWriter object.
	*/
    public ExcelTableWriter openTable(String rangeAddress, boolean fixedSize) { 
		return newTableWriter(rangeAddress, fixedSize);
	}


	private ExcelTableWriter newSizedTableWriter(String definedName, int rowCount, int colCount, boolean fixedSize){
		try{
	        ExcelTableWriter aTable;
			CellRange range;

			// The range is anchored at A1, and its end row and column are set to the requested
			// counts. Only these sizes are checked against Excel's limits; definedName is passed
			// to the writer alongside the range.
			range = new CellRange("A1:A1");
			range.endRow = rowCount;
			range.endColumn = colCount;
			if(range.isValid()){
				 aTable = new ExcelTableWriter(this.document, this.sheetElement, range.toRangeString(), fixedSize, this.tables, definedName);
				this.tables.add(aTable);
				return aTable;
			}
			else throw new Exception("The parameter RowCount or ColCount exceeds the limit of Excel.");
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}


	}

	/**
	 Opens a table with fixed size by the table or list name to show to the user.
	 <p/>
	 @param definedName	The defined name of the table or list. It must not contain "$", "!" or ":".
	 @param rowCount	the row count of the table
	 @param colCount	the column count of the table
	 @return The ExcelTableWriter object of the name given. */
	public ExcelTableWriter openTableByDefinedName(String definedName, int rowCount, int colCount) {
		try{
			if(definedName.indexOf("$")>=0 || definedName.indexOf("!")>=0 || definedName.indexOf(":")>=0)
				throw new Exception("The parameter DefinedName is bad format. Please define a valid name.");
			// Lowercased so SheetReader.openTableByDefinedName, which lowercases before searching,
			// finds it.
			return newSizedTableWriter(definedName.toLowerCase(), rowCount, colCount, true);
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
	}

	/**
	 Opens a table with fixed size or resizable by the table or list name to show to the user.
	 <p/>
	 @param definedName	The defined name of the table or list. It must not contain "$", "!" or ":".
	 @param rowCount	the row count of the table
	 @param colCount	the column count of the table
	 @param fixedSize	specify whether to fix size of the table.
	 @return The ExcelTableWriter object of the name given. */
	public ExcelTableWriter openTableByDefinedName(String definedName, int rowCount, int colCount, boolean fixedSize) {
		try{
			if(definedName.indexOf("$")>=0 || definedName.indexOf("!")>=0 || definedName.indexOf(":")>=0)
				throw new Exception("The parameter DefinedName is bad format. Please define a valid name.");
			return newSizedTableWriter(definedName.toLowerCase(), rowCount, colCount, fixedSize);
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}


}
