/*
 * Edits the single WaterMark element that the constructor appends to the shared writer document.
 * setText stores Base64 text. setImage stores either the given image reference or, for a local
 * disk path, a {AceServerPage} request carrying a scrambled reference to a temp copy of the file.
 */
package com.dradavan.aceoffix.word;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WordWaterMarkWriter {
	private Document document;
	private Element element;
	private String text;

	public void setText(String text) {
		this.text = text;
		this.element.setAttribute("Text", WordUtils.encodeUtf8Base64(this.text));
	}

	public void setImage(String image) {
		try {
			String filePath = image;
			// An empty path sets nothing.
			if(!filePath.equals("")) {
				int index = filePath.indexOf(":\\");
				if(index < 0) {
					index = filePath.indexOf("file://");
				}

				if(index >= 0) {
					if((index = filePath.indexOf("file://")) >= 0) {
						filePath = filePath.substring(7);
					}

					index = filePath.lastIndexOf("/");
					int backslashIndex;
					// The file name is taken after whichever separator comes last; e.g.
					// C:\img\logo.png gives logo.png.
					if(index < (backslashIndex = filePath.lastIndexOf("\\"))) {
						index = backslashIndex;
					}

					String fileName = filePath.substring(index + 1);
					File diskFile;
					if(!(diskFile = new File(filePath)).exists()) {
						throw new Exception("The file \"" + filePath + "\" on the server disk does not exist.");
					}

					String tempFileName = WordUtils.copyToTempFile(filePath);
					String diskData;
					diskData = "file=" + tempFileName + "&contenttype=application/octet-stream&filename=" + fileName;
					String encodedData = WordUtils.encodeScrambled(diskData);
					// The Base64 characters +, / and = become -A, -S and -X, so the id fits in a
					// query string.
					image = "{AceServerPage}?aceop=opendiskdoc&id=" + encodedData.replace("+", "-A").replace("/", "-S").replace("=", "-X");
				}

				this.element.setAttribute("Image", WordUtils.encodeUtf8Base64(image));
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	WordWaterMarkWriter(Document document) {
		this.document = document;
		this.text = "";
		this.element = this.document.createElement("WaterMark");
		this.document.getDocumentElement().appendChild(this.element);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
