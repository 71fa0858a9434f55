/*
 * Builds one Table element of an XML document from rows of cell data supplied through a reusable
 * field collection. The caller fills the fields for a row and calls nextRow. That call copies each
 * field's text into a flat buffer, records any colors at absolute cell coordinates and clears the
 * fields for the next row. close then writes the row count, the buffered text as groups of
 * adjacent used columns, the keys and the color lists as child elements. Styling setters write
 * attributes on the Table element at once, merge must come before the first nextRow, and submit
 * names are checked against the other writers in a shared list, matched by range address.
 */
package com.dradavan.aceoffix.excel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Objects;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Provides writing functionalities of a data table region. */
public class ExcelTableWriter
{

    	private Document document;
    	private Element tableElement;
    	private boolean readOnly;
    	private boolean fixedSize;
    	
    	/**
    	 * Also serves as the table's identity when setSubmitName compares it with other writers.
    	 */
    	protected String rangeAddress;
    	private String submitName;
    	private String definedName;
        /**
         * Cell texts of all stored rows in row-major order, so row r, column c sits at r times the
         * column count plus c.
         */
        private ArrayList values = new ArrayList(2000);
        /**
         * Row keys joined by tabs; collection starts only if the first row has a key.
         */
        private StringBuffer keyField;
    	/**
    	 * This buffer and the back-color one each hold comma-terminated triples of absolute row,
    	 * absolute column and packed color, one per colored cell. Each count decides whether close
    	 * writes that element.
    	 */
    	private StringBuffer foreColorData;
    	private int foreColorCount;
        private StringBuffer backColorData;
        private int backColorCount;
    	/**
    	 * Rows stored so far; it is also the offset, from the range's start row, of the next row
    	 * to store.
    	 */
    	private int rowsWritten;
    	private boolean closed;
    	private CellRange range;
    	
        private Color foreColor;
        private Color backColor;
    	private double rowHeight;
    	private double columnWidth;
    	private ExcelBorder border;
    	private DataFieldCollectionWriter dataFields;
    	/**
    	 * Shared list of table writers that setSubmitName scans to keep submit names unique.
    	 */
    	private ArrayList tables;
    	private ExcelFont font;
    	private XlHAlign horizontalAlignment;
    	private XlVAlign verticalAlignment;
    	private String numberFormatLocal;
         
    	
        /**
         * Appends an empty Table element for the range to the parent straight away. The range
         * width sets how many fields each row has.
         */
        ExcelTableWriter(Document document, Element parentNode, String rangeAddress, boolean fixedSize, ArrayList tables)
    	{
        	this.tables = tables;
        	this.document = document;
        	keyField = new StringBuffer();
        	foreColorData = new StringBuffer();
        	foreColorCount = 0;
        	backColorData = new StringBuffer();
        	backColorCount = 0;
        	rowsWritten = 0;
        	border = null;
        	backColor = null;
        	foreColor = null;
        	rowHeight = 0.0;
        	columnWidth = 0.0;

        	this.rangeAddress = rangeAddress;
        	submitName = "";
        	definedName = "";
        	readOnly = false;
        	this.fixedSize = fixedSize;
        	font = null;
        	horizontalAlignment = XlHAlign.xlHAlignLeft;
        	verticalAlignment = XlVAlign.xlVAlignTop;
        	numberFormatLocal = "";
        	tableElement = this.document.createElement("Table");
        	tableElement.setAttribute("RangeAddress", this.rangeAddress);
        	parentNode.appendChild(tableElement);
        	range = new CellRange(rangeAddress);
            int columns = range.endColumn - range.startColumn + 1;
        	dataFields = new DataFieldCollectionWriter(columns);
        	closed = false;
        }
        
        /**
         * Works like the first constructor, but also records the given name as the defined name
         * and writes it, passed through DataCodec.encodeBase64, as the DefinedName attribute.
         */
        ExcelTableWriter(Document document, Element parentNode, String rangeAddress, boolean fixedSize, ArrayList tables, String tableName)
    	{
        	this.tables = tables;
        	this.document = document;
        	keyField = new StringBuffer();
        	foreColorData = new StringBuffer();
        	foreColorCount = 0;
        	backColorData = new StringBuffer();
        	backColorCount = 0;
        	rowsWritten = 0;
        	border = null;
        	backColor = null;
        	foreColor = null;
        	rowHeight = 0.0;
        	columnWidth = 0.0;

        	this.rangeAddress = rangeAddress;
        	submitName = "";
        	definedName = tableName;
        	readOnly = false;
        	this.fixedSize = fixedSize;
        	font = null;
        	horizontalAlignment = XlHAlign.xlHAlignLeft;
        	verticalAlignment = XlVAlign.xlVAlignTop;
        	numberFormatLocal = "";
        	tableElement = this.document.createElement("Table");
        	tableElement.setAttribute("RangeAddress", this.rangeAddress);
        	parentNode.appendChild(tableElement);
        	tableElement.setAttribute("DefinedName", DataCodec.encodeBase64(definedName));
        	parentNode.appendChild(tableElement);
        	range = new CellRange(rangeAddress);
            int columns = range.endColumn - range.startColumn + 1;
        	dataFields = new DataFieldCollectionWriter(columns);
        	closed = false;
        }
        
