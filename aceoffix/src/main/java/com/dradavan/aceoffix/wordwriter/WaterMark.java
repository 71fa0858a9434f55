/*
 * Adds one WaterMark element under the WordWriter root and stores its text and image in Base64.
 * setImage turns a server-disk path into a link to a temp copy, while WordDocument.toString later
 * prefixes relative image sources with the page's directory.
 */
package com.dradavan.aceoffix.wordwriter;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Deprecated
public class WaterMark 
{
	private String text;

	private Document document;
	private Element  waterMarkElement;

	/**
	 * A null text is written as an empty attribute, since toBase64 returns "" on failure.
	 */
	public void setText(String strText)
	{
		text = strText;
		waterMarkElement.setAttribute("Text", WordWriterUtil.toBase64(text));
	}

	public void setImage(String strImage)
	{
		try
		{
			String sImage = strImage;
			// An empty string writes no Image attribute, so any earlier image stays.
			if (!sImage.equals(""))
			{
				int indexPathSep = sImage.indexOf(":\\");
				if (indexPathSep < 0)
					indexPathSep = sImage.indexOf("file://");

				if (indexPathSep >= 0)
				{
					String filePath = sImage;
					if (sImage.indexOf("file://") >= 0)
						filePath = filePath.substring(7);

					int indexPath1 = filePath.lastIndexOf("/");
					int indexPath2 = filePath.lastIndexOf("\\");
					// Takes whichever separator comes last, e.g. C:\docs/a\mark.png gives
					// mark.png.
					int pathIndex = indexPath1;
					if (indexPath1 < indexPath2)
						pathIndex = indexPath2;
					String shortName = filePath.substring(pathIndex+1);

					File fileTest = new File(filePath);
					if (!fileTest.exists())
						throw new Exception("The file \"" + filePath + "\" on the server disk does not exist.");

					String fileParams = "file=" + WordWriterUtil.copyToTempFile(filePath) + "&contenttype=application/octet-stream&filename=" + shortName;
					// The scrambled Base64 then has +, / and = swapped for -A, -S and -X, so the
					// id carries no URL-reserved characters.
					fileParams = WordWriterUtil.scramble(fileParams);
					fileParams = fileParams.replace("+", "-A");
					fileParams = fileParams.replace("/", "-S");
					fileParams = fileParams.replace("=", "-X");

					sImage = "{AceServerPage}?aceop=opendiskdoc&id=" + fileParams;
				}

				waterMarkElement.setAttribute("Image", WordWriterUtil.toBase64(sImage));
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Appends the element to the root on construction. WordDocument creates at most one WaterMark.
	 */
	WaterMark(Document doc)
	{
		document = doc;
		text = "";

		waterMarkElement = document.createElement("WaterMark");
		document.getDocumentElement().appendChild(waterMarkElement);
	}

	//Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
