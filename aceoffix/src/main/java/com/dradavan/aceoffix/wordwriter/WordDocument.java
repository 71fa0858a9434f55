/*
 * Collects instructions for a Word document in an in-memory XML tree whose root holds window and
 * editing flags, DataRegion and DataTag elements, a watermark and a template. Regions and tags are
 * found or created by name, with names Base64-encoded and kept in lists so a second open returns
 * the same object. toString is the final step: it rewrites relative file references in region
 * values, cell values and watermark images against the page URL, serializes the tree as UTF-8,
 * scrambles it and wraps it in a hidden HTML input. Because that step edits the tree in place, it
 * belongs after all other calls.
 */
package com.dradavan.aceoffix.wordwriter;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.dradavan.aceoffix.excel.XmlSerializer;
import com.dradavan.aceoffix.word.DataRegionInsertType;

//WordWriter - Insert/edit DataRegions, DataTags, table datas of PO.
@Deprecated
public class WordDocument
{
	/**
	 * Single DOM shared by every DataRegion, Cell and other writer object this instance creates.
	 */
	private Document document;

	/**
	 * DataRegion objects created through openDataRegion or createDataRegion; page breaks are added
	 * only as elements and never enter this list.
	 */
	private ArrayList dataRegions;
	private ArrayList dataTags;

	private boolean disableWindowDoubleClick;
	private boolean disableWindowRightClick;
	private boolean disableWindowSelection;
	private boolean enableAllDataRegionsEditing;
	private boolean saveEditedDROnly;

	private WaterMark waterMark;
	private Template template;
	
