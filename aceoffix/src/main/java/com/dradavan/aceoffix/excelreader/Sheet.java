/*
 * Wraps one Sheet element of the decoded workbook state and hands out Cell and Table objects that
 * read from it. The constructor counts the Cell and Table descendants. When a DataValues element
 * exists, it also decodes that element's range, Values and Texts attributes into range, values and
 * texts, which Table.loadRow reads row by row. getCells and getTables build their lists lazily
 * from every descendant. The open methods first search the objects already created, then scan the
 * sheet node's direct children for a matching Base64 SubmitName and add what they create to the
 * same lists.
 */
package com.dradavan.aceoffix.excelreader;

import com.dradavan.aceoffix.excel.CellRange;
import com.dradavan.aceoffix.excel.DataCodec;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class Sheet
{
   /**
    * Holds the sheet name in the Base64 form found in the Name attribute, because
    * Workbook.openSheet compares it against an encoded name; getName decodes it on each call.
    */
   protected String name;
   private Node sheetNode;
   /**
    * Shared by getCells, which rebuilds it, and by the open methods, which search it newest first
    * and append to it.
    */
   private ArrayList cells = new ArrayList(); //as Cell[]
   private ArrayList tables = new ArrayList(); //as Table[]
   /**
    * Fixed at construction; getCells rebuilds the list whenever it holds fewer entries than this.
    */
   private int cellCount;
   private int tableCount;

   /**
    * Read by Table; stays null when the sheet has no DataValues element, and Table then treats
    * every row as blank.
    */
   CellRange range; //as package
   /**
    * values and texts hold one entry per row of range, each a tab-separated line; both stay null
    * without DataValues.
    */
   String[] values;	//as package
   String[] texts; //as package


   Sheet(Node node, String sheetName)
   {
      name = sheetName;
      sheetNode = node;
      // getElementsByTagName counts every descendant, not just direct children, so nested Cell
      // elements are counted too.
      cellCount = ((Element)sheetNode).getElementsByTagName("Cell").getLength();
      tableCount = ((Element)sheetNode).getElementsByTagName("Table").getLength();

      range = null;
      NodeList rangeSet = ((Element)sheetNode).getElementsByTagName("DataValues");
      if(rangeSet.getLength() > 0)
      {
         Node rangeNode = rangeSet.item(0);
         range = new CellRange(((Element)rangeNode).getAttribute("RangeAddress"));
         String valuesStr = ((Element)rangeNode).getAttribute("Values");
         valuesStr = DataCodec.decodeBase64(valuesStr);
         // A limit of -1 keeps trailing empty strings, so blank rows keep their slots and row
         // indexes line up with range; for example, "a\r\n\r\n" gives three entries.
         values = valuesStr.split("\r\n",-1);
         String textsStr = ((Element)rangeNode).getAttribute("Texts");
         textsStr = DataCodec.decodeBase64(textsStr);
         texts = textsStr.split("\r\n",-1);
      }	
   }


   public String getName()
   {
      return DataCodec.decodeBase64(name);
   }

   public ArrayList getCells()
   {
      // Clearing first drops any entries the open methods added, so that after the rebuild each
      // Cell element appears once, in document order.
      if( cells.size() < cellCount )
      {
         cells.clear();		
         Element sheetElement = (Element)sheetNode;
         NodeList cellNodes = sheetElement.getElementsByTagName("Cell");
         for(int i=0; i< cellNodes.getLength(); i++)
         {
            Node cellNode = cellNodes.item(i);
            String submitName = ((Element)cellNode).getAttribute("SubmitName");
            // SubmitName is stored Base64-encoded; the decoded form is kept on the Cell so that
            // pool lookups compare plain text.
            submitName = DataCodec.decodeBase64(submitName);
            Cell cell = new Cell(this,cellNode, submitName);			
            cells.add(cell);
         }
      }
      return cells;
   }

   public ArrayList getTables()
   {
      if( tables.size() < tableCount )
      {
         tables.clear();		
         Element sheetElement = (Element)sheetNode;
         NodeList tableNodes = sheetElement.getElementsByTagName("Table");
         for(int i=0; i< tableNodes.getLength(); i++)
         {
            Node tableNode = tableNodes.item(i);
            String submitName = ((Element)tableNode).getAttribute("SubmitName");
            submitName = DataCodec.decodeBase64(submitName);
            Table table = new Table(this, tableNode, submitName);
            tables.add(table);
         }
      }
      return tables;
   }

   public Cell openCell(String cellAddress)
   {
      // A1-style references give a new address-based Cell that is not pooled; any other string is
      // treated as a case-sensitive submit name.
      if (CellRange.isCellRef(cellAddress))
      {
         if (CellRange.isValidCellRef(cellAddress))
         {
            return new Cell(this, cellAddress);
         }
         throw sneakyThrow(new Exception("The parameter CellAddress is bad format or out of range which Excel can allow. CellAddress must use A1-style notation. For example: \"A2\" ."));
      }
      else
      {			
         String submitName = cellAddress;
         for (int i = cells.size()-1; i >= 0; i--)
         {
            com.dradavan.aceoffix.excelreader.Cell oCell = (com.dradavan.aceoffix.excelreader.Cell) (this.cells.get(i));
            if (submitName.equals (oCell.submitName))
               return oCell;
         }

         //Lookup the instance by name
         Node cellNode = this.sheetNode.getFirstChild();
         // Only direct children of the sheet node are scanned, and they are compared in encoded
         // form, so the name must encode to exactly the stored attribute.
         String encodedName = DataCodec.encodeBase64(submitName);
         while (cellNode != null)
         {
            if (cellNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String nodeSubmitName = ((Element)cellNode).getAttribute("SubmitName");
                if (encodedName.equals(nodeSubmitName))
                {
                     com.dradavan.aceoffix.excelreader.Cell cell = new com.dradavan.aceoffix.excelreader.Cell(this, cellNode, submitName);
                     this.cells.add(cell);
                     return cell;
                }
            }
            cellNode = cellNode.getNextSibling();
         }
	     // A name with no matching child ends the scan here, with an undeclared checked exception.
	     if (cellNode == null)  throw sneakyThrow(new Exception("The cell SubmitName = \"" + submitName + "\" does not exist. Please make sure that you have called OpenCellBySubmitName method to mark the cell to be submitted in your code before call WebOpen() method."));
         return null;
      }
   }

   public Cell openCellByDefinedName(String definedName)
   {
      // The name is lowercased before both searches, so "Total" is looked up as "total" in the
      // pool and as the Base64 of "total" in the XML.
      String lowerName = definedName.toLowerCase();
      int i;
      Cell cell;

      //Lookup the instance from the instance pool
      for (i = cells.size() - 1; i >= 0;  i--)
      {
         cell = (Cell)cells.get(i);
         if (lowerName.equals(cell.submitName))
         {
            return cell;
         }
      }

      //Lookup the instance by name
      Node cellNode = sheetNode.getFirstChild();
      String encodedName = DataCodec.encodeBase64(lowerName);
      while (cellNode != null)
      {
         if (cellNode.getNodeType() == Node.ELEMENT_NODE)
         {
            String nodeSubmitName = ((Element)cellNode).getAttribute("SubmitName");
            if (encodedName.equals(nodeSubmitName))
            {
            // The pooled Cell keeps the lowercased name, so a later call with any casing of the
            // same name finds it in the pool.
            cell = new Cell(this, cellNode, lowerName);
            cells.add(cell);
            return cell;
            }
         }
         cellNode = cellNode.getNextSibling();
      }
      if (cellNode == null)
         throw sneakyThrow(new Exception("The cell DefinedName = \"" + lowerName + "\" does not exist. Please make sure that you have called OpenCellByDefinedName method to mark the cell to be submitted in your code before call WebOpen() method."));
      return null;
   }

   public Table openTable(String rangeOrSN)
   {
      if (CellRange.isRangeRef(rangeOrSN))
      {
         CellRange range = new CellRange(rangeOrSN);
         // Rejects zero coordinates, columns above 676, rows above 65536 and reversed corners; for
         // example, "A0:B2" fails on startRow 0, and "C3:A1" fails because endRow 1 is less than
         // startRow 3.
         if(range.startColumn == 0 || range.startRow == 0 || range.endColumn == 0 ||range.endRow == 0 ||
                 (range.startColumn > 676) || (range.endColumn > 676)||(range.startRow > 65536)||(range.endRow > 65536) 
                 ||range.endRow< range.startRow || range.endColumn< range.startColumn)
            throw sneakyThrow(new Exception("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must use A1-style notation. For example: \"A2:E3\" ."));
         // Uppercasing turns "b2:d5" into "B2:D5" before Table parses it; address tables are not
         // added to the pool.
         return new Table(this,rangeOrSN.toUpperCase());
      }
      else 
      {
         // Any string that is not a range reference is looked up as a case-sensitive submit name.
         return openTableBySubmitName(rangeOrSN);	    	 
      }        
   }

   public Table openTableBySubmitName(String submitName)
   {
      int i;
      Table table;

      //Lookup the instance from the instance pool
      for (i = tables.size() - 1; i >= 0; i--)
      {
        table = (Table)tables.get(i);
        if (submitName.equals(table.submitName))
        {
        return table;
        }
      }

      //Lookup the instance by name
      Node tableNode = sheetNode.getFirstChild();
      // As with cells, only direct children are scanned, and names are compared in Base64 form
      // against each SubmitName attribute.
      String encodedName = DataCodec.encodeBase64(submitName);
      while (tableNode != null)
      {
         if (tableNode.getNodeType() == Node.ELEMENT_NODE)
         {
            String nodeSubmitName = ((Element)tableNode).getAttribute("SubmitName");
            if (encodedName.equals(nodeSubmitName))
            {
            table = new Table(this, tableNode, submitName);
            tables.add(table);
            return table;
            }
         }
         tableNode = tableNode.getNextSibling();
      }
      if (tableNode == null)
         throw sneakyThrow(new Exception("The table SubmitName = \"" + submitName + "\" does not exist. Please make sure that you have called OpenTableBySubmitName method to mark the table to be submitted in your code before call WebOpen() method."));
      return null;
   }

   public Table openTableByDefinedName(String definedName)
   {
      // Lowercased as in openCellByDefinedName, so pool hits depend on the table having been
      // created with the lowercased name.
      String lowerName = definedName.toLowerCase();
      int i;
      Table table;

      for (i = tables.size() - 1; i >= 0; i--)
      {
         table = (Table)tables.get(i);
         if (lowerName.equals(table.submitName))
         {
         return table;
         }
      }

      //Lookup the instance by name
      Node tableNode = sheetNode.getFirstChild();
      String encodedName = DataCodec.encodeBase64(lowerName);
      while (tableNode != null)
      {
         if (tableNode.getNodeType() == Node.ELEMENT_NODE)
         {
            String nodeSubmitName = ((Element)tableNode).getAttribute("SubmitName");
            if (encodedName.equals(nodeSubmitName))
            {
            table = new Table(this, tableNode, lowerName);
            tables.add(table);
            return table;
            }
         }
         tableNode = tableNode.getNextSibling();
      }
      if (tableNode == null)
         throw sneakyThrow(new Exception("The table DefinedName = \"" + lowerName + "\" does not exist. Please make sure that you have called OpenTableByDefinedName method to mark the table to be submitted in your code before call WebOpen() method."));
      return null;
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      // At each call site T is inferred as RuntimeException, and the unchecked cast is erased, so
      // the original checked exception propagates unchanged; the return type lets callers write
      // "throw sneakyThrow(...)" so the compiler treats the statement as ending the method.
      throw (T) thrown;
   }

}
