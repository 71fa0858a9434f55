/*
 * Builds the XML that tells the Word editor how to fill a document and serializes it into a hidden
 * form input. All writers share one DOM whose root is WordWriter. The window setters put flags on
 * the root, and getWaterMark and getTemplate each attach one child object on first use.
 * openDataRegion, createDataRegion and openDataTag hand out DataRegionWriter and DataTagWriter
 * objects cached by Base64 name. toString is called last: it rewrites relative image and file
 * paths against the server page URL, scrambles the serialized XML with WordUtils.encodeScrambled
 * and wraps it in an input element.
 */
package com.dradavan.aceoffix.word;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.dradavan.aceoffix.excel.XmlSerializer;

public  class WordDocumentWriter {
	/**
	 * Shared DOM rooted at WordWriter; each child writer created here receives this same instance
	 * and edits it in place.
	 */
	private Document document;
	private WordWaterMarkWriter waterMark;
	private WordTemplate template;
	/**
	 * Data regions handed out so far, searched newest first; only regions obtained through this
	 * writer count in duplicate checks.
	 */
	private ArrayList dataRegions = new ArrayList();
	/**
	 * Data tags handed out so far, keyed by the Base64 of their name.
	 */
	private ArrayList dataTags = new ArrayList();
	private boolean disableWindowDoubleClick = false;
	private boolean disableWindowRightClick = false;
	private boolean disableWindowSelection = false;
	private boolean enableAllDataRegionsEditing = false;
	private boolean saveEditedDROnly = false;

	/**
	 * Each flag setter keeps its field and writes the same value as a true or false attribute on
	 * the root, so the last call wins.
	 */
	public void setDisableWindowDoubleClick(boolean disableWindowDoubleClick) {
		this.disableWindowDoubleClick = disableWindowDoubleClick;
		this.document.getDocumentElement().setAttribute("DisableWindowDoubleClick", this.disableWindowDoubleClick?"true":"false");
	}

	public void setDisableWindowRightClick(boolean disableWindowRightClick) {
		this.disableWindowRightClick = disableWindowRightClick;
		this.document.getDocumentElement().setAttribute("DisableWindowRightClick", this.disableWindowRightClick?"true":"false");
	}

	public void setDisableWindowSelection(boolean disableWindowSelection) {
		this.disableWindowSelection = disableWindowSelection;
		this.document.getDocumentElement().setAttribute("DisableWindowSelection", this.disableWindowSelection?"true":"false");
	}

	public void setEnableAllDataRegionsEditing(boolean enableAllDataRegionsEditing) {
		this.enableAllDataRegionsEditing = enableAllDataRegionsEditing;
		this.document.getDocumentElement().setAttribute("EnableAllDataRegionsEditing", this.enableAllDataRegionsEditing?"true":"false");
	}
	/**
	 * Starts from a minimal document with an empty WordWriter root; waterMark and template stay
	 * null until first requested.
	 */
	public WordDocumentWriter() {
		try {
			this.waterMark = null;
			this.template = null;
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordWriter></WordWriter>";

			try {
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xml.getBytes());
				DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
				docFac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docFac.newDocumentBuilder();
				this.document = docBuilder.parse(xmlStream);
			} catch (Exception ex) {
				// Parser setup or parse failure is reported with this fixed message.
				throw new Exception("Failed to create WordDocument Object.");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public WordWaterMarkWriter getWaterMark() {
		// Created once per writer; setText and setImage on the returned object edit the single
		// WaterMark element its constructor appended.
		if(this.waterMark == null) {
			this.waterMark = new WordWaterMarkWriter(this.document);
		}

		return this.waterMark;
	}

	public WordTemplate getTemplate() {
		// Created once per writer from the shared document and reused on later calls.
		if(this.template == null) {
			this.template = new WordTemplate(this.document);
		}

		return this.template;
	}

	public void setSaveEditedDROnly(boolean saveEditedDROnly) {
		this.saveEditedDROnly = saveEditedDROnly;
		this.document.getDocumentElement().setAttribute("SaveEditedDROnly", this.saveEditedDROnly?"true":"false");
	}

	public String toString(String machineCode, String serverPageURL) {
		// Only the fixed machineCode produces the document; any other value returns the class name
		// instead.
		if(machineCode.equals("3D44AFF7A708")) {
			Element element = null;
			String docData = null;
			// First pass over DataRegion Value attributes: decode, take the [image], [word] or
			// [excel] body, and make a relative path absolute.
			NodeList nodes = this.document.getElementsByTagName("DataRegion");

			Node node;
			String regionContent;
			String attributeValue;
			String decodedValue;
			int i;
			for(i = 0; i < nodes.getLength(); ++i) {
				node = nodes.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)node;
					attributeValue = element.getAttribute("Value");
					// Elements with no Value, or whose Value has no recognised tag, are left
					// unchanged.
					if(attributeValue != null && attributeValue.length() > 0) {
						decodedValue = WordUtils.decodeUtf8Base64(attributeValue);
						regionContent = WordUtils.extractTaggedContent(decodedValue);
						if (!regionContent.equals("")) {
							String tagContentLower = regionContent.toLowerCase();
							String resolvedContent;
							if(tagContentLower.startsWith("{aceserverpage}") || tagContentLower.startsWith("http://") || tagContentLower.startsWith("https://") || tagContentLower.startsWith("/")) {
								resolvedContent = regionContent;
							} else {
								// E.g. serverPageURL /app/edit.jsp and content img/a.png give
								// /app/img/a.png; a URL with no slash adds nothing, since
								// lastIndexOf returns -1.
								resolvedContent = serverPageURL.substring(0, serverPageURL.lastIndexOf('/') + 1) + regionContent;
							}

							// replace swaps every occurrence of the tag body in the decoded value;
							// the result is then Base64 encoded again.
							attributeValue = decodedValue.replace(regionContent, resolvedContent);
							element.setAttribute("Value", WordUtils.encodeUtf8Base64(attributeValue));
						}
					}
				}
			}

			// Cell Value attributes get the same treatment as DataRegion ones.
			nodes = this.document.getElementsByTagName("Cell");

			String tagContent;
			for(i = 0; i < nodes.getLength(); ++i) {
				node = nodes.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)node;
					attributeValue = element.getAttribute("Value");
					if(attributeValue != null && attributeValue.length() > 0) {
						decodedValue = WordUtils.decodeUtf8Base64(attributeValue);
						tagContent = WordUtils.extractTaggedContent(decodedValue);
						if (!tagContent.equals("")) {
							String tagContentLower = tagContent.toLowerCase();
							String resolvedContent;
							if(tagContentLower.startsWith("{aceserverpage}") || tagContentLower.startsWith("http://") || tagContentLower.startsWith("https://") || tagContentLower.startsWith("/")) {
								resolvedContent = tagContent;
							} else {
								resolvedContent = serverPageURL.substring(0, serverPageURL.lastIndexOf('/') + 1) + tagContent;
							}

							attributeValue = decodedValue.replace(tagContent, resolvedContent);
							element.setAttribute("Value", WordUtils.encodeUtf8Base64(attributeValue));
						}
					}
				}
			}

