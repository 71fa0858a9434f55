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
	private Document document;
	private WordWaterMarkWriter waterMark;
	private WordTemplate template;
	private ArrayList dataRegions = new ArrayList();
	private ArrayList dataTags = new ArrayList();
	private boolean disableWindowDoubleClick = false;
	private boolean disableWindowRightClick = false;
	private boolean disableWindowSelection = false;
	private boolean enableAllDataRegionsEditing = false;
	private boolean saveEditedDROnly = false;

	public void setDisableWindowDoubleClick(boolean autoDetectedClassName) {
		this.disableWindowDoubleClick = autoDetectedClassName;
		this.document.getDocumentElement().setAttribute("DisableWindowDoubleClick", this.disableWindowDoubleClick?"true":"false");
	}

	public void setDisableWindowRightClick(boolean autoDetectedClassName) {
		this.disableWindowRightClick = autoDetectedClassName;
		this.document.getDocumentElement().setAttribute("DisableWindowRightClick", this.disableWindowRightClick?"true":"false");
	}

	public void setDisableWindowSelection(boolean autoDetectedClassName) {
		this.disableWindowSelection = autoDetectedClassName;
		this.document.getDocumentElement().setAttribute("DisableWindowSelection", this.disableWindowSelection?"true":"false");
	}

	public void setEnableAllDataRegionsEditing(boolean autoDetectedClassName) {
		this.enableAllDataRegionsEditing = autoDetectedClassName;
		this.document.getDocumentElement().setAttribute("EnableAllDataRegionsEditing", this.enableAllDataRegionsEditing?"true":"false");
	}
	public WordDocumentWriter() {
		try {
			this.waterMark = null;
			this.template = null;
			String e = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordWriter></WordWriter>";

			try {
				ByteArrayInputStream e1 = new ByteArrayInputStream(e.getBytes());
				DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
				docFac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docFac.newDocumentBuilder();
				this.document = docBuilder.parse(e1);
			} catch (Exception ex) {
				throw new Exception("Failed to create WordDocument Object.");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public WordWaterMarkWriter getWaterMark() {
		if(this.waterMark == null) {
			this.waterMark = new WordWaterMarkWriter(this.document);
		}

		return this.waterMark;
	}

	public WordTemplate getTemplate() {
		if(this.template == null) {
			this.template = new WordTemplate(this.document);
		}

		return this.template;
	}

	public void setSaveEditedDROnly(boolean autoDetectedClassName) {
		this.saveEditedDROnly = autoDetectedClassName;
		this.document.getDocumentElement().setAttribute("SaveEditedDROnly", this.saveEditedDROnly?"true":"false");
	}

	public String toString(String machineCode, String serverPageURL) {
		if(machineCode.equals("3D44AFF7A708")) {
			Element def = null;
			String docData = null;
			WordDocumentWriter writer = this;
			NodeList nodes = this.document.getElementsByTagName("DataRegion");

			Node node;
			String dr;
			String drValueBACK;
			String decodedValue;
			int i;
			for(i = 0; i < nodes.getLength(); ++i) {
				node = nodes.item(i);
				if(node.getNodeType() == 1) {
					def = (Element)node;
					drValueBACK = def.getAttribute("Value");
					if(drValueBACK != null && drValueBACK.length() > 0) {
						decodedValue = WordUtils.decodeUtf8Base64(drValueBACK);
						dr = WordUtils.extractTaggedContent(decodedValue);
						if (!dr.equals("")) {
							String tagContentLower = dr.toLowerCase();
							String impAccTagContent;
							if(tagContentLower.startsWith("{aceserverpage}") || tagContentLower.startsWith("http://") || tagContentLower.startsWith("https://") || tagContentLower.startsWith("/")) {
								impAccTagContent = dr;
							} else {
								impAccTagContent = serverPageURL.substring(0, serverPageURL.lastIndexOf(47) + 1) + dr;
							}

							drValueBACK = decodedValue.replace(dr, impAccTagContent);
							def.setAttribute("Value", WordUtils.encodeUtf8Base64(drValueBACK));
						}
					}
				}
			}

			nodes = writer.document.getElementsByTagName("Cell");

			String tagContent;
			for(i = 0; i < nodes.getLength(); ++i) {
				node = nodes.item(i);
				if(node.getNodeType() == 1) {
					def = (Element)node;
					drValueBACK = def.getAttribute("Value");
					if(drValueBACK != null && drValueBACK.length() > 0) {
						decodedValue = WordUtils.decodeUtf8Base64(drValueBACK);
						tagContent = WordUtils.extractTaggedContent(decodedValue);
						if (!tagContent.equals("")) {
							String tagContentLower = tagContent.toLowerCase();
							String impAccTagContent;
							if(tagContentLower.startsWith("{aceserverpage}") || tagContentLower.startsWith("http://") || tagContentLower.startsWith("https://") || tagContentLower.startsWith("/")) {
								impAccTagContent = tagContent;
							} else {
								impAccTagContent = serverPageURL.substring(0, serverPageURL.lastIndexOf(47) + 1) + tagContent;
							}

							drValueBACK = decodedValue.replace(tagContent, impAccTagContent);
							def.setAttribute("Value", WordUtils.encodeUtf8Base64(drValueBACK));
						}
					}
				}
			}

			nodes = writer.document.getElementsByTagName("WaterMark");

			String imageValue;
			for(i = 0; i < nodes.getLength(); ++i) {
				node = nodes.item(i);
				if(node.getNodeType() == 1) {
					def = (Element)node;
					imageValue = def.getAttribute("Image");
					if(imageValue != null && imageValue.length() > 0) {
						String decodedImage = WordUtils.decodeUtf8Base64(imageValue);
						String decodedImageLower = decodedImage.toLowerCase();
						if(decodedImageLower.startsWith("{aceserverpage}") || decodedImageLower.startsWith("http://") || decodedImageLower.startsWith("https://") || decodedImageLower.startsWith("/")) {
							drValueBACK = decodedImage;
						} else {
							drValueBACK = serverPageURL.substring(0, serverPageURL.lastIndexOf(47) + 1) + decodedImage;
						}

						def.setAttribute("Image", WordUtils.encodeUtf8Base64(drValueBACK));
					}
				}
			}

			ByteArrayOutputStream byteArrayOutputStream = null;
			byteArrayOutputStream = new ByteArrayOutputStream();
			XmlSerializer xmlWriter = null;
			xmlWriter = new XmlSerializer(byteArrayOutputStream);
			xmlWriter.writeNode(this.document, null, 0);
			docData = byteArrayOutputStream.toString(StandardCharsets.UTF_8);
			String encodedData = WordUtils.encodeScrambled(docData);
			return "<input type=\"" + "hidden" + "\" name=\"" + "__VIEWSTATEPODOC" + "\" id=\"" + "__VIEWSTATEPODOC" + "\" value=\"" + encodedData + "\" />";
		} else {
			return this.getClass().getName();
		}
	}

	public DataRegionWriter openDataRegion(String strDataRegionName) {
		DataRegionWriter dr = null;

		try {
			if(strDataRegionName == null || strDataRegionName.length() <= 0) {
				throw new Exception("The parameter DataRegionName cannot be empty.");
			}

			if(strDataRegionName.toUpperCase().indexOf("[HOME]") >= 0) {
				throw new Exception("[HOME] is a reserved key word of Aceoffix. Aceoffix does not support DataRegion named [HOME] now.");
			}

			if(strDataRegionName.toUpperCase().indexOf("[END]") >= 0) {
				throw new Exception("[END] is a reserved key word of Aceoffix. Aceoffix does not support DataRegion named [END] now.");
			}

			if(!strDataRegionName.startsWith("PO_")) {
				strDataRegionName = "PO_" + strDataRegionName;
			}

			String encodedName = WordUtils.encodeUtf8Base64(strDataRegionName);

			for(int i = this.dataRegions.size() - 1; i >= 0; --i) {
				dr = (DataRegionWriter)this.dataRegions.get(i);
				if(encodedName.equals(dr.name)) {
					return dr;
				}
			}

			dr = new DataRegionWriter(this.document, encodedName);
			this.dataRegions.add(dr);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}


		return dr;
	}

	public DataRegionWriter createDataRegion(String newDataRegionName, DataRegionInsertType insertType, String relativeDataRegionName) {
		DataRegionWriter newDR = null;

		try {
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

					if(!relativeDataRegionName.startsWith("PO_")) {
						relativeDataRegionName = "PO_" + relativeDataRegionName;
					}

					String encodedNewName = WordUtils.encodeUtf8Base64(newDataRegionName);

					for(int i = this.dataRegions.size() - 1; i >= 0; --i) {
						DataRegionWriter existing = (DataRegionWriter)this.dataRegions.get(i);
						if(encodedNewName.equals(existing.name)) {
							throw new Exception("The DataRegion name=\"" + newDataRegionName + "\" exists. Please define a new name.");
						}
					}

					String encodedRelativeName = WordUtils.encodeUtf8Base64(relativeDataRegionName);
					newDR = new DataRegionWriter(this.document, encodedNewName);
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

			String e = WordUtils.encodeUtf8Base64(strDataTagName);

			for(int i = this.dataTags.size() - 1; i >= 0; --i) {
				dt = (DataTagWriter)this.dataTags.get(i);
				if(e.equals(dt.name)) {
					return dt;
				}
			}

			dt = new DataTagWriter(this.document, e);
			this.dataTags.add(dt);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		return dt;
	}

	public void insertPageBreak() {
		Element element;
		element = this.document.createElement("DataRegion");
		element.setAttribute("Name", WordUtils.encodeUtf8Base64("$PageBreak"));
		element.setAttribute("Value", "7");
		this.document.getDocumentElement().appendChild(element);
	}

	public void insertBreak(int nBreakType) {
		Element element;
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
