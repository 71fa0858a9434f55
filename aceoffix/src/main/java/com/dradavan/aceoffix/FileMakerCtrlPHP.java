/*
 * Builds the HTML that embeds an Aceoffix file-making control, keeping its settings in an XML
 * document rooted at FileMakerCtrl. Callers set options through the setters, may pass a writer to
 * setWriter, and call one fill or create method, which appends a single WebOpen element to the
 * stored XML and fixes the MIME type. getHtml then copies that XML, adds the settings elements
 * through writeSettings, serializes it, and returns hidden inputs that carry the encoded XML, the
 * writer output and the MIME type. Once webOpened is set, later fill or create calls add nothing,
 * so the first successful open wins and must precede getHtml. Exceptions from inner steps reach
 * callers unchecked through sneakyThrow.
 */
package com.dradavan.aceoffix;

import java.nio.charset.StandardCharsets;
import com.dradavan.aceoffix.excel.XmlSerializer;

import com.dradavan.aceoffix.excel.WorkbookWriter;
import com.dradavan.aceoffix.excelwriter.Workbook;
import com.dradavan.aceoffix.word.WordDocumentWriter;
import com.dradavan.aceoffix.wordwriter.WordDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileMakerCtrlPHP {
	private Document xmlDoc; //xml document parsed from string format of FileMakerCtrl
	
	private String documentName = "";
	private String serverPage = "server.ace";// Server page address
	private String fileTitle = "";
	
	private String saveFilePage = ""; // Address of the page that saves the file
	private String saveDataPage = ""; // Address of the page that saves the data
	private int flags = 0;
	private boolean dirty = false;
	private String httpBasicUserName = "";
	private String httpBasicPassword = "";
	/**
	 * AutoSelect means writeSettings writes no OfficeVendor element; any other value is written as
	 * its ordinal.
	 */
	private OfficeVendorType officeVendor =  OfficeVendorType.AutoSelect;
	private boolean webOpened = false; //Only allow the valid webopen tag to be used once per instance.
	/**
	 * Holds the text produced by setWriter, and getHtml inserts it unencoded between the two
	 * hidden inputs; it stays empty if setWriter is never called.
	 */
	private String viewState = "";
	private String userAgent = "";
	/**
	 * Stays "x-wps" unless the first successful open or create call sets it to "x-wps", "x-et" or
	 * "x-wpp" for the document family.
	 */
	private String mimeType = "x-wps";
	/**
	 * Path of the requesting script, which resolveServerUrl uses as the base for relative URLs and
	 * setWriter passes to the writer, so it must be set before either of those runs.
	 */
	private String phpScriptName = "";
	/**
	 * Read only in writeSettings, which keeps just the port part after the colon.
	 */
	private String phpHttpHost = "";

	//###########################################################
	// Purpose: Constructor
	// Parameters:
	// None
	// Return value:
	// None
	//----------------------------------------------------------
	public FileMakerCtrlPHP() {
		// Minimal document with an empty FileMakerCtrl root; every WebOpen and settings element is
		// later appended under this root.
		String defaultXMLString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileMakerCtrl></FileMakerCtrl>";
		try {
			// getBytes() uses the platform charset, which is harmless here because the literal is
			// plain ASCII and so matches the declared UTF-8.
			ByteArrayInputStream bais = new ByteArrayInputStream(defaultXMLString.getBytes());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Makes the parser reject any input with a DOCTYPE declaration; the fixed string above
			// has none, so parsing proceeds.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder p = dbf.newDocumentBuilder();
			xmlDoc = p.parse(bais);
		} catch (Exception err) {
			// ignored
		}

	}

	
	public void setUserAgent(String value){
		userAgent = value;
	}
	
	/**
	 * The imgsrc argument is not used, so this returns exactly what getHtml returns.
	 */
	@Deprecated
	public String getDocumentView(String imgsrc) {
		return this.getHtml();
	}

	@Deprecated
	public String getDocumentView() {
		return this.getHtml();
	}

	public String getHtml() {
		//output params to a copy of the doc
		Document xmlDoc = (Document) this.xmlDoc.cloneNode(true);
		// Settings go into the deep clone, not this.xmlDoc, so calling getHtml twice does not
		// append a second set of settings elements to the stored document; the local variable
		// shadows the field.
		writeSettings(xmlDoc);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		XmlSerializer serializer = new XmlSerializer(bout);
		serializer.writeNode(xmlDoc, null, 0);
		// Decodes with the same UTF-8 charset the serializer output is expected in, so non-ASCII
		// titles or paths survive into the encoded view state.
		String documentString = bout.toString(StandardCharsets.UTF_8);

		String htmlString = "";

		//output viewstate
		htmlString += "<input type=\"hidden\" name=\"__VIEWSTATEOFXCTRL\" id=\"__VIEWSTATEOFXCTRL\" value=\"" + TextCodec.encodeScrambled(documentString) + "\" />";
		// Empty string unless setWriter ran first; setWriter after getHtml has no effect on HTML
		// already returned.
		htmlString += viewState;
		// Carries the MIME type chosen by the first open or create call, or the "x-wps" default
		// when none was made.
		htmlString += "<input type=\"hidden\" name=\"__VIEWSTATEOFXTYPE\" id=\"__VIEWSTATEOFXTYPE\" value=\"" + TextCodec.encodeScrambled(mimeType) + "\" />\n\n";
		htmlString += "<div id=\"acewebctrl_div\" align=\"center\" style=\"background-color:white;width:100%; height:100%; padding:0px;margin:0px;border:1px solid #999;box-sizing:border-box;\">\n";
		// The control tag is inside an HTML comment, so a browser shows only the text and version
		// paragraphs in the div.
		htmlString += "<!--<aceapi id='aceoffixctrl' type='application/x-aceoffix'></aceapi>--><br /><p>Aceoffix Control</p>";
		htmlString += "<p>Server-Version=" + PoSysInfo.getServerVersion() + "</p></div>\n";
        
		return htmlString;
	}

	public void setServerPage(String value) {
		// The server page is always "server.ace".
	}

	/**
	 * Must be called before setWriter and before a fill or create call with a relative URL, since
	 * both read this value at call time.
	 */
	public void setPHP_SCRIPT_NAME(String value) {
		this.phpScriptName = value;
	}

	public void setPHP_HTTP_HOST(String value) {
		this.phpHttpHost = value;
	}


	//page for saving file to disk
	public void setSaveFilePage(String value) {
		// A relative value is not resolved here but later in writeSettings, using whatever script
		// name is set when getHtml runs.
		this.saveFilePage = value;
	}

	public void setHTTPBasic_UserName(String value) {
		this.httpBasicUserName = value;
	}

	public void setHTTPBasic_Password(String value) {
		this.httpBasicPassword = value;
	}

	public void setOfficeVendor(OfficeVendorType vendorType) {
		this.officeVendor = vendorType;
	}

	//###########################################################
	//         Purpose: Output various Flags to xml document
	//      Parameters: xmlDoc - XML document
	// Return Value: None
	//----------------------------------------------------------
	private void writeSettings(Document xmlDoc) {
		// Appends optional elements only for non-empty values, in a fixed order, and always ends
		// with the FileMaker flag.
		Element el;
		Element root = xmlDoc.getDocumentElement();

		if (!fileTitle.equals("")) {
			el = xmlDoc.createElement("FileTitle");
			el.appendChild(xmlDoc.createTextNode(TextCodec.encodeBase64(fileTitle)));
			root.appendChild(el);
		}

		// serverPage keeps its "server.ace" default, so this block runs on every call and always
		// writes ServerPage, ServerPagePHP and PHP_ServerPort.
		if (!serverPage.equals("")) {
			el = xmlDoc.createElement("ServerPage");
			el.appendChild(xmlDoc.createTextNode(serverPage));
			root.appendChild(el);
			el = xmlDoc.createElement("ServerPagePHP");
			el.appendChild(xmlDoc.createTextNode("1"));
			root.appendChild(el);
			el = xmlDoc.createElement("PHP_ServerPort");
			String serverPort = "";
			// For "localhost:8080" the port text is "8080"; a host with no colon gives an empty
			// PHP_ServerPort element, and "a:b:c" gives "b".
			if (phpHttpHost.contains(":")) {
				String[] strs = phpHttpHost.split(":");
				serverPort = strs[1];
			}
			el.appendChild(xmlDoc.createTextNode(serverPort));
			root.appendChild(el);
		}


		if (!saveFilePage.equals("")) {
			el = xmlDoc.createElement("SaveFilePage");
			el.appendChild(xmlDoc.createTextNode(this.resolveServerUrl(saveFilePage)));
			root.appendChild(el);
		}

		if (!saveDataPage.equals("")) {
			el = xmlDoc.createElement("SaveDataPage");
			el.appendChild(xmlDoc.createTextNode(this.resolveServerUrl(saveDataPage)));
			root.appendChild(el);
		}

		if (!httpBasicUserName.equals("")) {
			el = xmlDoc.createElement("HTTPBasic_UserName");
			el.appendChild(xmlDoc.createTextNode(httpBasicUserName));
			root.appendChild(el);
		}

		if (!httpBasicPassword.equals("")) {
			el = xmlDoc.createElement("HTTPBasic_Password");
			el.appendChild(xmlDoc.createTextNode(httpBasicPassword));
			root.appendChild(el);
		}


		if (officeVendor != OfficeVendorType.AutoSelect) {
			el = xmlDoc.createElement("OfficeVendor");
			// The number depends on the declaration order of OfficeVendorType, so reordering that
			// enum changes the value sent.
			el.appendChild(xmlDoc.createTextNode(String.valueOf(officeVendor.ordinal())));
			root.appendChild(el);
		}

		el = xmlDoc.createElement("FileMaker");
		el.appendChild(xmlDoc.createTextNode("1"));
		root.appendChild(el);
	}

	//###########################################################
	//                 Purpose: Set Writer
	//      Parameters: Workbook, WorkbookWriter, WordDocumentWriter, WordDocument Object
	//          Return value: None
	//----------------------------------------------------------
	public void setWriter(Object writer) {
		// Matches the exact runtime class name, so subclasses of the four types are rejected; a
		// null writer fails at getClass and the NullPointerException is rethrown. A later call
		// replaces the earlier viewState.
		try {
			//Objects of any type are accepted here, but only four types are supported, so other types throw an exception.
			String className = writer.getClass().getName();

			if (className.equals("com.dradavan.aceoffix.excelwriter.Workbook")) {
				viewState = ((Workbook) writer).toString("3D44AFF7A708", phpScriptName);
			} else if (className.equals("com.dradavan.aceoffix.wordwriter.WordDocument")) {
				viewState = ((WordDocument) writer).toString("3D44AFF7A708", phpScriptName);
			} else if (className.equals("com.dradavan.aceoffix.excel.WorkbookWriter")) {
				viewState = ((WorkbookWriter) writer).toString("3D44AFF7A708", phpScriptName);
			} else if (className.equals("com.dradavan.aceoffix.word.WordDocumentWriter")) {
				viewState = ((WordDocumentWriter) writer).toString("3D44AFF7A708", phpScriptName);
			} else {
				throw new Exception("The \"" + writer.getClass().getName() + "\" type is not supported.");
			}
		} catch (Throwable t) {
			// Rethrows the original throwable unwrapped, so callers see the same exception type
			// that was raised.
			throw sneakyThrow(t);
		}
	}


	//------------------------------------------------------------------------------------
	//Purpose: Complete server-relative paths into URLs that support server.ace.
	// Parameters: url - Original path
	// Return value: Completed URL
	//------------------------------------------------------------------------------------
	private String resolveServerUrl(String url) {
		// For phpScriptName "/app/demo/index.php", "save.php" becomes "/app/demo/save.php" and
		// "/x/save.php" is kept as is; if the script name has no slash, lastIndexOf gives -1 and
		// the url is returned alone. The http check ignores case.
		try {
			if ((url.toLowerCase().startsWith("http://")) || (url.toLowerCase().startsWith("https://"))) {
				throw new Exception("The Aceoffix server side only supports URLs that start with '/' relative to the root of the current project or relative to the current server page (action), and does not support URLs starting with 'http'. Please check " + url + ".");
			} else {
				String fileUrl = "";
				if (url.startsWith("/")) {
					fileUrl = url;
				} else {
					fileUrl = phpScriptName;
					fileUrl = fileUrl.substring(0, fileUrl.lastIndexOf('/') + 1) + url;
				}
				return fileUrl;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	//###########################################################
	//         Purpose: Open file on server
	//      Parameters: documentUrl - source document, docOpenType - document type,
	//                  makeType - output type, destFileName - output file name
	//         Return value: None 
	//----------------------------------------------------------
	private void openDocument(String documentUrl, DocumentOpenType docOpenType, MakeType makeType, String destFileName) {
		// Validates both arguments before the webOpened check, so a repeated call with bad input
		// still throws even though a valid repeat changes nothing.
		try {
			if (documentUrl == null || documentUrl.equals(""))
				throw new Exception("The documentURL parameter cannot be empty.");
			if (destFileName == null || destFileName.equals(""))
				throw new Exception("The destFileName parameter cannot be empty.");

			int fileSourceType = 0; //Source of opened files: 0-server disk file 1-Server side document library
			int index = -1;
			index = documentUrl.indexOf(":\\"); //Windows path with a drive letter
			if (index < 0) {
				index = documentUrl.indexOf("file://"); //Path given with the file:// scheme
			}
			if (index >= 0) {
				fileSourceType = 0;
				String diskFile = documentUrl;
				int fileSchemeIndex = diskFile.indexOf("file://");
				if (fileSchemeIndex >= 0)
					diskFile = diskFile.substring(7); //Truncate file://

				File fDiskFile = new File(diskFile);
				if (!fDiskFile.exists())
					throw new Exception("The server disk file \"" + diskFile + "\" does not exist.");

				// The extension is compared with its leading dot and without case, and .xml is
				// accepted here for disk files as well as the Office formats.
				String fileExt = TextCodec.getExtension(diskFile);
				String lowerFileExt = fileExt.toLowerCase();
				if (!lowerFileExt.equals(".doc") && !lowerFileExt.equals(".docx") && !lowerFileExt.equals(".docm") && !lowerFileExt.equals(".dot") && !lowerFileExt.equals(".dotx") && !lowerFileExt.equals(".dotm") && !lowerFileExt.equals(".rtf") && !lowerFileExt.equals(".wps")
						&& !lowerFileExt.equals(".xls") && !lowerFileExt.equals(".xlsx") && !lowerFileExt.equals(".et")
						&& !lowerFileExt.equals(".ppt") && !lowerFileExt.equals(".pptx")
						&& !lowerFileExt.equals(".xml"))
					throw new Exception("The file extension of the server disk document \"" + diskFile + "\" to be opened is not yet supported.");
			} else {
				fileSourceType = 1;
			}

			// A known suffix must agree with docOpenType, so "a.xlsx" opened as Word throws; a URL
			// with no known suffix, such as an .xml file, takes its mode from docOpenType alone.
			OpenModeType openMode = OpenModeType.docNormalEdit;
			//Determine document type
			if (documentUrl.toLowerCase().endsWith(".doc") || documentUrl.toLowerCase().endsWith(".docx") || documentUrl.toLowerCase().endsWith(".docm")
					|| documentUrl.toLowerCase().endsWith(".dot") || documentUrl.toLowerCase().endsWith(".dotx") || documentUrl.toLowerCase().endsWith(".dotm")
					|| documentUrl.toLowerCase().endsWith(".rtf") || documentUrl.toLowerCase().endsWith(".wps")) {
				if (docOpenType == DocumentOpenType.Word) {
					openMode = OpenModeType.docNormalEdit;
				} else {
					throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
				}
			} else if (documentUrl.toLowerCase().endsWith(".xls") || documentUrl.toLowerCase().endsWith(".xlsx")
					|| documentUrl.toLowerCase().endsWith(".et")) {
				if (docOpenType == DocumentOpenType.Excel) {
					openMode = OpenModeType.xlsNormalEdit;
				} else {
					throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
				}
			} else if (documentUrl.toLowerCase().endsWith(".ppt") || documentUrl.toLowerCase().endsWith(".pptx")) {
				if (docOpenType == DocumentOpenType.PowerPoint) {
					openMode = OpenModeType.pptNormalEdit;
				} else {
					throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
				}
			} else {
				// There is no default branch, so any other docOpenType value keeps docNormalEdit.
				switch (docOpenType) {
					case Word:
						openMode = OpenModeType.docNormalEdit;
						break;
					case Excel:
						openMode = OpenModeType.xlsNormalEdit;
						break;
					case PowerPoint:
						openMode = OpenModeType.pptNormalEdit;
						break;
				}
			}

			// Reached only after all checks passed; the MIME type is left as the first open set
			// it.
			if (webOpened)
				return; //Only the first WebOpen of a Control instance is used, and its MIME type.

			switch (openMode) {
				case docSubmitForm:
				case docAdmin:
				case docNormalEdit:
				case docReadOnly:
				case docRevisionOnly:
				case docCommentOnly:
					mimeType = "x-wps";
					break;
				case xlsSubmitForm:
				case xlsNormalEdit:
				case xlsReadOnly:
					mimeType = "x-et";
					break;
				case pptNormalEdit:
				case pptReadOnly:
					mimeType = "x-wpp";
					break;
			}

			// Fixed name, Base64 encoded when written to the UserName attribute.
			String userName = "ACEFileMaker";

			Element webOpen = xmlDoc.createElement("WebOpen");
			if (fileSourceType != 0) { // Server-side document library
				webOpen.setAttribute("FileName", this.resolveServerUrl(documentUrl));
			} else { // Local file on the server
				String diskFile = documentUrl;
				int fileSchemeIndex = diskFile.indexOf("file://");
				if (fileSchemeIndex >= 0)
					diskFile = diskFile.substring(7); //Truncate file://
				// Takes whichever separator comes last, so "C:\docs/sub\a.doc" yields the name
				// "a.doc".
				int lastSlash = diskFile.lastIndexOf("/");
				int lastBackslash = diskFile.lastIndexOf("\\");
				if (lastSlash < lastBackslash)
					lastSlash = lastBackslash;
				String fileName = diskFile.substring(lastSlash + 1);
				// The disk file is copied through TextCodec.copyToTempFile at this point, so the
				// copy is made on the first successful open call, not when getHtml runs.
				String value = "file=" + TextCodec.copyToTempFile(diskFile) + "&contenttype=application/octet-stream&filename=" + fileName;
				String id = TextCodec.encodeScrambled(value);
				// These replacements leave the token without '+', '/' or '=', which carry meaning
				// in a query string.
				id = id.replace("+", "-A");
				id = id.replace("/", "-S");
				id = id.replace("=", "-X");
				webOpen.setAttribute("FileName", "/server.ace?aceop=opendiskdoc&id=" + id);
			}
			webOpen.setAttribute("OpenMode", String.valueOf(openMode));
			webOpen.setAttribute("UserName", TextCodec.encodeBase64(userName));

			// URLEncoder turns spaces into '+', so "my file.doc" is stored as "my+file.doc".
			webOpen.setAttribute("DestFileName", URLEncoder.encode(destFileName, "UTF-8"));
			webOpen.setAttribute("MakeType", String.valueOf(makeType));
			xmlDoc.getDocumentElement().appendChild(webOpen);
			// Set only after the element is appended, so if any earlier step throws, a later call
			// can still open a document.
			webOpened = true;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	//###########################################################
	//         Purpose: Create files on the server
	//      Parameters: DocumentVersion version
	//         Return value: None 
	//----------------------------------------------------------
	private void createDocument(DocumentVersion docVersion, MakeType makeType, String destFileName) {
		try {
			if (destFileName == null || destFileName.equals(""))
				throw new Exception("The destFileName parameter cannot be empty.");

			// Like openDocument, this returns before mimeType is touched, so a second create
			// call leaves the MIME type from the first.
			if (webOpened)
				return; //Only the first WebOpen of a Control instance is used.

			String userName = "ACEFileMaker";

			// The element is built only after the webOpened check, so repeated create calls append
			// no extra WebOpen.
			Element webOpen = xmlDoc.createElement("WebOpen");

			// These Word 2003 values stay in force if docVersion matches none of the cases below.
			String fileName = "file001.doc";
			OpenModeType openMode = OpenModeType.docNormalEdit;
			String clientFileName = "newword.doc";
			String contentType = "application/msword";
			switch (docVersion) {
				case Word2003:
					mimeType = "x-wps";
					openMode = OpenModeType.docNormalEdit;
					fileName = "file001.doc";
					clientFileName = "newword.doc";
					contentType = "application/msword";
					break;
				case Excel2003:
					mimeType = "x-et";
					openMode = OpenModeType.xlsNormalEdit;
					fileName = "file002.xls";
					clientFileName = "newexcel.xls";
					contentType = "application/x-excel";
					break;
				case PowerPoint2003:
					mimeType = "x-wpp";
					openMode = OpenModeType.pptNormalEdit;
					fileName = "file003.ppt";
					clientFileName = "newppt.ppt";
					contentType = "application/ms-powerpoint";
					break;
				case Word2007:
					mimeType = "x-wps";
					openMode = OpenModeType.docNormalEdit;
					fileName = "file004.docx";
					clientFileName = "newword.docx";
					contentType = "application/msword";
					break;
				case Excel2007:
					mimeType = "x-et";
					openMode = OpenModeType.xlsNormalEdit;
					fileName = "file005.xlsx";
					clientFileName = "newexcel.xlsx";
					contentType = "application/x-excel";
					break;
				case PowerPoint2007:
					mimeType = "x-wpp";
					openMode = OpenModeType.pptNormalEdit;
					fileName = "file006.pptx";
					clientFileName = "newppt.pptx";
					contentType = "application/ms-powerpoint";
					break;
			}

			// The token packs the template file name, content type and client-side file name in
			// the same file, contenttype, filename shape that openDocument uses for disk files.
			String id = TextCodec.encodeScrambled("file=" + fileName + "&contenttype=" + contentType + "&filename=" + clientFileName);
			id = id.replace("+", "-A");
			id = id.replace("/", "-S");
			id = id.replace("=", "-X");
			// Uses the createnewdoc operation, where openDocument uses opendiskdoc for disk files.
			webOpen.setAttribute("FileName", "/server.ace?aceop=createnewdoc&id=" + id);
			webOpen.setAttribute("OpenMode", String.valueOf(openMode));
			webOpen.setAttribute("UserName", TextCodec.encodeBase64(userName));

			webOpen.setAttribute("DestFileName", URLEncoder.encode(destFileName, "UTF-8"));
			webOpen.setAttribute("MakeType", String.valueOf(makeType));

			xmlDoc.getDocumentElement().appendChild(webOpen);
			webOpened = true;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void fillDocument(String documentURL, DocumentOpenType docOpenType) {
		// The output name is the last path segment: "/docs/report.docx" gives "report.docx" and
		// "C:\out\a.doc" gives "a.doc"; slashes are stripped first, then backslashes.
		String destFileName = documentURL;
		int index = -1;
		index = destFileName.lastIndexOf("/");
		if (index >= 0)
			destFileName = destFileName.substring(index + 1);
		index = destFileName.lastIndexOf("\\");
		if (index >= 0)
			destFileName = destFileName.substring(index + 1);

		openDocument(documentURL, docOpenType, MakeType.Office, destFileName);
	}

	public void fillDocumentAs(String documentURL, DocumentOpenType docOpenType, String destFileName) {
		// Same as fillDocument but the caller names the output file, which must be non-empty.
		openDocument(documentURL, docOpenType, MakeType.Office, destFileName);
	}

	public void fillDocumentAsPDF(String documentURL, DocumentOpenType docOpenType, String destFileName) {
		// Requests PDF output; the source type checks in openDocument still apply.
		openDocument(documentURL, docOpenType, MakeType.PDF, destFileName);
	}

	public void createDocumentAs(DocumentVersion version, String destFileName) {
		// Produces an Office file from the blank template chosen by the version.
		createDocument(version, MakeType.Office, destFileName);
	}


	public void createDocumentAsPDF(DocumentOpenType docOpenType, String destFileName) {
		// Word and Excel start from the 2003-format templates (.doc and .xls) and are output as
		// PDF; any other value, including PowerPoint, adds no WebOpen.
		try {
			if (docOpenType == DocumentOpenType.Word) {
				createDocument(DocumentVersion.Word2003, MakeType.PDF, destFileName);
			} else if (docOpenType == DocumentOpenType.Excel) {
				createDocument(DocumentVersion.Excel2003, MakeType.PDF, destFileName);
			} else if (docOpenType == DocumentOpenType.PowerPoint) {
				throw new Exception("createDocumentAsPDF() does not support PowerPoint yet.");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked at run time because of erasure, so the original throwable
		// propagates unchanged; the RuntimeException return type lets callers write throw
		// sneakyThrow(t) so Java treats that path as ending.
		throw (T) thrown;
	}
}
