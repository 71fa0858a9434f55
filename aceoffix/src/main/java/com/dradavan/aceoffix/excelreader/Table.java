/*
 * A forward cursor over a rectangular block of sheet data that exposes one row at a time through a
 * DataFieldCollection with one field per column. One constructor reads a Table element's
 * RangeAddress, RowsCount and optional KeyField list; the other sizes the block from an address
 * alone. Both load row 0, or set eof when there are no rows. loadRow copies the current row from
 * the owning Sheet's values and texts arrays; nextRow and gotoRow move the cursor, and close
 * empties the fields so that later calls throw.
 */
package com.dradavan.aceoffix.excelreader;

import com.dradavan.aceoffix.excel.CellRange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class Table
{
   /**
    * Package-visible so Sheet's pool lookups can compare it; address-based tables keep an empty
    * name.
    */
   String submitName;
   /**
    * One key per data row, indexed by row number; null when the Table element has no KeyField.
    */
   private String[] keyFields;
   private int rowCount;
   private Node tableNode;
   private DataFieldCollection dataFields;
   private boolean closed;

   private CellRange range;
   private boolean eof;
   private int currentRow;
   private Sheet sheet;

   Table(Sheet cSheet, Node cTableNode, String cSubmitName) 
   {
      submitName = cSubmitName;
      tableNode = cTableNode;
      sheet = cSheet;
      keyFields = null;
      eof = false;
      currentRow = 0;

      range = new CellRange(((Element)tableNode).getAttribute("RangeAddress"));
      // The range is inclusive on both ends, so columns B to D give 4 - 2 + 1 = 3 fields.
      int columnCount = range.endColumn - range.startColumn + 1;
      // A missing RowsCount attribute reads as "", which Integer.parseInt rejects with
      // NumberFormatException.
      rowCount = Integer.parseInt(((Element)tableNode).getAttribute("RowsCount"));
    	
      NodeList keyFieldSet = ((Element)tableNode).getElementsByTagName("KeyField");
      if(keyFieldSet.getLength() > 0)
      {
         Node keyFieldNode = keyFieldSet.item(0);
         // Takes the text of the first KeyField's first child; the -1 limit keeps empty keys, so
         // "a\t\tc" gives three keys and row 1's key is "".
         String keyValue = keyFieldNode.getFirstChild().getNodeValue();
         keyFields = keyValue.split("\t",-1);
      }

      dataFields = new DataFieldCollection(columnCount);
      closed = false;
      // A RowsCount of zero or less leaves the fields unloaded and the cursor already at the end.
      if (rowCount > 0)
      {
         loadRow(0);
      }
      else
      {
         eof = true;
      }
   }

   /**
    * Opens a table by address. Only the start corner is checked against the sheet's data range,
    * and nothing is checked when the sheet has no DataValues; rows and columns past the data read
    * as blank. "B2:D5" gives 3 columns and 4 rows.
    */
   Table(Sheet cSheet, String cRangeAddress)
   {
      sheet = cSheet;
      tableNode = null;
      keyFields = null;
      eof = false;
      submitName = "";
      currentRow = 0;
      int columnCount;
      if(sheet.range != null)
      {
         CellRange tableRange = new CellRange(cRangeAddress);
         if( (tableRange.startRow < sheet.range.startRow) || (tableRange.startColumn < sheet.range.startColumn)
            || (tableRange.startRow > sheet.range.endRow) || (tableRange.startColumn > sheet.range.endColumn)) 
            throw sneakyThrow(new Exception("The parameter RangeAddress exceeds the actual range of Sheet."));
      }
      range = new CellRange(cRangeAddress);
      columnCount = range.endColumn - range.startColumn + 1;
      rowCount = range.endRow - range.startRow + 1;
      dataFields = new DataFieldCollection(columnCount);
      dataFields.m_KeyValue = "";
      dataFields.m_IsEmpty = true;
      closed = false;
      if (rowCount > 0)
      {
         loadRow(0);
      }
      else
      {
         eof = true;
      }
   }


   public String getSubmitName()
   {
      return submitName;
   }

   public int getRowCount()
   {
      return rowCount;
   }

   public boolean getEOF()
   {
      return eof;
   }

   public DataFieldCollection getDataFields()
   {
      if (closed)
      {
         throw sneakyThrow(new Exception("The table has been closed."));
      }
      return dataFields;
   }

   /**
    * Needs sheet.range, sheet.values and sheet.texts to be set. Offsets are relative to the
    * sheet's data block: with the block at row 1, column 1 and the table at B3, rowIndex 2 gives r
    * = 3 - 1 + 2 = 4 and firstColumn = 2 - 1 = 1.
    */
   private void loadRow(int rowIndex)
   {
        String cellValue;
        String cellText;
        // Storing the index here lets nextRow continue from wherever gotoRow last jumped.
        currentRow = rowIndex;
        int r;
        int firstColumn;
        int c;
        int fieldIndex;
        boolean isEmpty;
        String fieldValueStr;
        String fieldTextStr;
        String[] sv;
        String[] st;

        //Calculate the row and column offsets in the sheet data
        r = (sheet.range == null) ? -1 : range.startRow - sheet.range.startRow + rowIndex;
        // Without sheet data, r is -1 and the column offset is 0, which sends every row into the
        // blank branch below.
        firstColumn = (sheet.range == null) ? 0 : range.startColumn -sheet.range.startColumn;

 		
        // An empty text line, or a row past the sheet data, marks the whole row as blank, and its values line is not split.
        if(r < 0 || r >= sheet.texts.length || sheet.texts[r].equals(""))
        {
            for(fieldIndex = 0; fieldIndex < dataFields.size(); fieldIndex++)
            {
                DataField field = dataFields.get(fieldIndex);
                field.value = "";
                field.text = "";
            }
            dataFields.m_IsEmpty = true;
        }
        else
        {
            isEmpty = true;
            fieldValueStr = sheet.values[r];
            // Splitting with -1 keeps trailing empty cells; a line shorter than the table width
            // leaves the remaining fields as "".
            sv = fieldValueStr.split("\t",-1);
            fieldTextStr = sheet.texts[r];
            st = fieldTextStr.split("\t",-1);
            for (fieldIndex = 0; fieldIndex < dataFields.size(); fieldIndex++)
            {
                DataField field = dataFields.get(fieldIndex);
                c = firstColumn + fieldIndex;
                cellValue = (c < sv.length) ? sv[c] : "";
                cellText = (c < st.length) ? st[c] : "";
                field.value = cellValue;
                field.text = cellText;
                // Emptiness is judged from the texts only, so a row whose values are filled but
                // whose texts are all "" still counts as empty.
                if (!cellText.equals(""))
                {
                    isEmpty = false;
                }
            }
            if (isEmpty)
                 dataFields.m_IsEmpty = true;
            else
                 dataFields.m_IsEmpty = false;
        }
        // A row beyond the key list, or a table without keys, gets an empty key value.
        if ((keyFields != null) && (rowIndex < keyFields.length))
        {
             dataFields.m_KeyValue = keyFields[rowIndex];
        }
        else
        {
             dataFields.m_KeyValue = "";
        }
    }

    public void nextRow()
    {
        int i;
        if (closed)
        {
            throw sneakyThrow(new Exception("The table has been closed."));
        }
        // Incrementing before the test means that with rowCount 3, calling from row 2 sets
        // currentRow to 3 and reaches eof.
        currentRow++;
        if (currentRow >= rowCount)
        {
            eof = true;

            //Empty the data fields
            for (i = 0; i < dataFields.size(); i++)
            {
                DataField field = dataFields.get(i);
                // At the end the fields are reset instead of loaded, and the key and empty flag
                // are cleared to match.
                field.reset();
            }
            dataFields.m_KeyValue = "";
            dataFields.m_IsEmpty = true;
            return;
        }
        loadRow(currentRow);
    }

    public void gotoRow(int rowIndex)
    {
        if (closed)
        {
            throw sneakyThrow(new Exception("The table has been closed."));
        }
        if ((rowIndex >= rowCount) || (rowIndex < 0))
        {
            throw sneakyThrow(new Exception("The data row with RowIndex = " + String.valueOf(rowIndex) + " does not exist. RowIndex is out of the valid range."));
        }
        // Clearing eof lets a cursor that has run off the end be reused from any valid row.
        eof = false;
        loadRow(rowIndex);
    }

    

    public void close()
    {
        if (closed)
        {
            throw sneakyThrow(new Exception("The table has been closed."));
        }
        // A second close call throws, as do getDataFields, nextRow and gotoRow after this point.
        closed = true;
        eof = true;
        dataFields.clear();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased, so the thrown checked exception passes through callers
        // that declare nothing.
        throw (T) thrown;
    }
}
