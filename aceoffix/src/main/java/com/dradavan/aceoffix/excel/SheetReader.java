package com.dradavan.aceoffix.excel;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 Contains the information of a sheet in your workbook. You can use it to analyze data user filled in.
 <p/>
 <br>Quick Start :
 <p/>
 <ul>
 <li>Call method WorkbookReader.openSheet to get the sheet.</li>
 </ul>
 */

public class SheetReader {
	
	// the name of the sheet received. encoded by Base64.
	protected String name;
	private Node sheetNode;
	private ArrayList cells = new ArrayList();
	private ArrayList tables = new ArrayList();
	private int cellCount;
	private int tableCount;
	
	// the range which includes the data areas of all cells, tables .
	CellRange dataRange;	
	
	// the string format of dataRange merged all cells and tables. decoded by Base64.
	String[] values;
	
	// the string format of the value displayed in Excel.
	String[] texts;
	
	SheetReader( Node node , String sheetName ){
		// name stays Base64-encoded here. getName decodes it on every call, and
		// WorkbookReader.openSheet compares this encoded form directly.
		this.name = sheetName;
		this.sheetNode = node;
		// getElementsByTagName counts Cell and Table elements at any depth below the sheet. These
		// counts decide when getCells and getTables rebuild their lists.
		cellCount = ((Element)sheetNode).getElementsByTagName( "Cell" ).getLength();
		tableCount = ((Element)sheetNode).getElementsByTagName( "Table" ).getLength();
		// dataRange, values and texts stay null when the sheet has no DataValues element. When
		// there are several, only the first is read.
		dataRange = null;
		Node dataValuesNode;
		NodeList nodeList = ((Element)sheetNode).getElementsByTagName( "DataValues" );
		if(nodeList.getLength()>0){
			dataValuesNode = nodeList.item(0);
			dataRange = new CellRange(((Element)dataValuesNode).getAttribute("RangeAddress"));

			// The -1 limit keeps trailing empty entries, so blank trailing values keep their
			// positions. For example, "a\r\n\r\n" splits into three entries, not one.
			values = DataCodec.decodeBase64(((Element)dataValuesNode).getAttribute("Values")).split("\r\n",-1);			
			texts = DataCodec.decodeBase64(((Element)dataValuesNode).getAttribute("Texts")).split("\r\n",-1);			
		}
	}
	
	/** 
	 Returns the name of the sheet.
	 @return  the name of the sheet. <br>For example, if it returns Sheet1, then the data comes from the Sheet1 of your workbook.	 */
	public String getName() { return DataCodec.decodeBase64(name); }  

	
	/** 
	 Returns an Arraylist object which includes all submitted cells.
	 @return  an ArrayList object includes the cells submitted in the sheet. */
	public ArrayList getCells() {
		int index;
		Node node;
		ExcelCellReader aCell;
		// The whole list is rebuilt whenever fewer readers are cached than Cell elements exist.
		// Readers added earlier by openCell are replaced by new ones. The returned list is the
		// cache itself.
		if(cells.size()<cellCount){
			cells.clear();
			NodeList nodeList = ((Element)sheetNode).getElementsByTagName("Cell");
			for(index=0;index<nodeList.getLength();index++){
				node = nodeList.item(index);
				String encodedSubmitName = ((Element)node).getAttribute("SubmitName");
				aCell = new ExcelCellReader(this,node,DataCodec.decodeBase64(encodedSubmitName));
				cells.add(aCell);
			}
		}
		return cells;
	}


	/** 
	 Returns an ArrayList object which includes all submitted tables.
	 @return  an ArrayList object includes the tables submitted in the sheet. */
	public ArrayList getTables() { 
		int index;
		Node node;
		ExcelTableReader aTable;
		// Same rebuild rule as getCells, using the Table count.
		if(tables.size()<tableCount){
			tables.clear();
			NodeList nodeList = ((Element)sheetNode).getElementsByTagName("Table");
			for(index=0;index<nodeList.getLength();index++){
				node = nodeList.item(index);
				String encodedSubmitName = ((Element)node).getAttribute("SubmitName");
				aTable = new ExcelTableReader(this,node,DataCodec.decodeBase64(encodedSubmitName));
				tables.add(aTable);
			}
		}
		return tables;        
	}


