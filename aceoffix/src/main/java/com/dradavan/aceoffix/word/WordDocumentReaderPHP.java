/*
 * Parses the form data posted back from the Word editor and answers queries on it. load unwraps an
 * outer XML envelope, unscrambles the text of its root's first child with
 * WordUtils.decodeScrambled and parses the result into document. getFormField reads the HTMLFields
 * element of that document, while getDataRegions and openDataRegion read DataRegion elements and
 * share the dataRegions cache. setCustomSaveResult must follow load, because load resets the
 * custom result; close then builds the marker comments returned to the client.
 */
package com.dradavan.aceoffix.word;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WordDocumentReaderPHP {
	/**
	 * Inner XML after unscrambling; null until load succeeds, so the methods that walk it need
	 * load first.
	 */
	private Document document;
	private NodeList formFields;
	/**
	 * Number of DataRegion elements anywhere in the inner document, used by getDataRegions to tell
	 * whether its cache is complete.
	 */
	private int dataRegionCount;
	/**
	 * Cache of DataRegionReader objects, filled by getDataRegions and appended to by
	 * openDataRegion.
	 */
	private ArrayList dataRegions = new ArrayList();
	private String customSaveResult;
	private int showSelfWidth = -1;
	private int showSelfHeight = -1;


	public WordDocumentReaderPHP() {
	}

	public void load(String scrambledWordXmlData) {
		try {
			customSaveResult = "";
			ByteArrayInputStream e = new ByteArrayInputStream(scrambledWordXmlData.getBytes());
			DocumentBuilderFactory document1 = DocumentBuilderFactory.newInstance();
			// Rejecting any DOCTYPE makes parsing fail on input that declares one; the inner
			// document is parsed with the same setting.
			document1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = document1.newDocumentBuilder().parse(e);
			e.close();
			// Envelope without WordReader: the other tag names only pick which error message is
			// thrown.
			if(doc.getElementsByTagName("WordReader").getLength() == 0) {
				if(doc.getElementsByTagName("ExcelReader").getLength() > 0) {
					throw new Exception("You should create com.dradavan.aceoffix.excel.WorkbookReader object to get your data.");
				} else if(doc.getElementsByTagName("File1").getLength() <= 0) {
					throw new Exception("An unexpected error occurred.");
				} else {
					throw new Exception("You should create Aceoffix.FileSaver object to get your file.");
				}
			} else {
				Node rootNode = doc.getDocumentElement();
				Node node = rootNode.getFirstChild();
				// The payload is the text value of the document element's first child.
				String encryptedData = node.getNodeValue();
				String decryptedData = WordUtils.decodeScrambled(encryptedData);
				try {
					ByteArrayInputStream e1 = new ByteArrayInputStream(decryptedData.getBytes(StandardCharsets.UTF_8));
					DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
					docFac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder docBuilder = docFac.newDocumentBuilder();
					this.document = docBuilder.parse(e1);
					// Only the first HTMLFields element is later read by getFormField.
					this.formFields = this.document.getDocumentElement().getElementsByTagName("HTMLFields");
					this.dataRegionCount = this.document.getDocumentElement().getElementsByTagName("DataRegion").getLength();
				} catch (Exception ex) {
					throw new Exception("Failed to decode data from WordDocument object.");
				}

			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void setCustomSaveResult(String variantValue) {
		// Stored Base64 encoded; close appends it inside a comment marker, and a later load clears
		// it.
		this.customSaveResult = WordUtils.encodeUtf8Base64(variantValue);
	}

	public ArrayList getDataRegions() {
		// Rebuilds only when fewer regions are cached than the document holds; e.g. a count of 3
		// with one region opened earlier clears the list and reloads all three, so the earlier
		// entry is replaced by a new reader for the same node.
		if (this.dataRegions.size() < this.dataRegionCount) {
			this.dataRegions.clear();
			NodeList regionNodes = this.document.getDocumentElement().getElementsByTagName("DataRegion");

			for (int i = 0; i < regionNodes.getLength(); ++i) {
				Node node = regionNodes.item(i);
				Element element = (Element) node;
				String drName = element.getAttribute("Name");
				DataRegionReader dataRegion = new DataRegionReader(node, drName);
				this.dataRegions.add(dataRegion);
			}
		}

		return this.dataRegions;
	}

	public DataRegionReader openDataRegion(String strDataRegionName) {
		DataRegionReader dr = null;

		try {
			if (strDataRegionName == null || strDataRegionName.length() <= 0) {
				throw new Exception("The parameter DataRegionName cannot be empty.");
			}

			// Lookup names carry the PO_ prefix; e.g. Total is searched as PO_Total.
			if (!strDataRegionName.startsWith("PO_")) {
				strDataRegionName = "PO_" + strDataRegionName;
			}

			int i;
			// Cached regions are checked newest first, comparing decoded names case-insensitively;
			// i ends at -1 when none matches.
			for (i = this.dataRegions.size() - 1; i >= 0; --i) {
				dr = (DataRegionReader) this.dataRegions.get(i);
				if (WordUtils.decodeUtf8Base64(dr.rawName).toLowerCase().equals(strDataRegionName.toLowerCase())) {
					break;
				}
			}

			if (i >= 0) {
				return dr;
			}

			// Falls back to the root's direct children only, so a DataRegion nested deeper is not
			// found here, although getDataRegions would list it.
			Node node = this.document.getDocumentElement().getFirstChild();

			for (; node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					String drName = element.getAttribute("Name");
					if (WordUtils.decodeUtf8Base64(drName).toLowerCase().equals(strDataRegionName.toLowerCase())) {
						break;
					}
				}
			}

			if (node == null) {
				throw new Exception("The DataRegion DataRegionName = \"" + strDataRegionName + "\" does not exist.");
			}

			// The new reader is keyed by the encoded prefixed name the caller asked for, so the
			// next lookup hits the cache.
			dr = new DataRegionReader(node, WordUtils.encodeUtf8Base64(strDataRegionName));
			this.dataRegions.add(dr);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		return dr;
	}

	public String close() {
		String s = "";
		// The ShowSelf marker is written only when a positive width is set, with both sizes as
		// decimal numbers.
		if (this.showSelfWidth > 0) {
			s = s + "<!--Aceoffix_ServerPage_ShowSelf_8EA6_" + String.valueOf(this.showSelfWidth) + "_" + String.valueOf(this.showSelfHeight) + "-->";
		}
		String result = s + "<!--Aceoffix_ServerPage_SaveOK_6E93-->";
		if (this.customSaveResult.length() > 0) {
			result = result + "<!--Aceoffix_CustomSaveResult_F03E" + this.customSaveResult + "-->";
		}
		return result;
	}

	public String getFormField(String fieldName) {
		boolean found = false;
		// Stored Id and Name attributes are compared with the Base64 of the upper-cased name, so a
		// field only matches if it was stored under its upper-case name.
		String encodedName = WordUtils.encodeUtf8Base64(fieldName.toUpperCase());
		if (this.formFields == null) {
			return null;
		} else {
			NodeList fieldsList;
			if ((fieldsList = this.formFields).getLength() > 0) {
				Node child = fieldsList.item(0).getFirstChild();

				while (child != null) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {

						Element fieldElement = (Element) child;
						String id = fieldElement.getAttribute("Id");
						String name = fieldElement.getAttribute("Name");
						// Either Id or Name may match; the first matching sibling wins.
						if (encodedName.equals(id) || encodedName.equals(name)) {
							try {
								found = true;
								// The value is Base64 of URL-encoded text, so decoding runs in
								// that reverse order; a field with no text child throws here.
								String value = fieldElement.getFirstChild().getNodeValue();
								return URLDecoder.decode(WordUtils.decodeUtf8Base64(value), "UTF-8");
							} catch (Exception e) {
								// A failed read leaves found true, so the method returns an empty
								// string; null is returned only when no field matched.
								break;
							}
						}
					}

					child = child.getNextSibling();
				}
			}

			if (!found) {
				return null;
			} else {
				return "";
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
