/*
 * Builds one table cell as a Cell element inside a row element of a shared XML DOM, recording its
 * row and column and writing each setting as an attribute of that element or through objects
 * attached to it. setValue stores a Base64 form of the text, first rewriting a tagged server disk
 * path into a page request that names a scrambled temp-file copy. Formatting objects are created
 * lazily on the same element, and mergeTo adds a sibling element that carries the merge target.
 */
package com.dradavan.aceoffix.wordwriter;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dradavan.aceoffix.word.WdCellVerticalAlignment;

@Deprecated
public class Cell
{
	private Document document;
	private Element  cellElement;
	private Element  parentElement;

	/**
	 * Starts empty; after setValue it holds the Base64 text written to the Value attribute, not
	 * the raw text.
	 */
	protected String m_value;

	protected int m_Row;
	protected int m_Col;

	private Font font;
	private ParagraphFormat paragraphFormat;
	private Shading   shading;
	private WdCellVerticalAlignment verticalAlignment;	
	private Border    border;

	/**
	 * Appends the new element to the row at once, so cells appear in the row in the order they are
	 * constructed.
	 */
	Cell(Document doc, Element rowElement, int row, int col)
	{
		document = doc;
		parentElement = rowElement;

		m_value = "";
		m_Row = row;
		m_Col = col;

		font = null;
		paragraphFormat = null;
		shading = null;
		verticalAlignment = WdCellVerticalAlignment.wdCellAlignVerticalTop;
		border  = null;

		cellElement = document.createElement("Cell");
		cellElement.setAttribute("Row", String.valueOf(row));
		cellElement.setAttribute("Col", String.valueOf(col));
		rowElement.appendChild(cellElement);
	}

	public void setValue(String value)
	{
		try
		{
			// A null value fails here with a NullPointerException; an empty one is stored as the
			// marker ~E$ rather than as nothing.
			if (value.equals(""))
				m_value = "~E$";
			else
			{
				this.m_value = value;

				String filePathName = WordWriterUtil.extractTagContent(value);
				if (!filePathName.equals(""))
				{
					int indexPathSep = filePathName.indexOf(":\\");
					if (indexPathSep < 0)
						indexPathSep = filePathName.indexOf("file://");

					if (indexPathSep >= 0)
					{
						String filePath = filePathName;
						if (filePathName.indexOf("file://") >= 0)
							filePath = filePath.substring(7);

						// Takes the text after the later of the last slash and the last backslash,
						// so C:\docs\a.doc gives the short name a.doc.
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
						// Maps the Base64 characters +, / and = to -A, -S and -X so the id carries
						// no characters with a special meaning in a query string.
						fileParams = fileParams.replace("+", "-A");
						fileParams = fileParams.replace("/", "-S");
						fileParams = fileParams.replace("=", "-X");

						// Every occurrence of the tag content is replaced, leaving the tag and any
						// surrounding text in place.
						this.m_value = value.replace(filePathName, "{AceServerPage}?aceop=opendiskdoc&id=" + fileParams);
					}
				}
			}

			this.m_value = WordWriterUtil.toBase64(this.m_value);

			cellElement.setAttribute("Value", this.m_value);
		}
		catch (Throwable thrown)
		{
			// Checked exceptions, such as the IOException from copying the file, leave the method
			// unchanged, without being declared or wrapped.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Created on first call against this cell's element and reused afterwards; the paragraph,
	 * shading and border getters follow the same pattern.
	 */
	public Font getFont()
	{
		if (font == null)
			font = new Font(document, cellElement);

		return font;
	}

	public ParagraphFormat getParagraphFormat()
	{
		if (paragraphFormat == null)
			paragraphFormat = new ParagraphFormat(document, cellElement);

		return paragraphFormat;
	}

	public Shading getShading()
	{
		if (shading == null)
			shading = new Shading(document, cellElement);

		return shading;
	}

	public Border getBorder()
	{
		if (border == null)
			border = new Border(document, cellElement);

		return border;
	}

	public void setVerticalAlignment(WdCellVerticalAlignment vertical)
	{
		verticalAlignment = vertical;

		String alignValue = "0";
		// Center maps to 1 and bottom to 3; any constant outside the three cases keeps the default
		// 0, and a null argument throws in the switch.
		switch (verticalAlignment)
		{
		case wdCellAlignVerticalTop:
			alignValue = "0";
			break;
		case wdCellAlignVerticalCenter:
			alignValue = "1";
			break;
		case wdCellAlignVerticalBottom:
			alignValue = "3";
			break;
		}

		cellElement.setAttribute("VerticalAlignment", alignValue);
	}

	/**
	 * Leaves this cell's own element untouched and inserts a separate Cell element with the same
	 * coordinates before it; each call adds one more such element.
	 */
	public void mergeTo(int row, int col)
	{
		Element mergeToElement = document.createElement("Cell");
		mergeToElement.setAttribute("Row", String.valueOf(m_Row));
		mergeToElement.setAttribute("Col", String.valueOf(m_Col));
		parentElement.insertBefore(mergeToElement, cellElement);

		mergeToElement.setAttribute("MergeToRow", String.valueOf(row));
		mergeToElement.setAttribute("MergeToCol", String.valueOf(col));
	}

	//Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Because of erasure the cast is not checked and T is inferred as RuntimeException at call
		// sites, so the original throwable is thrown; the return type only lets callers write
		// throw.
		throw (T) thrown;
	}
}