	/** 
	 Open the cell by the address or by its submit name. After open the cell, you can analyze what user filled in by using ExcelCellReader object. 
	 <p/> If the cell does not exist, you will get an exception.
	 @param  cellAddress  the address of the cell you want to open, e.g. "B2". It must use A1-style notation as Example "A2" and "A32". Only a single cell's address.
	 @return  the object that contains the data being filled in to the cell. */
	public ExcelCellReader openCell(String cellAddress) { 
		try{
			ExcelCellReader aCell;
			Node child;
			String submitName;
			int i;
			
			// An A1 address gets a new, uncached reader on every call. Only submit-name lookups
			// use or fill the cache.
			if(CellRange.isCellRef(cellAddress)){	//A1 Style
				if(CellRange.isValidCellRef(cellAddress)){
					return (new ExcelCellReader(this,cellAddress)); 
				}
				else throw new Exception("The parameter CellAddress is bad format or out of range which Excel can allow. CellAddress must use A1-style notation. For example: \"A2\" .");
			}
			else{							//submit name
				submitName = cellAddress;
				// The newest cached readers are checked first. Their submitName holds the decoded
				// name, so the plain argument is compared.
				for(i=cells.size()-1;i>=0;i--){
					aCell = (ExcelCellReader)cells.get(i);
					if(submitName.equals(aCell.submitName)) return aCell;
				}
				
				// Only direct children of the sheet are scanned, and any element whose SubmitName
				// matches qualifies. That attribute holds Base64, so the argument is encoded
				// before comparing.
				child = this.sheetNode.getFirstChild();
				submitName = DataCodec.encodeBase64(submitName);
				
				while(child!=null){
					if(child.getNodeType() == Node.ELEMENT_NODE && submitName.equals(((Element)child).getAttribute("SubmitName"))){
						aCell = (new ExcelCellReader(this,child,cellAddress));
						cells.add(aCell);
						return aCell;	        		
					}
					child = child.getNextSibling();
				}
				
				// The loop ends only when child is null, so reaching here means nothing matched.
				if(child==null){
					throw new Exception("The cell SubmitName = \"" + cellAddress + "\" does not exist. Please make sure that you have called OpenCellBySubmitName method to mark the cell to be submitted in your code before call WebOpen() method.");
				}
			}
			return null;
		}
		catch(Throwable t){
			// The checked exception escapes unwrapped, so callers see its original type and
			// message without a throws clause.
			throw sneakyThrow(t);
		}
		
	} 

