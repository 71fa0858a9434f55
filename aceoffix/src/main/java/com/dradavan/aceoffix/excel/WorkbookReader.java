package com.dradavan.aceoffix.excel;

import java.nio.charset.StandardCharsets;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 Contains the information of a Workbook. You can use it to analyze data user filled in.
 <p/>
 <br>Quick Start :
 <p/>
 <ol>
 <li>Create a WorkbookReader object by passing the request and response of the page that receives the submitted data.
 <li>Call method WorkbookReader.openSheet to get the data of a sheet.
 <li>Call method WorkbookReader.close to tell the client that the data has been saved.
 </ol>
 */

public class WorkbookReader {
	
    private NodeList htmlFields; 
    private Document document;
    private ArrayList sheets = new ArrayList(); 
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String customSaveResult;
	private int sheetCount;
	private int showSelfWidth;
	private int showSelfHeight;

	/** 
	 Constructs a new WorkbookReader object. This must be called before any other actions because it receive data from the client program.
	 <p/>
	 @param request The request that carries the data submitted by the client program.
	 @param response The response used to answer the client program.	 */
    public WorkbookReader( HttpServletRequest request, HttpServletResponse response) {
		try{
			ServletInputStream inputStream;
			javax.xml.parsers.DocumentBuilder documentBuilder;        
			javax.xml.parsers.DocumentBuilderFactory docFactory;
			Document doc;
			NodeList nodeList;
			Node node;
			String packageData;

			this.request = request;
			this.response = response;
			// -1 means close writes no ShowSelf marker, since the marker needs a positive width.
			this.showSelfWidth = -1;
			this.showSelfHeight = -1;
			
			request.setCharacterEncoding("utf-8");
			
			customSaveResult = "";
			inputStream = this.request.getInputStream();
			docFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance();        
			// Any DOCTYPE makes parsing fail, so no entity declarations are processed. setFeature
			// throws if the parser lacks this feature, and that exception is rethrown. The inner
			// parse below sets the same feature.
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);        
			documentBuilder = docFactory.newDocumentBuilder();
			doc = documentBuilder.parse(inputStream);
			inputStream.close();

			// The root must contain an ExcelReader element. Otherwise the message names the class
			// that handles the payload actually sent.
			nodeList = doc.getElementsByTagName("ExcelReader");
			if(nodeList.getLength()==0){
				nodeList = doc.getElementsByTagName("WordReader");
				if(nodeList.getLength()>0){
					throw new Exception("You should create com.dradavan.aceoffix.word.WordDocumentReader object to get your data.");
				}else{
					nodeList = doc.getElementsByTagName("File1");
					if(nodeList.getLength()>0){
						throw new Exception("You should create com.dradavan.aceoffix.FileSaver object to get your file.");						
					}else{
						throw new Exception("An unexpected error occurred.");
					}
				}
			}
			
			// The root's first child is expected to be the text node carrying the encoded payload.
			// It is decoded and then parsed as a second XML document.
			node = doc.getDocumentElement().getFirstChild();
			packageData = node.getNodeValue();
			packageData = DataCodec.decodeScrambled(packageData);
	 
			try{
				ByteArrayInputStream packageStream = new ByteArrayInputStream(packageData.getBytes(StandardCharsets.UTF_8));
				docFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance();        
				docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				documentBuilder = docFactory.newDocumentBuilder();
				
				this.document = documentBuilder.parse(packageStream);

				htmlFields = document.getDocumentElement().getElementsByTagName("HTMLFields");
				sheetCount = document.getDocumentElement().getElementsByTagName("Sheet").getLength();
			}catch(Exception e){
	             // Any failure in the inner parse is replaced by this generic message, and the
	             // cause is not kept.
	             throw new Exception("Failed to decode data from Workbook object.");
			}
	    }
		catch(Throwable t){
			throw sneakyThrow(t);
		}
	}


	/** 
	 Sets a custom saving result which is sent to the client program when close is called.
	 <p/>
	 @param msg  The custom saving result read by the client program. 
	 */
	public void setCustomSaveResult(String msg){
			// Stored Base64-encoded because close embeds it inside an HTML comment.
			this.customSaveResult = DataCodec.encodeBase64(msg);
	}


	/** 
	 Returns an ArrayList object which includes all submitted sheets.
	 @return  an ArrayList of SheetReader objects for all sheets submitted by the client. */
    public ArrayList getSheets(){
		int index;
		Node node;
		SheetReader aSheet;

		// Same lazy rebuild as SheetReader.getCells. Each sheet receives its Name attribute still
		// encoded.
		if(sheets.size()<sheetCount){
			sheets.clear();
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("Sheet");
			for(index=0;index<nodeList.getLength();index++){
				node = nodeList.item(index);
				String encodedSheetName = ((Element)node).getAttribute("Name");
				aSheet = new SheetReader(node,encodedSheetName);
				sheets.add(aSheet);
			}
		}
		return sheets; 

	}


	/** 
	 Open a sheet in your workbook by its name. If the sheet does not exist, you will get an exception.
	 <p/>
	 @param sheetName  The name of a sheet from your workbook. You will get the data user filled in from this sheet by using the object returned. 
	 @return  the sheet from your workbook. */
    public SheetReader openSheet(String sheetName) {
		try{
			SheetReader aSheet;
			String encodedSheetName;
			Node node;
			int i;
			
			// null and empty names are rejected before any lookup.
			if(sheetName!=null && sheetName.length()>0){
				// Matching uses the encoded form, both against cached SheetReader.name and against
				// the Name attribute. Only direct children of the root are scanned.
				encodedSheetName = DataCodec.encodeBase64(sheetName);
				for(i=sheets.size()-1;i>=0;i--){
					aSheet = (SheetReader)sheets.get(i);
					if(encodedSheetName.equals(aSheet.name)) return aSheet;
				}
				
				node = this.document.getDocumentElement().getFirstChild();
				
				while(node!=null){
					if(node.getNodeType() == Node.ELEMENT_NODE && encodedSheetName.equals(((Element)node).getAttribute("Name"))){
						aSheet = (new SheetReader(node,encodedSheetName));
						sheets.add(aSheet);
						return aSheet;	        		
					}
					node = node.getNextSibling();
				}
		
				if(node==null){
					throw new Exception("The sheet SheetName=\"" + sheetName + "\" does not exist.");
				}
			}
			else throw new Exception("The parameter SheetName cannot be empty."); 

			return null;
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
	}

    /** 
	 Tells the client program that the data has been saved, together with the custom saving result if one was set.
	 <p/>
	 */
    public void close() { 
		// Marker order is ShowSelf (only when the width is positive), then SaveOK, then the custom
		// result if one was set.
		String outString = "";
		if (this.showSelfWidth>0) {
			outString += "<!--Aceoffix_ServerPage_ShowSelf_8EA6_"+String.valueOf(showSelfWidth)+"_"+String.valueOf(showSelfHeight)+"-->";
		}
		outString += "<!--Aceoffix_ServerPage_SaveOK_6E93-->";
		if(customSaveResult.length()>0) outString += "<!--Aceoffix_CustomSaveResult_F03E"+customSaveResult+"-->";

		try
		{
		
			PrintWriter writer=this.response.getWriter();
			writer.print(outString);
		}
		catch(Exception e)
		{
			// getWriter throws if the output stream was already obtained. The markers are ASCII,
			// so writing raw bytes sends the same text.
			try
			{
				ServletOutputStream outputStream=this.response.getOutputStream();
				outputStream.write(outString.getBytes()); 
			}
			catch(Throwable t)
			{
				throw sneakyThrow(t);
			}
		}
		 
    }

	/** 
	 Returns currently selected value of a HTML field of a HTML SELECT object or Text INPUT object.
	 <p/>
	 @param fieldName  The name or ID of HTML field. 
	 @return  the value of the HTML field; null if the field does not exist. */
	public String getFormField(String fieldName) {
		boolean recordFound;
		Node child;
		String value;
		// The field name is uppercased before encoding. A null fieldName throws here, before the
		// htmlFields check.
		String encodedFieldName = DataCodec.encodeBase64(fieldName.toUpperCase());

		recordFound = false;

		if(this.htmlFields==null) return null;

		// Only the first HTMLFields element is searched, and a field matches on either Id or Name.
		if(htmlFields.getLength()>0){
			child = htmlFields.item(0).getFirstChild();
			while(child!=null){
				if(child.getNodeType() == Node.ELEMENT_NODE){
					if(encodedFieldName.equals(((Element)child).getAttribute("Id")) || encodedFieldName.equals(((Element)child).getAttribute("Name")) ){
						try{
							recordFound=true;
							value = ((Element)child).getFirstChild().getNodeValue();
							value = DataCodec.decodeBase64(value);
							// The value is URL-encoded inside the Base64, so it is decoded twice
							// in this order.
							value = java.net.URLDecoder.decode(value,"UTF-8");
							return value;
						}
						catch(Exception ignore){
							break;
						}
					}
				}
				child = child.getNextSibling();
			}
		}

		// null means no field matched. "" means a field matched but its value could not be read or
		// decoded.
		if(!recordFound) return null;
		else return "";	
		
    } 

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
