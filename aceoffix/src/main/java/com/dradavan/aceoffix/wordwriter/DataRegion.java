/*
 * Represents one named region as a DataRegion element appended to the document root, keeping the
 * region's value and its editing and submit flags in attributes of that element. A value may
 * reference a server disk file, which setValue copies to a temp file and rewrites into a page
 * request before storing it as Base64. Tables are kept in a list and the two uses exclude each
 * other: once a table is opened the value is locked, and a plain value blocks opening tables.
 * Font, paragraph and shading objects are created lazily on the same element.
 */
package com.dradavan.aceoffix.wordwriter;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.DataRegionInsertType;
import com.dradavan.aceoffix.word.WdAutoFitBehavior;

//WordWriter - Insert/edit DataRegions, DataTags, table datas of PO.
//DataRegion.
@Deprecated
public class DataRegion
{
	/**
	 * Holds the Base64 form of the PO_-prefixed name as passed in by WordDocument, which compares
	 * it directly when looking regions up.
	 */
	protected String name;
	/**
	 * Raw text, not Base64, unlike the Value attribute; an empty string means no value has been
	 * set.
	 */
	private String value;

	private Document document;
	private Element  dataRegionElement;

	private boolean editing;
	private boolean submitAsFile;

	/**
	 * Every Table handed out by openTable or createTable, in creation order.
	 */
	private ArrayList tables;

	private Font font;
	private ParagraphFormat paragraphFormat;
	private Shading  shading;
	
	DataRegion(Document doc, String regionName)
	{
		tables = new  ArrayList();

		name = regionName;
		value = "";

		editing = false;
		submitAsFile = false;

		document = doc;

		font = null;
		paragraphFormat = null;
		shading = null;

		dataRegionElement = document.createElement("DataRegion");
		dataRegionElement.setAttribute("Name", regionName);

		document.getDocumentElement().appendChild(dataRegionElement);
	}

	/**
	 * Decodes the stored name and drops its first three characters, the PO_ prefix, so a region
	 * opened as Title or as PO_Title reports Title.
	 */
	public String getName() 
	{
		String tempName = WordWriterUtil.fromBase64(name);
		return tempName.substring(3);
	}

	public boolean getEditing()
	{
		return editing;
	}

	public void setEditing(boolean allowEditing)
	{
		editing = allowEditing;

		String strValue;
		strValue = editing ? "true" : "false";

		dataRegionElement.setAttribute("Editing", strValue);
	}

	public boolean getSubmitAsFile()
	{
		return submitAsFile;
	}

	public void setSubmitAsFile(boolean bSubmitAsFile)
	{
		submitAsFile = bSubmitAsFile;

		String strValue;
		strValue = submitAsFile ? "true" : "false";

		dataRegionElement.setAttribute("SubmitAsFile", strValue);
	}

	public void setValue(String newValue)
	{
		try
		{
			// Checked before anything changes, so a refused call leaves the region as it was.
			if (tables.size() > 0)
				throw new Exception("You cannot set the value of a DataRegion after opening its table, as this will remove the table.");

			// The ~E$ marker is not empty, so after setValue("") openTable refuses the region.
			if (newValue.equals(""))
				value = "~E$";
			else
			{
				this.value = newValue;

				String filePathName = WordWriterUtil.extractTagContent(newValue);
				if (!filePathName.equals(""))
				{
					// Same disk-path detection, temp copy and id encoding as Cell.setValue.
					int indexPathSep = filePathName.indexOf(":\\");
					if (indexPathSep < 0)
						indexPathSep = filePathName.indexOf("file://");

					if (indexPathSep >= 0)
					{
						String filePath = filePathName;
						if (filePathName.indexOf("file://") >= 0)
							filePath = filePath.substring(7);

						int indexPath1 = filePath.lastIndexOf("/");
						int indexPath2 = filePath.lastIndexOf("\\");
						int pathIndex = indexPath1;
						if (indexPath1 < indexPath2)
							pathIndex = indexPath2;
						String shortName = filePath.substring(pathIndex+1);

						File fileTest = new File(filePath);
						if (!fileTest.exists())
							throw new Exception("The file \"" + filePath + "\" on the server disk does not exist.");

						String fileParams = "file=" + WordWriterUtil.copyToTempFile(filePath) + "&contenttype=application/octet-stream&filename=" + shortName;
						fileParams = WordWriterUtil.scramble(fileParams);
						fileParams = fileParams.replace("+", "-A");
						fileParams = fileParams.replace("/", "-S");
						fileParams = fileParams.replace("=", "-X");

						this.value = newValue.replace(filePathName, "{AceServerPage}?aceop=opendiskdoc&id=" + fileParams);
					}
				}
			}
			
			// Only the attribute is encoded; the field keeps the text so openTable can test its
			// [word] wrapping.
			dataRegionElement.setAttribute("Value", WordWriterUtil.toBase64(value));
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	public Font getFont()
	{
		if (font == null)
			font = new Font(document, dataRegionElement);

		return font;
	}

	public ParagraphFormat getParagraphFormat()
	{
		if (paragraphFormat == null)
			paragraphFormat = new ParagraphFormat(document, dataRegionElement);

		return paragraphFormat;
	}

	final void setInsertPosition(DataRegionInsertType insertType, String relativeDataRegionName)
	{
		// Called by WordDocument.createDataRegion with the relative name already prefixed and
		// Base64-encoded.
		dataRegionElement.setAttribute("InsertType", String.valueOf(insertType));
		dataRegionElement.setAttribute("RelativeDataRegionName", relativeDataRegionName);
	}

	public Shading getShading()
	{
		if (shading == null)
			shading = new Shading(document, dataRegionElement);

		return shading;
	}

	public Table openTable(int index)
	{
		try
		{
			// Tables may be opened only while no value is set or while the value is a
			// [word]...[/word] block, compared case-insensitively.
			if (!value.equals("") && 
				!(value.toLowerCase().startsWith("[word]") && value.toLowerCase().endsWith("[/word]")))
				  throw new Exception("This DataRegion has been assigned a value. Any table of this DataRegion do not exist.");

			if (tables.size() > 0)
			{
				// Searches newest first so an index opened twice returns the same Table instead of
				// adding a second element.
				for (int i = tables.size() - 1; i >= 0; i--)
				{
					Table t = (Table)(tables.get(i));
					if (t.getIndex() == index)
						return t;
				}
			}

			Table table = new Table(document, dataRegionElement, index);

			tables.add(table);

			return table;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public Table createTable(int rows, int cols, WdAutoFitBehavior autoFitBehavior)
	{
		// Index -1 is passed for a table built here; unlike openTable, each call adds a new table
		// without looking for an existing one.
		Table newTable = new Table(document, dataRegionElement, -1);

		newTable.create(rows, cols, autoFitBehavior);
		tables.add(newTable);

		return newTable;
	}

	/**
	 * Both select methods write the same attribute, so the later call wins.
	 */
	public void selectStart()
	{
		dataRegionElement.setAttribute("Select", "start");
	}

	public void selectEnd()
	{
		dataRegionElement.setAttribute("Select", "end");
	}

	//Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