	public WordDocument()
	{
		dataRegions = new ArrayList();
		dataTags    = new ArrayList();

		disableWindowDoubleClick = false;
		disableWindowRightClick = false;
		disableWindowSelection = false;
		enableAllDataRegionsEditing = false;

		waterMark = null;
		template = null;

		saveEditedDROnly = false;

		try
		{
			try
			{
				// The root starts with no attributes or children; every later setter or factory
				// adds to it.
				String docString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordWriter></WordWriter>";
				InputStream inputStream = new ByteArrayInputStream(docString.getBytes());

				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

				DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
				document = documentBuilder.parse(inputStream);
			}
			catch (Exception e)
			{
				// Any parser failure is reported with this single message, discarding the original
				// cause.
				throw new Exception("Failed to create WordDocument Object.");
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}


	/**
	 * Each window and editing setter keeps a field copy and writes true or false as a root
	 * attribute, replacing any earlier value.
	 */
	public void setDisableWindowDoubleClick(boolean value)
	{
		disableWindowDoubleClick = value;

		String strValue;
		strValue = disableWindowDoubleClick ? "true" : "false";

		Element docElem = document.getDocumentElement();
		docElem.setAttribute("DisableWindowDoubleClick", strValue);
	}

	public void setDisableWindowRightClick(boolean value)
	{
		disableWindowRightClick = value;

		String strValue;
		strValue = disableWindowRightClick ? "true" : "false";

		Element docElem = document.getDocumentElement();
		docElem.setAttribute("DisableWindowRightClick", strValue);
	}

	public void setDisableWindowSelection(boolean value)
	{
		disableWindowSelection = value;

		String strValue;
		strValue = disableWindowSelection ? "true" : "false";

		Element docElem = document.getDocumentElement();
		docElem.setAttribute("DisableWindowSelection", strValue);
	}

	public void setEnableAllDataRegionsEditing(boolean value)
	{
		enableAllDataRegionsEditing = value;

		String strValue;
		strValue = enableAllDataRegionsEditing ? "true" : "false";

		Element docElem = document.getDocumentElement();
		docElem.setAttribute("EnableAllDataRegionsEditing", strValue);
	}

	/**
	 * Created on first call and reused, so all watermark settings go to one object built on the
	 * shared document.
	 */
	public WaterMark getWaterMark()
	{
		if (waterMark == null)
			waterMark = new WaterMark(document);

		return waterMark;
	}

	public Template getTemplate()
	{
		if (template == null)
			template = new Template(document);

		return template;
	}

	public void setSaveEditedDROnly(boolean value)
	{
		saveEditedDROnly = value;

		String strValue;
		strValue = saveEditedDROnly ? "true" : "false";

		Element docElem = document.getDocumentElement();
		docElem.setAttribute("SaveEditedDROnly", strValue);
	}

	public String toString(String regSN, String pageUrl)
	{		
		// Any regSN other than this exact string makes the method return only the class name, with
		// no XML and no rewriting.
		if (!regSN.equals("3D44AFF7A708"))
			return getClass().getName();

		//add the element's directory path to relative DataRegion/cell/watermark image sources

//Modify the dataRegion's value
		NodeList regions = document.getElementsByTagName("DataRegion");
		for (int i = 0; i < regions.getLength(); i++)
		{
			Node  node = regions.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			Element regionElement = (Element)node;

			String strValue = regionElement.getAttribute("Value");
			if (strValue == null || strValue.length() <= 0)
				continue;

			strValue = WordWriterUtil.fromBase64(strValue);
			String srcFile = WordWriterUtil.extractTagContent(strValue);
			if (srcFile.equals(""))
				continue;
			String lowerCaseSrc = srcFile.toLowerCase();
			if (!(lowerCaseSrc.startsWith("{aceserverpage}") || lowerCaseSrc.startsWith("http://") ||
				lowerCaseSrc.startsWith("https://") || lowerCaseSrc.startsWith("/")))
			{
				// Prefixes the page URL up to and including its last slash: with
				// /app/edit/page.jsp, img/a.png becomes /app/edit/img/a.png; a page URL without a
				// slash adds nothing.
				srcFile = pageUrl.substring(0, pageUrl.lastIndexOf('/') + 1) + srcFile;
			}

			// Replaces every occurrence of the original tag content, keeping the tags and any text
			// outside them.
			strValue = strValue.replace(WordWriterUtil.extractTagContent(strValue), srcFile);
			regionElement.setAttribute("Value", WordWriterUtil.toBase64(strValue));
		}

//Modify the table cell's value
		regions = this.document.getElementsByTagName("Cell");
		for (int i = 0; i < regions.getLength(); i++)
		{
			Node  node = regions.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			Element cellElement = (Element)node;

			String strValue = cellElement.getAttribute("Value");
			if (strValue == null || strValue.length() <= 0)
				continue;

			strValue = WordWriterUtil.fromBase64(strValue);
			String srcFile = WordWriterUtil.extractTagContent(strValue);
			if (srcFile.equals(""))
				continue;
			String lowerCaseSrc = srcFile.toLowerCase();
			if (!(lowerCaseSrc.startsWith("{aceserverpage}") || lowerCaseSrc.startsWith("http://") ||
				lowerCaseSrc.startsWith("https://") || lowerCaseSrc.startsWith("/")))
			{
				srcFile = pageUrl.substring(0, pageUrl.lastIndexOf('/') + 1) + srcFile;
			}

			strValue = strValue.replace(WordWriterUtil.extractTagContent(strValue), srcFile);
			cellElement.setAttribute("Value", WordWriterUtil.toBase64(strValue));
		}

//Modify the WaterMark Image
		regions = this.document.getElementsByTagName("WaterMark");
		for (int i = 0; i < regions.getLength(); i++)
		{
			Node  node = regions.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			Element waterMarkElement = (Element)node;

			// Watermark images are stored as a bare Base64 path without tags, so the whole decoded
			// string is tested and prefixed.
			String strValue = waterMarkElement.getAttribute("Image");
			if (strValue == null || strValue.length() <= 0)
				continue;

			strValue = WordWriterUtil.fromBase64(strValue);
			if (!(strValue.toLowerCase().startsWith("{aceserverpage}") || strValue.toLowerCase().startsWith("http://") ||
				strValue.toLowerCase().startsWith("https://") || strValue.toLowerCase().startsWith("/")))
			{
				strValue = pageUrl.substring(0, pageUrl.lastIndexOf('/') + 1) + strValue;
			}

			waterMarkElement.setAttribute("Image", WordWriterUtil.toBase64(strValue));
		}
		
		// Serialization comes after every rewrite, and since the attributes were changed in place,
		// a second call starts from already rewritten values.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		XmlSerializer serializer = new XmlSerializer(outputStream);
		serializer.writeNode(this.document, null, 0);
		String docStr;
		docStr = outputStream.toString(StandardCharsets.UTF_8);
		// The scrambled output is Base64, whose characters need no escaping inside the
		// double-quoted value attribute.
		docStr = WordWriterUtil.scramble(docStr);
		
		docStr = "<input type=\"hidden\" name=\"__VIEWSTATEPODOC\" id=\"__VIEWSTATEPODOC\" value=\"" 
				+ docStr + 
				"\" />";

		return docStr;
	}

	public DataRegion openDataRegion(String regionName)
	{
		try
		{
			// Reserved words are matched case-insensitively anywhere in the name, so a name such
			// as My[home]Part is refused.
			if (regionName == null || regionName.length() <= 0)
				throw new Exception("The parameter DataRegionName cannot be empty.");

			if (regionName.toUpperCase().indexOf("[HOME]") >= 0)
				throw new Exception("[HOME] is a reserved key word of Aceoffix. Aceoffix does not support DataRegion named [HOME] now.");

			if (regionName.toUpperCase().indexOf("[END]") >= 0)
				throw new Exception("[END] is a reserved key word of Aceoffix. Aceoffix does not support DataRegion named [END] now.");

			// Adds the PO_ prefix unless present and encodes the result the way DataRegion.name is
			// stored, so Title and PO_Title open the same region.
			if (!regionName.startsWith("PO_"))
				regionName = "PO_" + regionName;

			regionName = WordWriterUtil.toBase64(regionName);
			//If the DataRegion exists then return it
			for (int i = dataRegions.size() - 1; i >= 0; i--)
			{
				DataRegion dr = (DataRegion)(dataRegions.get(i));
				if (regionName.equals(dr.name))
					return dr;
			}

			DataRegion newDR = new DataRegion(document, regionName);
			dataRegions.add(newDR);

			return newDR;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public DataRegion createDataRegion(String newDataRegionName, DataRegionInsertType insertType, String relativeDataRegionName)
	{
		try
		{
			if (newDataRegionName == null || newDataRegionName.length() <= 0)
				throw new Exception("The parameter NewDataRegionName cannot be empty.");

			// Unlike the new name, the relative name is only prefixed and encoded; it is neither
			// looked up among the regions nor checked for reserved words.
			if (relativeDataRegionName == null || relativeDataRegionName.length() <= 0)
				throw new Exception("The parameter RelativeDataRegionName cannot be empty.");

			if (newDataRegionName.toUpperCase().indexOf("[HOME]") >= 0) {
				throw new Exception("[HOME] is a reserved key word of Aceoffix. You cannot create a DataRegion named \"" + 
						newDataRegionName + "\"");
			}

			if (newDataRegionName.toUpperCase().indexOf("[END]") >= 0) {
				throw new Exception("[END] is a reserved key word of Aceoffix. You cannot create a DataRegion named \"" + 
						newDataRegionName + "\"");
			}

			if (!newDataRegionName.startsWith("PO_"))
				newDataRegionName = "PO_" + newDataRegionName;
			if (!relativeDataRegionName.startsWith("PO_"))
				relativeDataRegionName = "PO_" + relativeDataRegionName;

			newDataRegionName = WordWriterUtil.toBase64(newDataRegionName);		
			//If the DataRegion exists then fail
			for (int i = dataRegions.size() - 1; i >= 0; i--)
			{
				DataRegion dr = (DataRegion)(dataRegions.get(i));
				if (newDataRegionName.equals(dr.name))
					throw new Exception("The DataRegion name=\"" + WordWriterUtil.fromBase64(newDataRegionName) + "\" exists. Please define a new name.");
			}

			relativeDataRegionName = WordWriterUtil.toBase64(relativeDataRegionName);
			DataRegion newDR = new DataRegion(document, newDataRegionName);
			newDR.setInsertPosition(insertType, relativeDataRegionName);
			dataRegions.add(newDR);

			return newDR;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public DataTag openDataTag(String dataTagName)
	{
		try
		{
			if (dataTagName == null || dataTagName.length() <= 0)
				throw new Exception("The parameter DataTagName cannot be empty.");

			// Tag names get no PO_ prefix and no reserved-word check, only Base64 encoding before
			// the lookup.
			dataTagName = WordWriterUtil.toBase64(dataTagName);
			//If the DataTag exists then return it
			for (int i = dataTags.size() - 1; i >= 0; i--)
			{
				DataTag dt = (DataTag)(dataTags.get(i));
				if (dataTagName.equals(dt.name))
					return dt;
			}

			DataTag newDT = new DataTag(document, dataTagName);
			dataTags.add(newDT);

			return newDT;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Appends a bare DataRegion element named $PageBreak at the current end of the root, so its
	 * place among regions follows call order; it carries no Value, so toString skips it.
	 */
	public void insertPageBreak()
	{
		Element pageBreakElem;
		
		pageBreakElem = document.createElement("DataRegion");
		pageBreakElem.setAttribute("Name", WordWriterUtil.toBase64("$PageBreak"));

		document.getDocumentElement().appendChild(pageBreakElem);
	}

	//Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Same unchecked rethrow used by every method here that reports errors.
		throw (T) thrown;
	}
}
