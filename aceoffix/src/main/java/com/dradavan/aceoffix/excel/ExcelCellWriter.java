package com.dradavan.aceoffix.excel;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Represents a cell in a sheet. */
public class ExcelCellWriter
{
    private Document document;
    private Element cellElement;
    private String text;
    private String formula;
    private Color backColor;
    private Color foreColor;
    private boolean readOnly;
    private String submitName;
    private String definedName;
    private ArrayList cells;
    private String name;
    private ExcelFont font;
    private XlHAlign horizontalAlignment;
    private XlVAlign verticalAlignment;
    private String numberFormatLocal;
    private ExcelBorder border;
    
    /**
     * Addresses the cell by name. cells is the shared list that setSubmitName scans for
     * duplicates.
     */
    ExcelCellWriter(Document document, Element parentNode, String name, ArrayList cells)
    {
        this.cells = cells;
        this.document = document;
        text = "";
        formula = "";
        this.name = name;
        submitName = "";
        definedName = "";
        readOnly = false;
        font = null;
        horizontalAlignment = XlHAlign.xlHAlignLeft;
        verticalAlignment = XlVAlign.xlVAlignTop;
        numberFormatLocal = "";
        border = null;
        cellElement = this.document.createElement("Cell");
        cellElement.setAttribute("Name", name);
        parentNode.appendChild(cellElement);
    }

    /**
     * Addresses the cell by a defined name, written base64-encoded, and leaves name empty.
     */
    ExcelCellWriter(Document document, Element parentNode, ArrayList cells, String definedName)
    {
        this.cells = cells;
        this.document = document;
        text = "";
        formula = "";
        name = "";
        this.definedName = definedName;
        submitName = "";
        readOnly = false;
        font = null;
        horizontalAlignment = XlHAlign.xlHAlignLeft;
        verticalAlignment = XlVAlign.xlVAlignTop;
        numberFormatLocal = "";
        border = null;
        cellElement = this.document.createElement("Cell");
        cellElement.setAttribute("DefinedName", DataCodec.encodeBase64(this.definedName));
        parentNode.appendChild(cellElement);
    }
    
    /**
     * Packs RGB as red + 256*green + 65536*blue and ignores alpha. For example, (0,128,255) gives
     * 0 + 32768 + 16711680 = 16744448. The color must not be null.
     */
    private static int colorToInt(Color value)
    {
    	return value.getRed() + 256 * value.getGreen() + 65536 * value.getBlue();
    }
    
    /**
     * Sets the literal value of the cell to the specified value.  A value beginning with an equal (=) sign is written with a leading space.  For formulas, use setFormula.
     * @param value A string literal for the cell.
     */
    @SneakyThrows
    public void setValue(String value)
    {
    	String strValue = value;
        int index;
        String embeddedPath;
        String diskPath;
        String fileName;
        String tempFileName;
        int secondIndex;
        String id;
        
        // An empty value is written as the fixed marker ~E$ rather than as an empty attribute.
        if (strValue.length() > 0) {
            if (strValue.charAt(0) == '=')
            	strValue = " " + strValue;
        	// Try to get embedded file content
            if (!(embeddedPath = DataCodec.extractEmbeddedContent(value)).equals("")) {
                if ((index = embeddedPath.indexOf(":\\")) < 0)
                    index = embeddedPath.indexOf("file://");
                if (index >= 0) {
                	diskPath = embeddedPath;
                    if ((secondIndex = embeddedPath.indexOf("file://")) >= 0)
                    	diskPath = diskPath.substring(7);
                    // The file name is the text after the last slash or backslash, so
                    // "C:\data\a.xlsx" gives "a.xlsx".
                    index = diskPath.lastIndexOf("/");
                    secondIndex = diskPath.lastIndexOf("\\");
                    if (index < secondIndex)
                       index = secondIndex;
                    fileName = diskPath.substring(index + 1);
                    // Disk file
                    File diskFile = new File(diskPath);
                    // A missing file raises an exception before any temp copy is made.
                    if (!diskFile.exists())
                        throw new Exception("The server disk file \"" + diskPath + "\" does not exist.");
                    tempFileName = DataCodec.copyToTempFile(diskPath);
                    id = DataCodec.encodeScrambled("file=" + tempFileName + 
                        "&contenttype=application/octet-stream&filename=" + fileName);
                    // In the id, "+", "/" and "=" become "-A", "-S" and "-X", so "a+b/c=" becomes
                    // "a-Ab-Sc-X".
                    strValue = strValue.replace(embeddedPath, "{AceServerPage}?aceop=opendiskdoc&id=" + id.replace("+", "-A").replace("/", "-S").replace("=", "-X"));
                }
            }
         } else 
        	strValue = "~E$";

        // setValue and setFormula both write the Value attribute, so whichever is called last
        // wins.
        this.text = DataCodec.encodeBase64(strValue);
        cellElement.setAttribute("Value", this.text);
    }
    