        /**
         * Packs a color with red lowest, green times 256 and blue times 65536. For example, pure
         * red gives 255 and pure blue gives 16711680.
         */
        private static int colorToInt(Color value)
        {
        	return value.getRed() + 256 * value.getGreen() + 65536 * value.getBlue();
        }
     	
        /** Gets the range address of the table. */
        public String getRangeAddress()
        {
        	return rangeAddress;
        }
        
        /** Provides access to the DataField range data of the current data row. Return read-only <see cref="DataFieldCollectionWriter">DataFieldCollectionWriter</see> object. */
        @SneakyThrows
        public DataFieldCollectionWriter getDataFields()
        {
        	// The same collection is returned for every row. nextRow reads and then resets it, so
        	// values must be set before each nextRow.
        	if (closed)
        		throw new Exception("The table has been closed.");
        	return dataFields;
        }
        
        /** Returns an <see cref="ExcelBorder">ExcelBorder</see> object that represents the borders of the table. */
        public ExcelBorder getBorder()
        {
            // Created on first use and reused afterwards, bound to the Table element.
            if (border == null)
                border = new ExcelBorder(document, tableElement);
            return border;
        }
        
        /** Sets the background color of the table.  */
        public void setBackColor(Color backColor)
        {
            this.backColor = backColor;
            tableElement.setAttribute("BackColor", String.valueOf(colorToInt(this.backColor)));
        }

        /** Sets the foreground (font) color of the table.  */
        public void setForeColor(Color foreColor)
        { 
            this.foreColor = foreColor;
            tableElement.setAttribute("ForeColor", String.valueOf(colorToInt(this.foreColor)));
        }
        
        /** Sets a value indicating the height of all the rows in the table. Values that are not positive are ignored. */
        public void setRowHeight(double rowHeight)
        {
            this.rowHeight = rowHeight;
            // The value is stored even when it is not positive, but then no attribute is written
            // and any earlier one stays in place.
            if (this.rowHeight > 0)
                tableElement.setAttribute("RowHeight", String.valueOf(this.rowHeight));
        }
        
        /** Sets a value indicating the width of all the columns in the table. Values that are not positive are ignored. */
        public void setColumnWidth(double columnWidth)
        {
            this.columnWidth = columnWidth;
            if (this.columnWidth > 0)
                tableElement.setAttribute("ColumnWidth", String.valueOf(this.columnWidth));
        }

        /** Sets whether the table is read-only. */
        public void setReadOnly(boolean value)
        {
            readOnly = value;
            tableElement.setAttribute("ReadOnly", ((readOnly) ? "true" : "false"));
        }
        
        /**
         * Sets a unique name under which the table data is submitted to the server.
         * @param submitName The unique name of the table. It must not be a range reference, and each table needs a different name.
         */
        @SneakyThrows
        public void setSubmitName(String submitName)
        {
            // An empty name skips all checks and changes nothing.
            String name = submitName;
            if (!name.equals(""))
            { 
                // A name that parses as a range reference is refused before any duplicate check.
                if (CellRange.isRangeRef(name))
                    throw new Exception("SubmitName cannot be defined as a range reference string. Please rename it.");
                if (tables.size() > 0)
                { 
                    // Entries are matched by range address alone, so any writer in the list with
                    // this range counts as this table. The scan runs from the newest entry
                    // backwards.
                    for (int index = tables.size() - 1; index >= 0; --index)
                    { 
                    	ExcelTableWriter tableObj;
                        if (!Objects.equals((tableObj = (ExcelTableWriter) tables.get(index)).rangeAddress, rangeAddress))
                        { 
                            if (Objects.equals(tableObj.submitName, name))
                                throw new Exception("A table with SubmitName = " + "\"" + 
                                    tableObj.submitName + "\"" +  " already exists. " + 
                                    "You need to define a new SubmitName for the current table.");
                        } 
                        else
                        { 
                            // If it is the same table with a same SubmitName, then just return.
                            if (Objects.equals(tableObj.submitName, name))
                            {
                            	// Clearing the name makes the final block skip, so the existing
                            	// attribute stays as it is.
                            	name = "";
                            	break;
                            }
                            // If it is the same table, but with a different SubmitName, then error out.
                            if (!"".equals(tableObj.submitName))
                                throw new Exception("The current table has already been defined with SubmitName = " + "\"" + 
                                    tableObj.submitName + "\"" +  ". You cannot redefine the SubmitName for this table.");
                        } 
                    }
                } 
            } 

            if (!name.equals(""))
            { 
                this.submitName = name;
                tableElement.setAttribute("SubmitName", DataCodec.encodeBase64(name));
            } 
        }
        
