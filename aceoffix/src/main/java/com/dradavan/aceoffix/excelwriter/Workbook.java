package com.dradavan.aceoffix.excelwriter;

import java.nio.charset.StandardCharsets;
import com.dradavan.aceoffix.excel.SheetInsertType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper class for an Excel workbook
 */
@Deprecated
public class Workbook {

	/**
	 * The root ExcelWriter element carries the workbook flags as attributes, and every Sheet is
	 * handed this same document.
	 */
	private Document document;
	/**
	 * Sheets opened or created so far, matched by their Base64-encoded name, so asking for a name
	 * again returns the existing Sheet.
	 */
	private ArrayList sheets = new ArrayList();
	private boolean disableSheetDoubleClick = false;
	private boolean disableSheetRightClick = false;
	private boolean disableSheetSelection = false;

	public Workbook() throws Exception {
		try {
			ByteArrayInputStream tmpInputStream = new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ExcelWriter></ExcelWriter>".getBytes());
			DocumentBuilderFactory tmpDocFactory = DocumentBuilderFactory.newInstance();
			// Any input with a DOCTYPE declaration is rejected; the literal parsed below carries
			// none.
			tmpDocFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder tmpDocBuilder = tmpDocFactory.newDocumentBuilder();
			document = tmpDocBuilder.parse(tmpInputStream);
		} catch (Exception e) {
			// The underlying cause is dropped, so callers only see this message.
			throw new Exception("Failed to create Workbook Object.");
		}
	}

	/**
	 * Enable/Disable of the sheet's mouse double-click event, default is false.
	 * @param disableSheetDoubleClick If set to true, the sheet's mouse double-click event is disabled, otherwise it is enabled.
	 */
	public void setDisableSheetDoubleClick(boolean disableSheetDoubleClick) {
		this.disableSheetDoubleClick = disableSheetDoubleClick;
		// The attribute is always written, so passing false stores "false" rather than removing
		// it.
		this.document.getDocumentElement().setAttribute("DisableSheetDoubleClick", this.disableSheetDoubleClick ? "true" : "false");
	}

	/**
	 * Enable/Disable of the sheet's mouse right-click event, default is false.
	 * @param disableSheetRightClick If set to true, the sheet's mouse right-click event is disabled, otherwise it is enabled.
	 */
	public void setDisableSheetRightClick(boolean disableSheetRightClick) {
		this.disableSheetRightClick = disableSheetRightClick;
		this.document.getDocumentElement().setAttribute("DisableSheetRightClick", this.disableSheetRightClick ? "true" : "false");
	}

	/**
	 * Enable/Disable of the sheet's selection event, default is false.
	 * @param disableSheetSelection If set to false, the sheet's selection event is enabled, otherwise it is disabled.
	 */
	public void setDisableSheetSelection(boolean disableSheetSelection) {
		this.disableSheetSelection = disableSheetSelection;
		this.document.getDocumentElement().setAttribute("DisableSheetSelection", this.disableSheetSelection ? "true" : "false");
	}
	
