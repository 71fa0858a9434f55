/*
 * Reads rows of a rectangular table region from a sheet reader, one row at a time. Each
 * constructor fixes the region's range and row count and loads row 0 into a reusable field
 * collection. nextRow and gotoRow then refill that same collection in place, and close disposes
 * it; after that, the calls that check the closed flag throw. Cell data comes from the sheet's
 * parallel values and texts arrays, where each entry holds one sheet row with tab-separated
 * columns, offset by where the region sits inside the sheet's data range.
 */
package com.dradavan.aceoffix.excel;

import lombok.SneakyThrows;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Provides reading functionalities of a data table region. */
public class ExcelTableReader
{
    	String submitName;
    	/**
    	 * Key values indexed by row, taken from the table node's KeyField text. The array is null
    	 * when there is no such element, and then every row's key reads as empty.
    	 */
    	private String[] keyFields;
    	private int rowCount;
       	private Node tableNode;
       	private DataFieldCollectionReader dataFields;
    	private boolean closed;
    	private CellRange range;
    	/**
    	 * Set once the cursor moves past the last row, or at construction when the row count is
    	 * zero.
    	 */
    	private boolean eof;
    	private int rowIndex;
    	private SheetReader sheet;
    
        /**
         * Builds the reader from a written Table node. RangeAddress gives the region, whose width
         * sets the field count, and RowsCount gives the rows; Integer.parseInt throws
         * NumberFormatException if RowsCount is missing or not numeric.
         */
        ExcelTableReader(SheetReader sheet, Node tableNode, String submitName)
        {
            this.submitName = submitName;
        	this.tableNode = tableNode;
        	this.sheet = sheet;
        	keyFields = null;
        	eof = false;
        	rowIndex = 0;
            range = new CellRange(((Element) this.tableNode).getAttribute("RangeAddress"));
            int columns = range.endColumn - range.startColumn + 1;
            rowCount = Integer.parseInt(((Element) this.tableNode).getAttribute("RowsCount"));
            NodeList fields;
            if ((fields = ((Element) this.tableNode).getElementsByTagName("KeyField")).getLength() > 0)
            {
                Node node;
            	// Only the first KeyField element is used. The limit of -1 keeps trailing empty
            	// keys, so array positions still line up with row indexes.
            	keyFields = (node = fields.item(0)).getFirstChild().getNodeValue().split("\t", -1);
            }
            dataFields = new DataFieldCollectionReader(columns);
            closed = false;
            // Row 0 is loaded eagerly so getDataFields is usable straight after construction.
            if (rowCount > 0)
            	loadRow(0);
            else 
            	eof = true;
        }
        
        @SneakyThrows
        ExcelTableReader(SheetReader sheet, String rangeAddress)
        {
        	this.sheet = sheet;
        	tableNode = null;
        	keyFields = null;
        	eof = false;
        	this.submitName = "";
        	rowIndex = 0;
            if (this.sheet.dataRange != null)
            { 
            	CellRange tableRange = new CellRange(rangeAddress);
                if (tableRange.startRow < this.sheet.dataRange.startRow || tableRange.startColumn < this.sheet.dataRange.startColumn || tableRange.startRow > this.sheet.dataRange.endRow || tableRange.startColumn > this.sheet.dataRange.endColumn)
                    throw new Exception("The parameter RangeAddress exceeds the actual range of Sheet.");
            } 

            range = new CellRange(rangeAddress);
            int columns = range.endColumn - range.startColumn + 1;
            rowCount = range.endRow - range.startRow + 1;
            dataFields = new DataFieldCollectionReader(columns);
            dataFields.m_KeyValue = "";
            dataFields.m_IsEmpty = true;
            closed = false;
            if (rowCount > 0)
            	loadRow(0);
            else 
            	eof = true;
        }

        public String getSubmitName()
        { 
            return this.submitName;
        } 
        
        /** Gets the number of rows of data this table contains. */
        public int getRowCount()
        { 
            return rowCount;
        }
        
        /** Returns True if EOF occurrs. */
        public boolean getEOF()
        { 
            return eof;
        } 
        