        /** Returns an <see cref="ExcelFont">ExcelFont</see> object that represents the font of the table. */
        public ExcelFont getFont()
        {
            // Created on first use and reused afterwards, so font settings accumulate on the Table
            // element.
            if (font == null)
                font = new ExcelFont(document, tableElement);
            return font;
        }
        
        /** Sets the horizontal alignment for the specified table. Set to <see cref="XlHAlign">XlHAlign</see> object. */
        public void setHorizontalAlignment(XlHAlign value)
        {
            horizontalAlignment = value;
            // The left code is the starting value, so an alignment that no case matches still
            // writes it.
            String strValue = "-4131";
            switch (horizontalAlignment)
            {
            	case xlHAlignLeft: 
                    strValue = "-4131";
                    break;
            	case xlHAlignCenter: 
                    strValue = "-4108";
                    break;
            	case xlHAlignRight: 
                    strValue = "-4152";
                    break;
            }

            tableElement.setAttribute("HAlign", strValue);
        }
        
        /** Sets the vertical alignment for the specified table. Set to <see cref="XlVAlign">XlVAlign</see> object. */
        public void setVerticalAlignment(XlVAlign value)
        {
        	verticalAlignment = value;
            // The top code is the starting value, so an alignment that no case matches still
            // writes it.
            String strValue = "-4160";
            switch (verticalAlignment)
            {
            	case xlVAlignTop: 
                    strValue = "-4160";
                    break;
            	case xlVAlignCenter: 
                    strValue = "-4108";
                    break;
            	case xlVAlignBottom: 
                    strValue = "-4107";
                    break;
            }

            tableElement.setAttribute("VAlign", strValue);
        }

        /** Sets the format code for the cells of the table as a string in the language of the user. Set to a string expression that contains the format code. */
        public void setNumberFormatLocal(String value)
        {
            numberFormatLocal = value;
            tableElement.setAttribute("NumberFormatLocal", DataCodec.encodeBase64(numberFormatLocal));
        }

        /** Stores the contents of the current row and advances to a new row. */
        @SneakyThrows
        public void nextRow()
        {
        	if (closed)
        		throw new Exception("The table has been closed.");
              // When fixedSize is set, rows beyond the range height are dropped. The call then
              // returns without storing the row, resetting the fields or clearing the key.
              if (fixedSize && rowsWritten >= range.endRow - range.startRow + 1) // out of range
              	return;
            // Texts are appended even for fields never set, which hold an empty string, so every
            // stored row spans the full width.
            for (int column=0; column < dataFields.size(); ++column)
            { 
            	DataFieldWriter dfObj = dataFields.get(column);
                values.add(dfObj.text);
                if (dfObj.backColor != null)
                { 
                    // Coordinates are absolute sheet positions. With the range starting at row 3,
                    // column 2, a back color on field 1 of the fifth stored row (rowsWritten 4) is
                    // recorded as 7,3,color, followed by a comma.
                    backColorData.append(String.valueOf(range.startRow + rowsWritten) + "," + String.valueOf(range.startColumn + column) + "," + String.valueOf(colorToInt(dfObj.backColor)) + ",");
                    backColorCount += 1;
                } 

                if (dfObj.foreColor != null)
                { 
                    foreColorData.append(String.valueOf(range.startRow + rowsWritten) + "," + String.valueOf(range.startColumn + column) + "," + String.valueOf(colorToInt(dfObj.foreColor)) + ",");
                    foreColorCount += 1;
                } 

                // Resetting clears the text and colors but not the empty flag, so a field that was
                // ever set stays marked as used when close groups the columns.
                dfObj.reset();
            }

            // Tabs inside keys become spaces because tab separates the keys. If the first row has
            // no key, nothing is ever collected. Once collection has started, each later row adds
            // a tab and its key, even an empty one, so the nth key belongs to row n.
            if (rowsWritten == 0 && dataFields.m_KeyValue != "")
                keyField.append(dataFields.m_KeyValue.replace('\t', ' '));
            else if (keyField.length() > 0)
            { 
                keyField.append('\t');
                keyField.append(dataFields.m_KeyValue.replace('\t', ' '));
            } 
            // The key is cleared after each row so that it is not carried into the next one.
            dataFields.m_KeyValue = "";
            rowsWritten += 1;
        }