	/**
	 * Save to view state control string.
	 * @param password The password for security
	 * @param requestUrl Current request URL.
	 */
	public String toString(String password, String requestUrl) {
		// Any other password returns only the class name and leaves the document untouched.
		if (password.equals("3D44AFF7A708")) {
			
			// Fix tag values for Image, Word, and Excel tags 
			NodeList nodes = document.getElementsByTagName("Cell");
			for (int index = 0; index < nodes.getLength(); index++) {
				
				// Get the next cell
				Node node = nodes.item(index);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					
					// Get the decoded cell value
					Element element = (Element)node;
					String value = element.getAttribute("Value");
					// getAttribute gives an empty string for a missing attribute, so cells without
					// a Value are skipped.
					if (value != null && value.length() > 0) {
						
						// Get the decoded embedded tag data value
						String decodedValue = WorkbookUtils.decodeBase64(value);
						String tagData = WorkbookUtils.extractTagContent(decodedValue);
						// Only values wrapped in an [image], [word] or [excel] tag yield content;
						// plain text, and Base64 that fails to decode, come back empty and stay as
						// they are.
						if (!tagData.equals("")) {
							
							// Check to see if the tag data value is a local or
							// remote file							
							String tempValue = tagData.toLowerCase();
							String targetUrl;
							// The prefix test is case-insensitive. Root-relative, absolute and
							// {aceserverpage} paths pass through unchanged; anything else is
							// treated as relative to the page.
							if (!tempValue.startsWith("{aceserverpage}") && !tempValue.startsWith("http://") && !tempValue.startsWith("https://") && !tempValue.startsWith("/")) {
								
								// Convert local file name to full URL
								targetUrl = requestUrl.substring(0, requestUrl.lastIndexOf('/') + 1) + tagData;
								
							} else {
								targetUrl = tagData;
							}
							// replace swaps every occurrence of the tag text in the decoded value,
							// not only the one inside the tag.
							decodedValue = decodedValue.replace(tagData, targetUrl);
							element.setAttribute("Value", WorkbookUtils.encodeBase64(decodedValue));
							
						}
						
					}
					
				}
				
			}
			
			// Convert the XML document to a string
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XmlWriter xmlWriter = new XmlWriter(bos);
            xmlWriter.writeNode(document, null, 0);
            
            // Return the view state control string
            String viewState = bos.toString(StandardCharsets.UTF_8);
            // The value is Base64, so it holds no quote or angle bracket and can sit inside the
            // attribute as is.
            return "<input type=\"hidden\" name=\"__VIEWSTATEPOXLS\" id=\"__VIEWSTATEPOXLS\" value=\"" + WorkbookUtils.encodeViewState(viewState) + "\" />";
            
		} else {
			
			return this.getClass().getName();
			
		}
	}

	/**
	 * Open an exist Worksheet with sheetName.
	 * @param sheetName The given worksheet name.
	 * @return A worksheet object corresponding to the given sheet name.
	 */
	public Sheet openSheet(String sheetName) throws Exception {
		try {
			if (sheetName != null && sheetName.length() > 0) {
				sheetName = WorkbookUtils.encodeBase64(sheetName);
				// Names are compared in their stored Base64 form, so matching is exact and
				// case-sensitive.
				for (int index = sheets.size() - 1; index >= 0; index--) {
					Sheet sheet = (Sheet)sheets.get(index);
					if (sheetName.equals(sheet.name)) {
						return sheet;
					}
				}
				// An unknown name creates a new Sheet instead of failing; no insert position is
				// set for it.
				Sheet sheet = new Sheet(document, sheetName);
				sheets.add(sheet);
				return sheet;
			} else {
				throw new Exception("The parameter SheetName cannot be empty.");
			}
		} catch (Throwable t) {
			throw t;
		}
	}	

	/**
	 * Create a new Worksheet with newSheetName.
	 * @param newSheetName The name of the new worksheet.
	 * @param insertType SheetInsertType.
	 * @param relativeSheetName The name of the worksheet, and it is the basis for the position relative.
	 * @return A worksheet object corresponding to the given sheet name.
	 */
	public Sheet createSheet(String newSheetName, SheetInsertType insertType, String relativeSheetName) throws Exception {
		try {
			if (newSheetName != null && newSheetName.length() > 0) {
				if (relativeSheetName != null && relativeSheetName.length() > 0) {
					// Raw names are compared here, before encoding; relativeSheetName is later
					// passed to setInsertPosition unencoded.
					if (!newSheetName.equals(relativeSheetName)) {
						newSheetName = WorkbookUtils.encodeBase64(newSheetName);
						for (int index = sheets.size() - 1; index >= 0; index--) {
							Sheet sheet = (Sheet)sheets.get(index);
							// An existing sheet is returned as is; insertType and
							// relativeSheetName do not change its position.
							if (newSheetName.equals(sheet.name)) {
								return sheet;
							}
						}
						Sheet sheet = new Sheet(document, newSheetName);
						sheet.setInsertPosition(insertType, relativeSheetName);
						sheets.add(sheet);
						return sheet;
					} else {
						throw new Exception("The new sheet name cannot be the same as RelativeSheetName.");
					}
				} else {
					throw new Exception("The parameter RelativeSheetName cannot be empty.");
				}
			} else {
				throw new Exception("The parameter NewSheetName cannot be empty.");
			}
		} catch (Throwable t) {
			throw t;
		}
	}

}
