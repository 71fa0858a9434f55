/*
 * Does the same reading as the servlet-bound workbook, but takes the posted XML as a string
 * through load and returns the status markers from close instead of writing them to a response.
 * load must run before any other method: it sets customSaveResult, document and htmlFields, and
 * the other methods read these without checks. The state is still taken from the root's first
 * child text and decoded with DataCodec.decodeScrambled before the Sheet and HTMLFields elements
 * are read.
 */
package com.dradavan.aceoffix.excelreader;

import java.nio.charset.StandardCharsets;
import com.dradavan.aceoffix.excel.DataCodec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class WorkbookPHP
{
   private NodeList htmlFields;
   private Document document;
   private ArrayList sheets = new ArrayList(); //as Sheet[]
   private String customSaveResult;
   private int sheetCount;
   /**
    * The ShowSelf marker in close needs showSelfX above zero, and it starts at -1.
    */
   private int showSelfX = -1;
   private int showSelfY = -1;
 
   public WorkbookPHP()
   { 
   }


   public void load(String cString)
   {
      try
      {
      customSaveResult = "";
   	
      // getBytes() uses the platform default charset here, while the inner state is re-encoded as
      // UTF-8.
      InputStream is = new ByteArrayInputStream(cString.getBytes());
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document post = db.parse(is);    
      is.close();
   	
      // The same marker checks as the servlet version pick the error message when ExcelReader is
      // missing.
      NodeList elementSet = post.getElementsByTagName("ExcelReader");
      if(elementSet.getLength()==0)
      {
         if (post.getElementsByTagName("WordReader").getLength() > 0)
            throw new  Exception("You should create com.dradavan.aceoffix.word.WordDocumentReader object to get your data.");
         if (post.getElementsByTagName("File1").getLength() > 0)
            throw new  Exception("You should create com.dradavan.aceoffix.FileSaver object to get your file.");
         throw new  Exception("An unexpected error occurred.");
      }

      Element rootElement = post.getDocumentElement();
      Node workbookNode = rootElement.getFirstChild();

      String scrambledState = workbookNode.getNodeValue();
      String stateXml= DataCodec.decodeScrambled(scrambledState);
      try
      {
         // The decoded state is turned back into UTF-8 bytes before parsing.
         InputStream stateStream = new ByteArrayInputStream(stateXml.getBytes(StandardCharsets.UTF_8));
         DocumentBuilderFactory stateFactory = DocumentBuilderFactory.newInstance();
         stateFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         DocumentBuilder stateBuilder = stateFactory.newDocumentBuilder();
	     document = stateBuilder.parse(stateStream);    	
	     
         htmlFields = document.getDocumentElement().getElementsByTagName("HTMLFields");
         this.sheetCount = document.getDocumentElement().getElementsByTagName("Sheet").getLength();
      }
      catch (Exception err)
      {
         // Parse failures of the state become one generic message, without the cause.
         throw new  Exception("Failed to decode data from Workbook object.");
      }
      }
      catch (Throwable thrown)
      {
         // Checked exceptions leave load unchanged and undeclared.
         throw sneakyThrow(thrown);
      }
   }
    
    
   public void setCustomSaveResult(String data)
   {
      this.customSaveResult = DataCodec.encodeBase64(data);
   }

    
   public ArrayList getSheets()
   {
      // A rebuild drops sheets cached by openSheet and recreates one per Sheet element at any
      // depth.
      if( sheets.size() < sheetCount )
      {
         sheets.clear();
         Element rootElement = document.getDocumentElement();
      
         NodeList sheetNodes = rootElement.getElementsByTagName("Sheet");
         for(int i=0; i< sheetNodes.getLength(); i++)
         {
            Node sheetNode = sheetNodes.item(i);
            String sheetName = ((Element)sheetNode).getAttribute("Name");
            Sheet sheet = new Sheet(sheetNode,sheetName);
            sheets.add(sheet);
         }
      }
      return sheets;
   }
    
   public Sheet openSheet(String sheetName)
   {
      if ((sheetName == null) || (sheetName.length() <= 0))
      {
          throw sneakyThrow(new Exception("The parameter SheetName cannot be empty."));
      }
      // The Base64 form is compared against Sheet.name and against each direct child's Name
      // attribute.
      String submitName = DataCodec.encodeBase64(sheetName);
      int i;
      Sheet sheet; 
      //Lookup the instance from the instance pool
      for (i = sheets.size() - 1; i >= 0; i--)
      {
         sheet =  (Sheet)sheets.get(i);
         if (submitName.equals(sheet.name))
            return sheet;
      }
      //Lookup the instance by name
      Node sheetNode = document.getDocumentElement().getFirstChild();
      while (sheetNode != null)
      {
         if (sheetNode.getNodeType() == Node.ELEMENT_NODE)
         {
            String nodeName = ((Element) sheetNode).getAttribute("Name");
            if (submitName.equals(nodeName))
            {
               sheet = new Sheet(sheetNode, submitName);
               sheets.add(sheet);
               return sheet;
            }
         }
         sheetNode = sheetNode.getNextSibling();
      }
      if (sheetNode == null)
         throw sneakyThrow(new Exception("The sheet SheetName=\"" + sheetName + "\" does not exist."));

      return null;
   }
    
   /**
    * Returns the marker text for the caller to emit, in the order ShowSelf, SaveOK, custom result.
    */
   public String close()
   {
      String s = "";
      if (this.showSelfX > 0)
      {
         s = s + "<!--Aceoffix_ServerPage_ShowSelf_8EA6_" + String.valueOf(this.showSelfX) + 
            "_" + String.valueOf(this.showSelfY) + "-->";
      }
      s = s + "<!--Aceoffix_ServerPage_SaveOK_6E93-->";
      // customSaveResult is first set by load, so calling this before load fails on a null string.
      if (customSaveResult.length() > 0)
      {
          s = s + "<!--Aceoffix_CustomSaveResult_F03E" + this.customSaveResult + "-->";
      }
      return s;
   }

   public String getFormField(String fieldName)
   {
      boolean itemFound = false;
      String fieldValue = "";
      // Uppercased before encoding, so the lookup uses the Base64 of the uppercase name.
      fieldName = fieldName.toUpperCase();
      String encodedName = DataCodec.encodeBase64(fieldName);
      if (htmlFields == null)
      {
         return null;
      }    
      NodeList elementSet = htmlFields;
      if(elementSet.getLength() > 0)
      {
         Node fieldsNode= elementSet.item(0);
         Node formField = fieldsNode.getFirstChild();
         while(formField!=null)
         {
            if(formField.getNodeType()==Node.ELEMENT_NODE)
            {
               String ffId = ((Element)formField).getAttribute("Id");
               String ffName = ((Element)formField).getAttribute("Name");
               if ((encodedName.equals(ffId)) || (encodedName.equals(ffName)))
               {
                  itemFound = true;					
                  try
                  {
                  // An element with no child text throws here and is caught, making the method
                  // return "".
                  String p = ((Element)formField).getFirstChild().getNodeValue();
                  p = DataCodec.decodeBase64(p);
                  fieldValue = URLDecoder.decode(p, "UTF-8");
                  return fieldValue;
                  }
                  catch (Exception err)
                  {
                  break;
                  }
               }
            }
            formField = formField.getNextSibling();
         }
      }
      // "" signals a matched field that could not be decoded, and null signals no match.
      if (itemFound)
         return "";
      else
         return null;
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      // The erased cast lets any checked exception pass through undeclared.
      throw (T) thrown;
   }
    
}