        /** Provides access to the DataField range data of the current data row. Return read-only <see cref="DataFieldCollectionReader">DataFieldCollectionReader</see> object. */
        @SneakyThrows
        public DataFieldCollectionReader getDataFields()
        {
        	if (closed)
        		throw new Exception("The table has been closed.");
        	return dataFields;
        }
        
		/**
		 * Refills the shared fields for one row. The sheet row is the region's start row minus the
		 * data range's start row plus the index, and the column offset is found the same way. For
		 * example, a region at row 5, column 3 on a sheet whose data starts at row 2, column 1
		 * reads index 1 from texts[4], starting at tab field 2.
		 */
		private void loadRow(int rowIndex)
        {
            this.rowIndex = rowIndex;
	        int dataRow = (sheet.dataRange == null) ? -1 : range.startRow - sheet.dataRange.startRow + this.rowIndex;
	        int firstColumn = (sheet.dataRange == null) ? 0 : range.startColumn - sheet.dataRange.startColumn;
            // A row with no text, or past the sheet data, is treated as blank without being split.
            if (dataRow < 0 || dataRow >= this.sheet.texts.length || this.sheet.texts[dataRow].equals(""))
            {
                for (int index = 0; index < dataFields.size(); ++index)
                { 
                	DataFieldReader field = dataFields.get(index);
                    field.value = "";
                    field.text = "";
                } 
                dataFields.m_IsEmpty = true;
            } 
            else
            { 
                boolean isEmpty = true;
                // Both lines are split with limit -1 so empty trailing cells keep their positions;
                // columns past the end of a shorter line read as empty.
                String[] rowValues = this.sheet.values[dataRow].split("\t", -1);
                String[] rowTexts = this.sheet.texts[dataRow].split("\t", -1);
                for (int c = 0; c < dataFields.size(); ++c)
                { 
                	DataFieldReader field = dataFields.get(c);
                	field.value = (firstColumn + c < rowValues.length) ? rowValues[firstColumn + c] : "";
                    field.text = (firstColumn + c < rowTexts.length) ? rowTexts[firstColumn + c] : "";
                    // Emptiness is judged on the displayed text only, not on the value.
                    if (!field.text.equals(""))
                        isEmpty = false;
                }

                if (isEmpty)
                    dataFields.m_IsEmpty = true;
                else 
                    dataFields.m_IsEmpty = false;
            } 

            // Rows beyond the key list get an empty key.
            if (keyFields != null && rowIndex < keyFields.length)
                dataFields.m_KeyValue = keyFields[rowIndex];
            else 
                dataFields.m_KeyValue = "";
        }
        
        /** Moves to the next row of data in this table (or range with rows). */
        @SneakyThrows
        public void nextRow()
        {
        	if (closed)
        		throw new Exception("The table has been closed.");
        	// Moving past the last row clears every field and the key instead of loading, so a
        	// loop can test getEOF after each call. The index keeps growing on further calls.
        	rowIndex++;
            if (rowIndex >= rowCount)
            { 
            	eof = true;
                for (int index = 0; index < dataFields.size(); ++index)
                   dataFields.get(index).reset();
                dataFields.m_KeyValue = "";
                dataFields.m_IsEmpty = true;
            }
            else 
            	loadRow(rowIndex);
        }
        
        /** Moves to the data row of a specified index number in this table. */
        @SneakyThrows
        public void gotoRow(int rowIndex)
        {
            if (closed)
                throw new Exception("The table has been closed.");
            // Accepts 0 through rowCount - 1 and clears eof, so it can rewind a reader that has
            // reached the end.
            if (rowIndex < rowCount && rowIndex >= 0)
            {
                eof = false;
                loadRow(rowIndex);
            } 
            else 
                throw new Exception("The data row with RowIndex = " + String.valueOf(rowIndex) + " does not exist. RowIndex is out of the valid range.");
        }
        
        /** Closes this table. */
        @SneakyThrows
        public void  close()
        {
          	// A second close throws rather than being ignored.
          	if (closed)
        		throw new Exception("The table has been closed.");
            closed = true;
            eof = true;
            dataFields.dispose();
        }
    }