    /**
     * Sets a formula for the cell.
     * @param formula A string containing the formula to be set.  An equal (=) sign is prepended if it is missing.
     */
    public void setFormula(String formula)
    {
        String strFormula = formula;
        if (strFormula.length() > 0) {
            if (strFormula.charAt(0) != '=')
            	strFormula = "=" + strFormula;
            // A formula containing a line break or tab gets a leading space, and its tabs are
            // kept. An empty formula is encoded as is, with no marker.
            if (strFormula.indexOf("\r") >= 0 || strFormula.indexOf("\n") >= 0 || strFormula.indexOf("\t") >= 0)
            	strFormula = " " + strFormula;
        } 

        this.formula = DataCodec.encodeBase64(strFormula);
        cellElement.setAttribute("Value", this.formula);
    }
    
    /**
     * Returns a <see cref="ExcelBorder">ExcelBorder</see> object that represents the borders of the cell.
     */
    public ExcelBorder getBorder()
    {
        // The border is created once and bound to this cell's element. Later calls return the same
        // object.
        if (border == null)
            border = new ExcelBorder(document, cellElement);
        return border;
    }
    
    /**
     * Sets the background color of the cell.  
     * @param backColor The background color value to be set.
     */
    public void setBackColor(Color backColor)
    {
        this.backColor = backColor;
        cellElement.setAttribute("BackColor", String.valueOf(colorToInt(this.backColor)));
    }
    

    /** Sets the foreground (font) color of the cell. 
     * @param foreColor The foreground color value to be set.
     */
    public void setForeColor(Color foreColor)
    {
        this.foreColor = foreColor;
        cellElement.setAttribute("ForeColor", String.valueOf(colorToInt(this.foreColor)));
    }

    /** Sets whether the cell is read-only. */
    public void setReadOnly(boolean value)
    {
        readOnly = value;
        cellElement.setAttribute("ReadOnly", ((readOnly) ? "true" : "false"));
    }
    
    /** Sets a unique name under which the cell is submitted to the server. The name must not be a cell reference. */
    @SneakyThrows
    public void setSubmitName(String value)
    {
        String strValue = value;
        // An empty name is ignored and leaves any existing SubmitName untouched.
        if (!strValue.equals(""))
        { 
            if (CellRange.isCellRef(strValue))
                throw new Exception("SubmitName cannot be defined as a cell reference string. Please rename it.");
            if (this.cells.size() > 0)
            { 
                // Entries are matched by name and defined name. One with both of this cell's counts
                // as this cell, and any other entry with the same SubmitName is a duplicate.
                for (int index = this.cells.size() - 1; index >= 0; --index)
                {
                    ExcelCellWriter cellObj;
                    if (!Objects.equals((cellObj = (ExcelCellWriter) this.cells.get(index)).name, name)
                        || !Objects.equals(cellObj.definedName, definedName))
                    { 
                        if (Objects.equals(cellObj.submitName, strValue))
                            throw new Exception("A cell with SubmitName = " + 
                                cellObj.submitName + " already exists. " + 
                                "You need to define a new SubmitName for the current cell.");
                    } 
                    else
                    { 
                        // If it is the same cell with a same SubmitName, then just return.
                        if (Objects.equals(cellObj.submitName, strValue))
                        {
                        	// The cell already has this SubmitName, so nothing is written again.
                        	strValue = "";
                        	break;
                        }
                        // If it is the same cell, but with a different SubmitName, then just error out.
                        if (!"".equals(cellObj.submitName))
                            throw new Exception("The current cell has already been defined with SubmitName = " + 
                                cellObj.submitName + ". You cannot redefine the SubmitName for this cell.");
                    } 
                }
            } 
        } 

        if (!strValue.equals(""))
        { 
            submitName = strValue;
            cellElement.setAttribute("SubmitName", DataCodec.encodeBase64(strValue));
        } 
    }
    
    /**
     * Returns an <see cref="ExcelFont">ExcelFont</see> object that represents the font of the specified cell.
     */
    public ExcelFont getFont()
    {
        if (font == null)
            font = new ExcelFont(document, cellElement);
        return font;
    }
    
    /** Sets the horizontal alignment for the specified cell. Set to <see cref="XlHAlign">XlHAlign</see> object. */
    public void setHorizontalAlignment(XlHAlign value)
    {
        horizontalAlignment = value;
        String strValue = "-4131";
        // value must not be null, because a switch on null throws. Left's code is the starting
        // value.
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

        cellElement.setAttribute("HAlign", strValue);
    }
    
    /** Sets the vertical alignment for the specified cell. Set to <see cref="XlVAlign">XlVAlign</see> object. */
    public void setVerticalAlignment(XlVAlign value)
    {
    	verticalAlignment = value;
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

        cellElement.setAttribute("VAlign", strValue);
    }

    /** Sets the format code for the cell as a string in the language of the user. Set to a string expression that contains the format code. */
    public void setNumberFormatLocal(String value)
    {
        numberFormatLocal = value;
        cellElement.setAttribute("NumberFormatLocal", DataCodec.encodeBase64(numberFormatLocal));
    }

}
