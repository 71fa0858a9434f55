/*
 * Reads a posted form from a servlet request whose XML body must contain an ExcelReader element.
 * The text of the root's first child is decoded with DataCodec.decodeScrambled and parsed into a
 * second DOM that holds Sheet and HTMLFields elements. getSheets and openSheet turn Sheet elements
 * into Sheet objects, and getFormField reads HTML form values. close writes status markers back
 * through the response. Every method relies on the constructor having parsed the body, since
 * document and htmlFields are set only there.
 */
package com.dradavan.aceoffix.excelreader;

import java.nio.charset.StandardCharsets;
import com.dradavan.aceoffix.excel.DataCodec;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class Workbook
{

   /**
    * Only the first HTMLFields element's direct children are searched by getFormField.
    */
   private NodeList htmlFields;
   private Document document;
   private ArrayList sheets = new ArrayList(); //as Sheet[]
   private HttpServletRequest request;
   private HttpServletResponse response;
   /**
    * Kept Base64-encoded; close appends it only when it is non-empty.
    */
   private String customSaveResult;
   private int sheetCount;
   private int showSelfX;
   private int showSelfY;
 

   public Workbook(HttpServletRequest cRequest,HttpServletResponse cResponse) 
   {
      try
      {
      request = cRequest;
      response = cResponse;
      showSelfX =  -1;
      showSelfY =  -1;
      request.setCharacterEncoding("utf-8");
      customSaveResult = "";
   	
      ServletInputStream is = request.getInputStream();
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // This feature makes the parser fail on any document that carries a DOCTYPE declaration.
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document post = db.parse(is);    
      is.close();
   	
      NodeList elementSet = post.getElementsByTagName("ExcelReader");
      // When ExcelReader is absent, the message is chosen by which other marker element the body
      // does contain.
      if(elementSet.getLength()==0)
      {
         if (post.getElementsByTagName("WordReader").getLength() > 0)
            throw new  Exception("You should create com.dradavan.aceoffix.word.WordDocumentReader object to get your data.");
         if (post.getElementsByTagName("File1").getLength() > 0)
            throw new  Exception("You should create com.dradavan.aceoffix.FileSaver object to get your file.");
         throw new  Exception("An unexpected error occurred.");
      }

      Element rootElement = post.getDocumentElement();
      // The state is expected as the root's first child node; getNodeValue returns null when that
      // child is an element rather than text.
      Node workbookNode = rootElement.getFirstChild();

      String scrambledState = workbookNode.getNodeValue();
      String stateXml= DataCodec.decodeScrambled(scrambledState);
      try
      {
         // The decoded text is re-encoded as UTF-8, as its declaration says, before parsing.
         ByteArrayInputStream stateStream = new ByteArrayInputStream(stateXml.getBytes(StandardCharsets.UTF_8));
         // The state document is parsed with the same DOCTYPE restriction as the outer body.
         DocumentBuilderFactory stateFactory = DocumentBuilderFactory.newInstance();
         stateFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         DocumentBuilder stateBuilder = stateFactory.newDocumentBuilder();
	     document = stateBuilder.parse(stateStream);    	
	     
         htmlFields = document.getDocumentElement().getElementsByTagName("HTMLFields");
         sheetCount = document.getDocumentElement().getElementsByTagName("Sheet").getLength();
      }
      catch (Exception err)
      {
         // Any failure while parsing the state is replaced by a generic message, and the original
         // exception is not attached.
         throw new  Exception("Failed to decode data from Workbook object.");
      }
      }
      catch (Throwable thrown)
      {
         // Every throwable, checked or not, leaves the constructor unchanged through sneakyThrow,
         // so the constructor declares no exceptions.
         throw sneakyThrow(thrown);
      }
   }
    
    
   public void setCustomSaveResult(String data)
   {
      customSaveResult = DataCodec.encodeBase64(data);
   }

    
   public ArrayList getSheets()
   {
      // Rebuilding clears any sheets openSheet cached, so each Sheet element appears once, in
      // document order.
      if( sheets.size() < sheetCount )
      {
         sheets.clear();
         Element rootElement = document.getDocumentElement();
      
         NodeList sheetNodes = rootElement.getElementsByTagName("Sheet");
         for(int i=0; i< sheetNodes.getLength(); i++)
         {
            Node sheetNode = sheetNodes.item(i);
            // The raw attribute stays Base64, matching the encoded form openSheet stores in
            // Sheet.name.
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
      // Names are compared in Base64 form in both the pool and the XML, so matching is exact and
      // case-sensitive.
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
      // Only direct children of the state root are scanned, whereas getSheets collects Sheet
      // elements at any depth.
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
    
   public void close()
   {
      String s = "";
      // The ShowSelf marker is written only when the X value is positive.
      if (showSelfX > 0)
      {
         s = s + "<!--Aceoffix_ServerPage_ShowSelf_8EA6_" + String.valueOf(showSelfX) + 
            "_" + String.valueOf(showSelfY) + "-->";
      }
      // The SaveOK marker is always written, after ShowSelf and before any custom result.
      s = s + "<!--Aceoffix_ServerPage_SaveOK_6E93-->";
      if (customSaveResult.length() > 0)
      {
          s = s + "<!--Aceoffix_CustomSaveResult_F03E" + customSaveResult + "-->";
      }

      try
      {
         // getWriter throws IllegalStateException if the output stream was already obtained, and
         // the fallback then writes through that stream instead.
         PrintWriter out = response.getWriter();
         out.print(s);
      }
      catch (Exception err)
      {
         try
         {
            ServletOutputStream os = response.getOutputStream();
            // getBytes() here uses the platform default charset.
            byte[] data = s.getBytes();
            os.write(data);
         }
         catch (IOException ioErr)
         {
            throw sneakyThrow(ioErr);
         }
      }
   }

   public String getFormField(String fieldName)
   {
      boolean itemFound = false;
      String fieldValue = "";
      // Uppercasing before encoding means "email" is searched as the Base64 of "EMAIL", so only
      // fields stored under uppercase names can match.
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
               // A field matches on either its Id or its Name attribute.
               if ((encodedName.equals(ffId)) || (encodedName.equals(ffName)))
               {
                  itemFound = true;					
                  try
                  {
                  // An empty element has no first child, so a NullPointerException lands in the
                  // catch below and the method returns "".
                  String p = ((Element)formField).getFirstChild().getNodeValue();
                  p = DataCodec.decodeBase64(p);
                  // The stored text is Base64 over URL-encoded UTF-8, so after decoding, "%20" and
                  // "+" both become spaces.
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
      // "" means the field exists but could not be read; null means no field matched.
      if (itemFound)
         return "";
      else
         return null;
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }
}