        /** Closes this table. */
        @SneakyThrows
        public void close()
        {
        	if (closed)
        		throw new Exception("The table has been closed.");
            // The row count is written even when no rows were stored; all the other child elements
            // need at least one row.
            tableElement.setAttribute("RowsCount", String.valueOf(rowsWritten));
            if (rowsWritten > 0)
            { 
                // Splits the fields into runs of consecutive used ones; a field counts as unused
                // when neither setValue nor setFormula was ever called on it. For example, with
                // five fields where only fields 1 and 4 are unused, the runs are 0 to 0 and 2 to
                // 3, and unused columns get no data at all.
                int cFieldStart = 0;
                int grpCount = 0;
                ArrayList grpStart = new ArrayList();
                ArrayList grpEnd = new ArrayList();
                ArrayList grpData = new ArrayList();
                for (int fIx = 0; fIx < dataFields.size(); ++fIx)
                { 
                    if (dataFields.get(fIx).empty)
                    { 
                        if (fIx > 0 && !dataFields.get(fIx - 1).empty)
                        { 
                            int cFieldEnd = fIx - 1;
                            if (cFieldEnd >= cFieldStart)
                            { 
                                grpCount += 1;
                                grpStart.add(Integer.valueOf(cFieldStart));
                                grpEnd.add(Integer.valueOf(cFieldEnd));
                                grpData.add(new StringBuffer());
                            } 
                        } 
                        cFieldStart = fIx + 1;
                    } 
                }

                // A run that reaches the last field is closed here, because the loop only closes a
                // run when it meets an unused field.
                if (cFieldStart < dataFields.size())
                { 
                    grpCount += 1;
                    grpStart.add(Integer.valueOf(cFieldStart));
                    grpEnd.add(Integer.valueOf(dataFields.size() - 1));
                    grpData.add(new StringBuffer());
                } 

                if (grpCount > 0)
                { 
                    int fieldCount = dataFields.size();
                    // Each run gets one text block. For every row, the block holds that run's
                    // cells joined by tabs and ended by CRLF, so two rows over fields 2 to 3 give
                    // "a", tab, "b", CRLF, "c", tab, "d", CRLF.
                    for (int row=0; row < rowsWritten; ++row)
                    { 
                        for (int grpIx=0; grpIx < grpCount; ++grpIx)
                        { 
                        	StringBuffer lineData = (StringBuffer) grpData.get(grpIx);
                            for (int fIx = (Integer) grpStart.get(grpIx); fIx <= (Integer) grpEnd.get(grpIx); ++fIx)
                            { 
                                if (fIx > (Integer) grpStart.get(grpIx))
                                    lineData.append('\t');
                                lineData.append((String) values.get(row*fieldCount + fIx));
                            }
                            lineData.append("\r\n");
                        } 
                    } 

                    for (int grpIx=0; grpIx < grpCount; ++grpIx)
                    { 
                    	Element valuesElement;
                        (valuesElement = document.createElement("DataValues")).appendChild(document.createTextNode(DataCodec.encodeBase64(((StringBuffer) grpData.get(grpIx)).toString())));
                        tableElement.appendChild(valuesElement);
                        valuesElement.setAttribute("Start", ((Integer) grpStart.get(grpIx)).toString());
                        valuesElement.setAttribute("End", ((Integer) grpEnd.get(grpIx)).toString());
                     }
                 } 
                grpData.clear();

                // Keys are written only for a table that has a submit name.
                if (submitName.length() > 0 && keyField.length() > 0)
                { 
                	Element keyElement;
                    (keyElement = document.createElement("KeyField")).appendChild(document.createTextNode(keyField.toString()));
                    tableElement.appendChild(keyElement);
                } 

                // Color lists are written as plain text, one element per kind, and only when some
                // cell had that color.
                if (backColorCount > 0)
                { 
                	Element backElement; 
                    (backElement = document.createElement("DataBackColor")).appendChild(document.createTextNode(backColorData.toString()));
                    tableElement.appendChild(backElement);
                } 

                if (foreColorCount > 0)
                { 
                	Element foreElement;
                    (foreElement = document.createElement("DataForeColor")).appendChild(document.createTextNode(foreColorData.toString()));
                    tableElement.appendChild(foreElement);
                } 
            } 

            // After this, getDataFields, nextRow, merge and a second close all throw.
            closed = true;
            dataFields.dispose();
            values.clear();
        }

        /** Sets the Merge attribute of this table to False. */
        public void merge()
   		{
        	// Passes false, so the no-argument call turns merging off.
        	merge(false);
   		}
        
        /** Sets the Merge attribute (consecutive cells merged automatically) of this table to the BOOLEAN value. */
        @SneakyThrows
        public void merge(boolean bVal)
    	{
        	if (closed)
        		throw new Exception("The table has been closed.");
        	// Merge is accepted only before any row is stored.
        	if (rowsWritten > 0)
                throw new Exception("If you need to call the Merge() method, do not populate any data in the current table object. You may reopen the table and then call this method.");
        	tableElement.setAttribute("Merge", (bVal) ? "true" : "false");
    	}
}