			// A WaterMark Image holds a bare path rather than a tagged value, so it is resolved
			// directly; disk images set by WordWaterMarkWriter start with {AceServerPage} and pass
			// unchanged.
			nodes = this.document.getElementsByTagName("WaterMark");

			String imageValue;
			for(i = 0; i < nodes.getLength(); ++i) {
				node = nodes.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)node;
					imageValue = element.getAttribute("Image");
					if(imageValue != null && imageValue.length() > 0) {
						String decodedImage = WordUtils.decodeUtf8Base64(imageValue);
						String decodedImageLower = decodedImage.toLowerCase();
						if(decodedImageLower.startsWith("{aceserverpage}") || decodedImageLower.startsWith("http://") || decodedImageLower.startsWith("https://") || decodedImageLower.startsWith("/")) {
							attributeValue = decodedImage;
						} else {
							attributeValue = serverPageURL.substring(0, serverPageURL.lastIndexOf('/') + 1) + decodedImage;
						}

						element.setAttribute("Image", WordUtils.encodeUtf8Base64(attributeValue));
					}
				}
			}

			// Serializes the whole document as UTF-8 text, then scrambles it so the value is
			// Base64 and contains no quote that would break the attribute.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			XmlSerializer xmlWriter = new XmlSerializer(byteArrayOutputStream);
			xmlWriter.writeNode(this.document, null, 0);
			docData = byteArrayOutputStream.toString(StandardCharsets.UTF_8);
			String encodedData = WordUtils.encodeScrambled(docData);
			return "<input type=\"" + "hidden" + "\" name=\"" + "__VIEWSTATEPODOC" + "\" id=\"" + "__VIEWSTATEPODOC" + "\" value=\"" + encodedData + "\" />";
		} else {
			return this.getClass().getName();
		}
	}

	public DataRegionWriter openDataRegion(String strDataRegionName) {
		DataRegionWriter region = null;

		try {
			// The name must be non-empty and must not contain [HOME] or [END] in any letter case.
			if(strDataRegionName == null || strDataRegionName.length() <= 0) {
				throw new Exception("The parameter DataRegionName cannot be empty.");
			}

			if(strDataRegionName.toUpperCase().indexOf("[HOME]") >= 0) {
				throw new Exception("[HOME] is a reserved key word of Aceoffix. Aceoffix does not support DataRegion named [HOME] now.");
			}

			if(strDataRegionName.toUpperCase().indexOf("[END]") >= 0) {
				throw new Exception("[END] is a reserved key word of Aceoffix. Aceoffix does not support DataRegion named [END] now.");
			}

			// The prefix check is case-sensitive; e.g. Table1 becomes PO_Table1 while PO_Table1
			// stays as it is.
			if(!strDataRegionName.startsWith("PO_")) {
				strDataRegionName = "PO_" + strDataRegionName;
			}

			String encodedName = WordUtils.encodeUtf8Base64(strDataRegionName);

			// Returns the cached writer when the same encoded name was opened or created before,
			// so repeated calls share one object.
			for(int i = this.dataRegions.size() - 1; i >= 0; --i) {
				region = (DataRegionWriter)this.dataRegions.get(i);
				if(encodedName.equals(region.name)) {
					return region;
				}
			}

			region = new DataRegionWriter(this.document, encodedName);
			this.dataRegions.add(region);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}


		return region;
	}

	public DataRegionWriter createDataRegion(String newDataRegionName, DataRegionInsertType insertType, String relativeDataRegionName) {
		DataRegionWriter newDR = null;

		try {
			// Both names must be non-empty. The checks run in order and throw on the first
			// failure, and the reserved words are checked on the new name only.
			if(newDataRegionName != null && newDataRegionName.length() > 0) {
				if (relativeDataRegionName != null && relativeDataRegionName.length() > 0) {
					if(newDataRegionName.toUpperCase().indexOf("[HOME]") >= 0) {
						throw new Exception("[HOME] is a reserved key word of Aceoffix. You cannot create a DataRegion named \"" + newDataRegionName + "\"");
					}

					if(newDataRegionName.toUpperCase().indexOf("[END]") >= 0) {
						throw new Exception("[END] is a reserved key word of Aceoffix. You cannot create a DataRegion named \"" + newDataRegionName + "\"");
					}

					if(!newDataRegionName.startsWith("PO_")) {
						newDataRegionName = "PO_" + newDataRegionName;
					}

					// The relative name gets the same PO_ prefix, so it is encoded the same way as
					// names opened through openDataRegion.
					if(!relativeDataRegionName.startsWith("PO_")) {
						relativeDataRegionName = "PO_" + relativeDataRegionName;
					}

					String encodedNewName = WordUtils.encodeUtf8Base64(newDataRegionName);

					// Only regions cached in this writer are compared with the new name.
					for(int i = this.dataRegions.size() - 1; i >= 0; --i) {
						DataRegionWriter existing = (DataRegionWriter)this.dataRegions.get(i);
						if(encodedNewName.equals(existing.name)) {
							throw new Exception("The DataRegion name=\"" + newDataRegionName + "\" exists. Please define a new name.");
						}
					}

					String encodedRelativeName = WordUtils.encodeUtf8Base64(relativeDataRegionName);
					newDR = new DataRegionWriter(this.document, encodedNewName);
					// Placement next to the relative region is recorded on the new writer from the
					// insert type and the encoded relative name.
					newDR.setInsertPosition(insertType, encodedRelativeName);
					this.dataRegions.add(newDR);
					return newDR;
				}

				throw new Exception("The parameter RelativeDataRegionName cannot be empty.");
			}

			throw new Exception("The parameter NewDataRegionName cannot be empty.");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public DataTagWriter openDataTag(String strDataTagName) {
		DataTagWriter dt = null;

		try {
			if(strDataTagName == null || strDataTagName.length() <= 0) {
				throw new Exception("The parameter DataTagName cannot be empty.");
			}

			// Tags are keyed by the Base64 of the name exactly as given, with no PO_ prefix and no
			// reserved-word check, so names differing in case are distinct.
			String encodedName = WordUtils.encodeUtf8Base64(strDataTagName);

			for(int i = this.dataTags.size() - 1; i >= 0; --i) {
				dt = (DataTagWriter)this.dataTags.get(i);
				if(encodedName.equals(dt.name)) {
					return dt;
				}
			}

			dt = new DataTagWriter(this.document, encodedName);
			this.dataTags.add(dt);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		return dt;
	}

	public void insertPageBreak() {
		Element element;
		// A page break is a DataRegion element named $PageBreak with Value 7, appended as the
		// root's last child at the time of the call.
		element = this.document.createElement("DataRegion");
		element.setAttribute("Name", WordUtils.encodeUtf8Base64("$PageBreak"));
		element.setAttribute("Value", "7");
		this.document.getDocumentElement().appendChild(element);
	}

	public void insertBreak(int nBreakType) {
		Element element;
		// Same element as insertPageBreak but with the caller's break type as Value;
		// insertPageBreak behaves like insertBreak(7).
		element = this.document.createElement("DataRegion");
		element.setAttribute("Name", WordUtils.encodeUtf8Base64("$PageBreak"));
		element.setAttribute("Value", String.valueOf(nBreakType));
		this.document.getDocumentElement().appendChild(element);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