	/** 
	 Opens the cell by its defined name. After opening the cell, you can analyze what user filled in by using ExcelCellReader object. 
	 <p/> If the cell does not exist, you will get an exception.
	 @param  definedName	the cell's defined name.
	 @return  the object that contains the data being filled in to the cell. */
	public ExcelCellReader openCellByDefinedName(String definedName) { 
		try{
			ExcelCellReader aCell;
			Node child;
			int i;
			String encodedName;

			// The name is lowercased before both lookups, as SheetWriter.openCellByDefinedName
			// also lowercases. The cache is matched on submitName, so a cell opened by a submit
			// name with the same lowercase text is returned too.
			definedName = definedName.toLowerCase();			
			for(i=cells.size()-1;i>=0;i--){
				aCell = (ExcelCellReader)cells.get(i);
				if(definedName.equals(aCell.submitName)) return aCell;
			}

			child = this.sheetNode.getFirstChild();
				encodedName = DataCodec.encodeBase64(definedName);
			
			while(child!=null){
				if(child.getNodeType() == Node.ELEMENT_NODE && encodedName.equals(((Element)child).getAttribute("SubmitName"))){
					aCell = (new ExcelCellReader(this,child,definedName));
					cells.add(aCell);
					return aCell;	        		
				}
				child = child.getNextSibling();
			}

			if(child==null) throw new Exception("The cell DefinedName = \"" + definedName + "\" does not exist. Please make sure that you have called OpenCellByDefinedName method to mark the cell to be submitted in your code before call WebOpen() method.");
			
			return null;
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
	} 

	
	/** 
	 Opens the table or list by its address or by its submit name. After open the table, you can analyze what user filled in by using ExcelTableReader object.  
	 <p/> If the table does not exist, you will get an exception.
	 @param  rangeAddress the address of the table or list you want to open, e.g. "B3:C5". It must use A1-style notation as Example "A2:E3" and "D13:J23". Only a single range's address.
	 @return  the object contains the data being filled in to the ranges in the table or list. */
	public ExcelTableReader openTable(String rangeAddress) { 
		try{
			CellRange range;
			ExcelTableReader aTable;
			String upperAddress;
			
			if(CellRange.isRangeRef(rangeAddress)){	//A1 Style
				range = new CellRange(rangeAddress);
				if(range.isValid()){
					// Validity is checked on the text as given, and only the stored address is
					// uppercased. Each call builds a new, uncached reader.
					upperAddress = rangeAddress.toUpperCase();
					aTable = (new ExcelTableReader(this,upperAddress)); 
				}
				else throw new Exception("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must use A1-style notation. For example: \"A2:E3\" .");
			}
			else{							//submit name
				// Text that is not a range is treated as a submit name, never as a defined name.
				aTable = openTableBySubmitName(rangeAddress);
			}
			return aTable;
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
		
	}


	/** 
	 Opens the table by its Submit Name . After open the table, you can analyze what user filled in by using ExcelTableReader object.
	 <p/> If the table does not exist, you will get an exception.
	 @param  submitName  the submit name of the table you want to open, e.g. "Table1" or "2" .
	 @return  the object contains the data being filled in to the ranges in the table or list. */
	public ExcelTableReader openTableBySubmitName(String submitName) { 
		try{
			ExcelTableReader aTable;
			String encodedName;
			Node child;
			int i;

			
			// This comparison is case-sensitive, unlike openTableByDefinedName.
			for(i=tables.size()-1;i>=0;i--){
				aTable = (ExcelTableReader)tables.get(i);
				if(submitName.equals(aTable.submitName)) return aTable;
			}
			
			child = this.sheetNode.getFirstChild();
				encodedName = DataCodec.encodeBase64(submitName);

			while(child!=null){
				if(child.getNodeType() == Node.ELEMENT_NODE && encodedName.equals(((Element)child).getAttribute("SubmitName"))){
					aTable = (new ExcelTableReader(this,child,submitName));
					tables.add(aTable);
					return aTable;	        		
				}
				child = child.getNextSibling();
			}

			if(child==null) throw new Exception("The table SubmitName = \"" + submitName + "\" does not exist. Please make sure that you have called OpenTableBySubmitName method to mark the table to be submitted in your code before call WebOpen() method.");
			
			return null;
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
		
	}

	/** 
	 Opens the table or list by its defined name . After open the table, you can analyze what user filled in by using ExcelTableReader object.
	 <p/> If the table does not exist, you will get an exception.
	 @param  definedName  the defined name of the table you want to open; its the name of the list or the name of the range which is marked as the range of the table .
	 @return  the object contains the data being filled in to the ranges in the table or list. */
	public ExcelTableReader openTableByDefinedName(String definedName) { 
		try{
			ExcelTableReader aTable;
			Node child;
			int i;
			String encodedName;

			// Lowercased to match SheetWriter.openTableByDefinedName, which lowercases before
			// storing.
			definedName = definedName.toLowerCase();			
			for(i=tables.size()-1;i>=0;i--){
				aTable = (ExcelTableReader)tables.get(i);
				if(definedName.equals(aTable.submitName)) return aTable;
			}
			
			child = this.sheetNode.getFirstChild();
				encodedName = DataCodec.encodeBase64(definedName);

			while(child!=null){
				if(child.getNodeType() == Node.ELEMENT_NODE && encodedName.equals(((Element)child).getAttribute("SubmitName"))){				
					aTable = (new ExcelTableReader(this,child,definedName));
					tables.add(aTable);
					return aTable;	        		
				}
				child = child.getNextSibling();
			}

			if(child==null) throw new Exception("The table DefinedName = \"" + definedName + "\" does not exist. Please make sure that you have called OpenTableByDefinedName method to mark the table to be submitted in your code before call WebOpen() method.");
			
			return null;
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
		
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is erased at run time, so any Throwable is rethrown as is. The
		// RuntimeException return type only lets callers write "throw".
		throw (T) t;
	}

}
