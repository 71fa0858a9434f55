package com.dradavan.aceoffix;

import java.nio.charset.StandardCharsets;
import com.dradavan.aceoffix.excel.XmlSerializer;

import com.dradavan.aceoffix.excel.WorkbookWriter;
import com.dradavan.aceoffix.excelwriter.Workbook;
import com.dradavan.aceoffix.word.WordDocumentWriter;
import com.dradavan.aceoffix.wordwriter.WordDocument;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>The main class of the server-side.</p>
 * 
 * <p>The '{@link #getHtml()}' method will return a string in HTML format which you should write out directly to the browser </p>
 *
 */
public class AceoffixCtrlPHP {
	private Document xmlDoc;
	private Element customToolButtons;
	private String userAgent;


	private String caption;
	private String serverPage;
	private BorderStyleType borderStyle = BorderStyleType.BorderFlat;
	private Color borderColor = null;
	private ThemeType theme = ThemeType.Office2007;

	private boolean titlebar = true;
	private java.awt.Color titlebarColor = null;
	private java.awt.Color titlebarTextColor = null;
	private boolean menubar = false;
    private boolean customToolbar = true;
    private boolean officeToolbars = true;
	private boolean allowCopy = true;
	private boolean disableCopyOnly = false;


	private String PHP_SCRIPT_NAME;
    private String PHP_HTTP_HOST;
	private String fileTitle;
	private String saveFilePage;
	private String saveDataPage;
	private int saveFileMaxSize;
	private boolean compressDocument;
	private String httpBasicUserName;
	private String httpBasicPassword;
	private int timeSpan;
	private String jsFunctionAfterDocumentOpened;
	private String jsFunctionAfterDocumentClosed;
	private String jsFunctionAfterDocumentSaved;
	private String jsFunctionBeforeDocumentClosed;
	private String jsFunctionBeforeDocumentSaved;
	private String jsFunctionOnWordDataRegionClick;
	private String jsFunctionOnExcelCellClick;
    private String jsFunctionOnWordSelectionChange;
    private String customRibbon;
	private String protectPassword;
	private OfficeVendorType officeVendor;
	private boolean enableUserProtection;
	private boolean documentOpened;
	private String writerOutput;
	private String mimeType;

	/**
	 * Constructor
	 */
	public AceoffixCtrlPHP() {
		caption = "";
		fileTitle = "";
		serverPage = "server.ace";

		saveFilePage = "";
		saveDataPage = "";
		saveFileMaxSize = 0;

		compressDocument = false;
		httpBasicUserName = "";
		httpBasicPassword = "";
		timeSpan = 0;
		jsFunctionAfterDocumentOpened = "";
		jsFunctionAfterDocumentClosed = "";
		jsFunctionAfterDocumentSaved = "";
		jsFunctionBeforeDocumentClosed = "";
		jsFunctionBeforeDocumentSaved = "";
		jsFunctionOnWordDataRegionClick = "";
		jsFunctionOnExcelCellClick = "";
		jsFunctionOnWordSelectionChange = "";
		customToolButtons = null;
		officeVendor = OfficeVendorType.AutoSelect;
        customRibbon = "";
		protectPassword = "";
		enableUserProtection = false;
		userAgent = "";
		mimeType = "x-wps";
		documentOpened = false;
		writerOutput = "";
		PHP_SCRIPT_NAME = "";
	    PHP_HTTP_HOST = "";

		try{
			String xml;
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AceoffixCtrl></AceoffixCtrl>";

			ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

	        DocumentBuilder db = dbf.newDocumentBuilder();
            
			xmlDoc = db.parse(is);
		}catch (Exception e){

		}
	}

	
	public void setUserAgent(String userAgent){
		this.userAgent = userAgent;
	}


    public String getHtml() {
    	return buildViewHtml();
    }
    @Deprecated
    public String getDocumentView(String jsonUserData) {
    	return buildViewHtml();
    }
    @Deprecated
    public String getDocumentView() {
    	return buildViewHtml();
    }

	private String buildViewHtml(){
		Document xmlDoc = (Document) this.xmlDoc.cloneNode(true);
		writeSettings(xmlDoc);
		
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		XmlSerializer ds = new XmlSerializer(bao);

		ds.writeNode(xmlDoc, null, 0);
		String xmlDataOfClient = bao.toString(StandardCharsets.UTF_8);

		String code = "";

		code = code + "<input type=\"hidden\" name=\"__VIEWSTATEOFXCTRL\" id=\"__VIEWSTATEOFXCTRL\" value=\"" + TextCodec.encodeScrambled(xmlDataOfClient)  + "\" />";
		code = code + writerOutput;
		code = code + "<input type=\"hidden\" name=\"__VIEWSTATEOFXTYPE\" id=\"__VIEWSTATEOFXTYPE\" value=\"" + TextCodec.encodeScrambled(mimeType)  + "\" />\n\n";
		code = code + "<div id=\"acewebctrl_div\" align=\"center\" style=\"background-color:white;width:100%; height:100%; padding:0px;margin:0px;border:1px solid #999;box-sizing:border-box;\">\n";
		code = code + "<!--<aceapi id='aceoffixctrl' type='application/x-aceoffix'></aceapi>--><br /><p>Aceoffix Control</p><p>Server-Version=" + PoSysInfo.getServerVersion() + "</p>";
		code = code + "</div>\n";

		return code;
	}


	/**
	 * Set the overall border style of the control. The default value is BorderFlat.
	 * @param borderStyle The overall border style of the control.
	 */
	public void setBorderStyle(BorderStyleType borderStyle) {
		this.borderStyle = borderStyle;
	}

    /**
     * Set the color of the overall border of the control.
     * @param borderColor The border of the control.
     */
	public void setBorderColor(Color borderColor){
		this.borderColor = borderColor;
	}

    /// <summary>
    /// Set the theme of the AceOffix control for external representation. The default value is ThemeType.Office2007.
    /// </summary>
    /// <param name="theme">The theme of the AceOffix control for external representation.</param>
	public void setTheme(ThemeType theme){
		this.theme = theme;
	}

    /// <summary>
    /// Set whether to display the title bar of the control. The default is true.
    /// </summary>
    /// <param name="titlebar">Whether to display the title bar of the control.</param>
	public void setTitlebar(boolean titlebar){
		this.titlebar = titlebar;
	}

    /// <summary>
    /// Set the color of the title bar.
    /// </summary>
    /// <param name="titlebarColor">The color of the title bar.</param>
	public void setTitlebarColor(java.awt.Color titlebarColor){
		this.titlebarColor = titlebarColor;
	}

    /// <summary>
    /// Set the color of the title text in the title bar.
    /// </summary>
    /// <param name="titlebarTextColor">The color of the title text in the title bar.</param>
	public void setTitlebarTextColor(java.awt.Color titlebarTextColor){
		this.titlebarTextColor = titlebarTextColor;
	}

    /// <summary>
    /// Set whether or not to display the custom toolbar for the control. The default is true.
    /// </summary>
    /// <param name="customToolbar">Whether or not to display the custom toolbar of the control.</param>
	public void setCustomToolbar(boolean customToolbar){
		this.customToolbar = customToolbar;
	}

    /// <summary>
    /// Set whether or not to display the toolbars of the Office document. The default is true.
    /// </summary>
    /// <param name="officeToolbars">Whether or not to display the toolbars of the Office document.</param>
	public void setOfficeToolbars(boolean officeToolbars){
		this.officeToolbars = officeToolbars;
	}

    /// <summary>
    /// Set the caption of the control when displayed on the web page. The default value is no caption.
    /// </summary>
    /// <param name="caption">Control's caption to be displayed.</param>
	public void setCaption(String caption){
		this.caption = caption;
	}

	/**
	 * Should this document allow users to copy and paste content from this document? The default is true.
	 * @param allowCopy Whether this document allows users to copy and paste content from it.
	 */
	public void setAllowCopy(boolean allowCopy){
		this.allowCopy = allowCopy;
	}
    /**
     * Controls whether only copying is disabled in the document. The default is false.
     * @param disableCopyOnly Whether only copying should be disabled.
     */
	public void setDisableCopyOnly(boolean disableCopyOnly){
		this.disableCopyOnly = disableCopyOnly;
	}

    /// <summary>
    /// Set the file title.
    /// </summary>
    /// <param name="fileTitle">The file title of the control.</param>
	public void setFileTitle(String fileTitle){
		this.fileTitle = fileTitle;
	}

    /**
     * Has no effect; the server page address of the PHP control is fixed.
     * @param serverPage The address of the server script.
     */
	public void setServerPage(String serverPage){
	}

	public void setPHP_SCRIPT_NAME(String value){
		PHP_SCRIPT_NAME = value;
	}

	public void setPHP_HTTP_HOST(String value){
		PHP_HTTP_HOST = value;
	}

    /// <summary>
    /// Set the webpage that receives the document when it is saved.
    /// The URL must not start with 'http'; a URL not starting with '/' is relative to the current PHP script.
    /// </summary>
    /// <param name="saveFilePage"></param>
	public void setSaveFilePage(String saveFilePage){
		this.saveFilePage = saveFilePage;
	}

    /// <summary>
    /// Set the webpage that receives the document data when it is saved.
    /// The URL must not start with 'http'; a URL not starting with '/' is relative to the current PHP script.
    /// </summary>
    /// <param name="saveDataPage">The address of the page that receives the data.</param>
	public void setSaveDataPage(String saveDataPage){
		this.saveDataPage = saveDataPage;
	}

    /// <summary>
    /// Set the allowed maximum size of the saved document. Defaults to 0, which means unlimited.
    /// </summary>
    /// <param name="saveFileMaxSize">The allowed maximum size of the document.</param>
	public void setSaveFileMaxSize(int saveFileMaxSize){
		this.saveFileMaxSize = saveFileMaxSize;
	}

	/// <summary>
    /// When sending the document to the server, whether or not to compress the document data.
    /// Defaults to false.
    /// </summary>
    /// <param name="compressDocument">Whether to compress the Office document data when uploading to the server side.</param>
    public void setCompressDocument(boolean compressDocument){
		this.compressDocument = compressDocument;
	}

	/// <summary>
    /// Set the HTTP BASIC authentication username to use when sending data to the SaveFilePage and SaveDataPage. If HTTP BASIC authentication is not needed for the page, you don't need to use this property.
    /// </summary>
    /// <param name="httpBasicUserName">The HTTP BASIC authentication username to use when sending data to SaveFilePage and SaveDataPage.</param>
	public void setHTTPBasic_UserName(String httpBasicUserName){
		this.httpBasicUserName = httpBasicUserName;
	}



    /// <summary>
    /// See "setHTTPBasic_UserName"
    /// </summary>
    /// <param name="httpBasicPassword">The HTTP BASIC authentication password to use when sending data to SaveFilePage and SaveDataPage.</param>
	public void setHTTPBasic_Password(String httpBasicPassword){
		this.httpBasicPassword = httpBasicPassword;
	}

    /// <summary>
    /// Set the time slice used when sending the document and data to the server. The default is 0, which means to send them in one single chunk.
    /// </summary>
    /// <param name="timeSpan">The time slice value.</param>
	public void setTimeSpan(int timeSpan){
		this.timeSpan = timeSpan;
	}

    /// <summary>
    /// Set the name of the JavaScript function called by the control after the current document has been opened.
    /// </summary>
    /// <param name="jsFunction">JavaScript function name called by the control after the current document has been opened.</param>
	public void setJsFunction_AfterDocumentOpened(String jsFunction){
		jsFunctionAfterDocumentOpened = jsFunction;
	}

    /// <summary>
    /// Set the name of the JavaScript function called by the control after the document is closed.
    /// </summary>
    /// <param name="jsFunction">JavaScript function name called by the control after the current document has been closed.</param>
	public void setJsFunction_AfterDocumentClosed(String jsFunction){
		jsFunctionAfterDocumentClosed = jsFunction;
	}


    /// <summary>
    /// Set the name of the JavaScript function called by the control after the document is saved.
    /// </summary>
    /// <param name="jsFunction">JavaScript function name called by the control after the current document has been saved.</param>
	public void setJsFunction_AfterDocumentSaved(String jsFunction){
		jsFunctionAfterDocumentSaved = jsFunction;
	}



    /// <summary>
    /// Set the name of the JavaScript function called by the control before the document is closed.
    /// </summary>
    /// <param name="jsFunction">JavaScript function name to be called before the document is closed.</param>
	public void setJsFunction_BeforeDocumentClosed(String jsFunction){
		jsFunctionBeforeDocumentClosed = jsFunction;
	}


    /// <summary>
    /// Set the name of the JavaScript function called by the control before the document is saved.
    /// </summary>
    /// <param name="jsFunction">JavaScript function name called by the control before the current document is saved.</param>
	public void setJsFunction_BeforeDocumentSaved(String jsFunction){
		jsFunctionBeforeDocumentSaved = jsFunction;
	}

    /// <summary>
    /// Set the name of the JavaScript function called by the control after the user clicks on a Word data region.
    /// </summary>
    /// <param name="jsFunction">JavaScript function name called by the control after the user clicks on a data region.</param>
    public void setJsFunction_OnWordDataRegionClick(String jsFunction){
        jsFunctionOnWordDataRegionClick = jsFunction;
    }

    /// <summary>
    /// Set the name of the JavaScript function called by the control when the selection in the current Word document changes.
    /// </summary>
    /// <param name="jsFunction">The function name called when the selection changes.</param>
    public void setJsFunction_OnWordSelectionChange(String jsFunction){
        jsFunctionOnWordSelectionChange = jsFunction;
    }

    /// <summary>
    /// Set the name of the JavaScript function called by the control after the user clicks on a worksheet cell.
    /// </summary>
    /// <param name="jsFunction">JavaScript function name called by the control after the user clicks on the worksheet cell.</param>
    public void setJsFunction_OnExcelCellClick(String jsFunction){
        jsFunctionOnExcelCellClick = jsFunction;
    }
    
	/**
	 * Set the document edit password of the current document.
	 * @param protectPassword The document edit password.
	 */
	public void setProtectPassword(String protectPassword){
		this.protectPassword = protectPassword;
	}

    /**
     * The type of the Office software to be invoked to open the document. The default value is AutoSelect.
     * @param officeVendor The type of Office software to be invoked.
     */
	public void setOfficeVendor(OfficeVendorType officeVendor){
		this.officeVendor = officeVendor;
	}

    /**
     * Whether to enable user protection of the document. The default is false.
     * @param enableUserProtection
     */
	public void setEnableUserProtection(boolean enableUserProtection){
		this.enableUserProtection = enableUserProtection;
	}


	private static int colorToInt(Color value){
		return value.getRed() + value.getGreen()*256 + value.getBlue()*256*256;
	}

	private void writeSettings(Document xmlDocClient) {
		Element curElem;
		org.w3c.dom.Text textNode;
		int colorValue;
		String strTheme;
		// Reference the current root element into rootElem
	    Element rootElem = xmlDocClient.getDocumentElement();

		if (borderStyle != BorderStyleType.BorderFlat) {
			curElem = xmlDocClient.createElement("BorderStyle");
			textNode = xmlDocClient.createTextNode(String.valueOf(borderStyle.ordinal()));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (borderColor != null) {
			colorValue = colorToInt(borderColor);
			curElem = xmlDocClient.createElement("BorderColor");
			textNode = xmlDocClient.createTextNode(String.valueOf(colorValue));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (theme != ThemeType.Office2007) {
			strTheme = "1";
			switch (theme) {
				case CustomStyle:
					strTheme = "0";
					break;
				case Office2007:
					strTheme = "1";
					break;
				case Office2010:
					strTheme = "2";
					break;
		    }

			curElem = xmlDocClient.createElement("Theme");
			textNode = xmlDocClient.createTextNode(strTheme);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!titlebar) {
			curElem = xmlDocClient.createElement("Titlebar");
			textNode = xmlDocClient.createTextNode("0");
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (titlebarColor != null) {
			colorValue = colorToInt(titlebarColor);
			curElem = xmlDocClient.createElement("TitlebarColor");
			textNode = xmlDocClient.createTextNode(String.valueOf(colorValue));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (titlebarTextColor != null) {
			colorValue = colorToInt(titlebarTextColor);
			curElem = xmlDocClient.createElement("TitlebarTextColor");
			textNode = xmlDocClient.createTextNode(String.valueOf(colorValue));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if(menubar) {
			// The menu bar is always hidden.
			curElem = xmlDocClient.createElement("Menubar");
			textNode = xmlDocClient.createTextNode("0");
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		} else {
			curElem = xmlDocClient.createElement("Menubar");
			textNode = xmlDocClient.createTextNode("0");
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if(!customToolbar){
    		curElem = xmlDocClient.createElement("CustomToolbar");
    		textNode = xmlDocClient.createTextNode("0");
    		curElem.appendChild(textNode);
    		rootElem.appendChild(curElem);
		}

		if(!officeToolbars){
    		curElem = xmlDocClient.createElement("OfficeToolbars");
    		textNode = xmlDocClient.createTextNode("0");
    		curElem.appendChild(textNode);
    		rootElem.appendChild(curElem);
		}

		if (!allowCopy) {
			curElem = xmlDocClient.createElement("AllowCopy");
			textNode = xmlDocClient.createTextNode("0");
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (disableCopyOnly) {
			curElem = xmlDocClient.createElement("DisableCopyOnly");
			textNode = xmlDocClient.createTextNode("1");
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!caption.equals("")) {
			curElem = xmlDocClient.createElement("Caption");
			textNode = xmlDocClient.createTextNode(TextCodec.encodeBase64(caption));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!fileTitle.equals("")) {
			curElem = xmlDocClient.createElement("FileTitle");
			textNode = xmlDocClient.createTextNode(TextCodec.encodeBase64(fileTitle));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!serverPage.equals("")) {
			curElem = xmlDocClient.createElement("ServerPage");
			textNode = xmlDocClient.createTextNode(serverPage);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);

			
		    curElem = xmlDocClient.createElement("ServerPagePHP");
		    textNode = xmlDocClient.createTextNode("1");
		    curElem.appendChild(textNode);
		    rootElem.appendChild(curElem);

		    // The server port, if any, is taken from PHP_HTTP_HOST ("host:port").
	        String port = "";
		    if (PHP_HTTP_HOST.contains(":")){
	            port = PHP_HTTP_HOST.split(":")[1];
	        }
		    
		    curElem = xmlDocClient.createElement("PHP_ServerPort");
		    textNode = xmlDocClient.createTextNode(port);
		    curElem.appendChild(textNode);
		    rootElem.appendChild(curElem);
		    
		}

		if (!saveFilePage.equals("")) {
			String url = resolveUrl(saveFilePage);
			curElem = xmlDocClient.createElement("SaveFilePage");
			textNode = xmlDocClient.createTextNode(url);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!saveDataPage.equals("")) {
			String url = resolveUrl(saveDataPage);
			curElem = xmlDocClient.createElement("SaveDataPage");
			textNode = xmlDocClient.createTextNode(url);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (saveFileMaxSize > 0) {
			curElem = xmlDocClient.createElement("SaveFileMaxSize");
			textNode = xmlDocClient.createTextNode(String.valueOf(saveFileMaxSize));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (compressDocument) {
			curElem = xmlDocClient.createElement("CompressDocument");
			textNode = xmlDocClient.createTextNode("1");
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!httpBasicUserName.equals("")) {
			curElem = xmlDocClient.createElement("HTTPBasic_UserName");
			textNode = xmlDocClient.createTextNode(httpBasicUserName);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!httpBasicPassword.equals("")) {
			curElem = xmlDocClient.createElement("HTTPBasic_Password");
			textNode = xmlDocClient.createTextNode(httpBasicPassword);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (timeSpan > 0) {
			curElem = xmlDocClient.createElement("TimeSlice");
			textNode = xmlDocClient.createTextNode(String.valueOf(timeSpan));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!jsFunctionAfterDocumentOpened.equals("")) {
			curElem = xmlDocClient.createElement("JsFunction_AfterDocumentOpened");
			textNode = xmlDocClient.createTextNode(jsFunctionAfterDocumentOpened);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!jsFunctionAfterDocumentClosed.equals("")) {
			curElem = xmlDocClient.createElement("JsFunction_AfterDocumentClosed");
			textNode = xmlDocClient.createTextNode(jsFunctionAfterDocumentClosed);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!jsFunctionAfterDocumentSaved.equals("")) {
			curElem = xmlDocClient.createElement("JsFunction_AfterDocumentSaved");
			textNode = xmlDocClient.createTextNode(jsFunctionAfterDocumentSaved);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!jsFunctionBeforeDocumentClosed.equals("")) {
			curElem = xmlDocClient.createElement("JsFunction_BeforeDocumentClosed");
			textNode = xmlDocClient.createTextNode(jsFunctionBeforeDocumentClosed);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (!jsFunctionBeforeDocumentSaved.equals("")) {
			curElem = xmlDocClient.createElement("JsFunction_BeforeDocumentSaved");
			textNode = xmlDocClient.createTextNode(jsFunctionBeforeDocumentSaved);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

        if (!jsFunctionOnWordDataRegionClick.equals("")) {
            curElem = xmlDocClient.createElement("JsFunction_OnWordDataRegionClick");
            textNode = xmlDocClient.createTextNode(jsFunctionOnWordDataRegionClick);
            curElem.appendChild(textNode);
            rootElem.appendChild(curElem);
        }

        if (!jsFunctionOnWordSelectionChange.equals("")) {
            curElem = xmlDocClient.createElement("JsFunction_OnWordSelectionChange");
            textNode = xmlDocClient.createTextNode(jsFunctionOnWordSelectionChange);
            curElem.appendChild(textNode);
            rootElem.appendChild(curElem);
        }
        if (!jsFunctionOnExcelCellClick.equals("")) {
            curElem = xmlDocClient.createElement("JsFunction_OnExcelCellClick");
            textNode = xmlDocClient.createTextNode(jsFunctionOnExcelCellClick);
            curElem.appendChild(textNode);
            rootElem.appendChild(curElem);
        }


        if (!customRibbon.equals("")) {
            curElem = xmlDocClient.createElement("CustomRibbon");
            textNode = xmlDocClient.createTextNode(TextCodec.encodeBase64(customRibbon));
            curElem.appendChild(textNode);
            rootElem.appendChild(curElem);
        }

		if (!protectPassword.equals("")) {
			curElem = xmlDocClient.createElement("ProtectPassword");
			textNode = xmlDocClient.createTextNode(protectPassword);
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (officeVendor != OfficeVendorType.AutoSelect) {
			curElem = xmlDocClient.createElement("OfficeVendor");
			textNode = xmlDocClient.createTextNode(String.valueOf(officeVendor.ordinal()));
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}

		if (enableUserProtection) {
			curElem = xmlDocClient.createElement("EnableUserProtection");
			textNode = xmlDocClient.createTextNode("1");
			curElem.appendChild(textNode);
			rootElem.appendChild(curElem);
		}
	}

    /**
     * The parameter 'jsFunction' represents the JS function that will be called by clicking this button, NOT the JS script code itself that will be executed directly.
     * The parameter 'iconIndex' represents the given toolbar icon number, beginning with zero.
     * @param caption The name shown on the toolbar button.
     * @param jsFunction The function name called by the JS when the toolbar button is clicked; here, it cannot be the JS code itself to be executed directly.
     * @param iconIndex The index for the button icon, beginning with 0.
     */
    public void addCustomToolButton(String caption, String jsFunction, int iconIndex){
    	Element curElem;
		if (customToolButtons == null){
			customToolButtons = xmlDoc.createElement("CustomToolButtons");
			xmlDoc.getDocumentElement().appendChild(customToolButtons);
		}
		curElem = xmlDoc.createElement("ButtonItem");
		curElem.setAttribute("Caption", TextCodec.encodeBase64(caption));
		curElem.setAttribute("JsFunction", String.valueOf(jsFunction));
		curElem.setAttribute("IconIndex", String.valueOf(iconIndex));
		customToolButtons.appendChild(curElem);
    }


	/**
	 * Set the writer whose output is written into the page together with the control.
	 * Supported types are Workbook, WordDocument, WorkbookWriter and WordDocumentWriter.
	 * @param writer The writer object.
	 */
	public void setWriter(Object writer){
		try {
			String targetClass = writer.getClass().getName();
			if (targetClass.equals("com.dradavan.aceoffix.excelwriter.Workbook")) {
				writerOutput = ((Workbook)writer).toString("3D44AFF7A708", PHP_SCRIPT_NAME);
				return;
			} else if (targetClass.equals("com.dradavan.aceoffix.wordwriter.WordDocument")) {
				writerOutput = ((WordDocument)writer).toString("3D44AFF7A708", PHP_SCRIPT_NAME);
				return;
			} else if (targetClass.equals("com.dradavan.aceoffix.excel.WorkbookWriter")) {
				writerOutput = ((WorkbookWriter)writer).toString("3D44AFF7A708", PHP_SCRIPT_NAME);
				return;
			} else if (targetClass.equals("com.dradavan.aceoffix.word.WordDocumentWriter")) {
				writerOutput = ((WordDocumentWriter)writer).toString("3D44AFF7A708", PHP_SCRIPT_NAME);
				return;
			}
			throw new Exception("The \"" + writer.getClass().getName() + "\" type is not supported.");
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private String resolveUrl(String url){
		String lowurl = url.toLowerCase();
		if (lowurl.startsWith("http://") || lowurl.startsWith("https://")) {
			throw sneakyThrow(new Exception("The Aceoffix server side only supports URLs that start with '/' relative to the root of the current project or relative to the current server page (action), and does not support URLs starting with 'http'. Please check " + url + "."));
		} else if (url.startsWith("/")){
			return url;
		}else{
			int n = this.PHP_SCRIPT_NAME.lastIndexOf('/');
			String p = this.PHP_SCRIPT_NAME.substring(0, n + 1);
			return p + url;
		}
	}


	/**
	 * <p>Instruct the AceOffix control to open the specified document. The documentUrl parameter can be given in one of the following two formats:
	 * Example 1. A server disk path, for example "C:\\MyDocumentPath\\MyDocumentName.docx" or a "file://" path;
	 * Example 2. A URL of a server-side page that returns the document, starting with '/' or relative to the current PHP script.</p>
	 * @param documentUrl The address of the disk file, or the address of a page that returns file content.
	 * @param openMode Indicates how the document is opened (OpenModeType.docNormalEdit: you can edit the opened document)
	 * @param userName The user's display name.
	 */
	public void webOpen(String documentUrl, OpenModeType openMode, String userName){
		if ((documentUrl == null) || documentUrl.equals("")){
			throw sneakyThrow(new Exception("The documentURL parameter cannot be empty."));
		}

		if (PHP_SCRIPT_NAME.equals("")){
			throw sneakyThrow(new Exception("You must call the setPHP_SCRIPT_NAME method to set the PHP_SCRIPT_NAME property. The PHP retrieval method is: $_SERVER['SCRIPT_NAME']."));
		}
		if (PHP_HTTP_HOST.equals("")){
			throw sneakyThrow(new Exception("You must call the setPHP_HTTP_HOST method to set the PHP_HTTP_HOST property. The PHP retrieval method is: $_SERVER['HTTP_HOST']。"));
		}

		final int diskFile = 0;
		final int serverFile = 1;
		int openType = diskFile;
		int n;
		String extension;
		
		n = documentUrl.indexOf(":\\");
		if (n < 0) {
			n = documentUrl.indexOf("file://");
		}
		
		if (n >= 0) {
	    	openType = diskFile;

		    //首先要测试本地文件是否存在
	    	String filePath = documentUrl;
	    	if (filePath.indexOf("file://") >= 0){
	    		filePath = filePath.substring(7);
	    	}
	    	
		    File fi = new File(filePath);
		    if ( !fi.exists() ) {
		        throw sneakyThrow(new Exception("The server disk file \"" + filePath + "\" does not exist."));
		    }
		    String rawExtension = TextCodec.getExtension(filePath);
		    extension = rawExtension.toLowerCase();
		    if (  !(extension.equals(".doc") || extension.equals(".docx") || extension.equals(".docm") || extension.equals(".dot") 
		    	 || extension.equals(".dotx") || extension.equals(".dotm")
		         || extension.equals(".rtf") || extension.equals(".wps")  
		         || extension.equals(".xls") || extension.equals(".xlsx") || extension.equals(".xlsm") || extension.equals(".et") 
		         || extension.equals(".ppt") || extension.equals(".pptx") 
		         || extension.equals(".xml")
		         || extension.equals(".vsd")
		         || extension.equals(".mpp")
		       )
		       ) {
		         throw sneakyThrow(new Exception("The file extension of the server disk document \"" + filePath + "\" to be opened is not yet supported."));
		    }

		}else{
			openType = serverFile;
		}

		//要判断参数类型是否与服务器文档类型相匹配
		if (  documentUrl.toLowerCase().endsWith(".doc") || documentUrl.toLowerCase().endsWith(".docx") 
		   || documentUrl.toLowerCase().endsWith(".docm") || documentUrl.toLowerCase().endsWith(".dot") 
		   || documentUrl.toLowerCase().endsWith(".dotx") || documentUrl.toLowerCase().endsWith(".dotm")
		   || documentUrl.toLowerCase().endsWith(".rtf") || documentUrl.toLowerCase().endsWith(".wps")
		   ) {
		   if ( !(openMode == OpenModeType.docAdmin || openMode == OpenModeType.docRevisionOnly 
			   || openMode == OpenModeType.docCommentOnly || openMode == OpenModeType.docNormalEdit
			   || openMode == OpenModeType.docReadOnly
			   || openMode == OpenModeType.docSubmitForm) ) {
		       throw sneakyThrow(new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent."));
		   }
		} else if (  documentUrl.toLowerCase().endsWith(".xls") || documentUrl.toLowerCase().endsWith(".xlsx") 
			      || documentUrl.toLowerCase().endsWith(".xlsm") || documentUrl.toLowerCase().endsWith(".et")
				  ) {
			   if ( !(openMode == OpenModeType.xlsNormalEdit || openMode == OpenModeType.xlsReadOnly|| openMode == OpenModeType.xlsSubmitForm) ) {
			       throw sneakyThrow(new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent."));
			   }
		} else if (  documentUrl.toLowerCase().endsWith(".ppt") || documentUrl.toLowerCase().endsWith(".pptx")
		   ) {
			   if ( !(openMode == OpenModeType.pptNormalEdit || openMode == OpenModeType.pptReadOnly) ) {
			       throw sneakyThrow(new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent."));
			   }
		} else if ( documentUrl.toLowerCase().endsWith(".vsd")) {
			if ( openMode != OpenModeType.vsdNormalEdit ) {
				throw sneakyThrow(new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent."));
			}
		} else if ( documentUrl.toLowerCase().endsWith(".mpp")) {
			if ( openMode != OpenModeType.mppNormalEdit ) {
				throw sneakyThrow(new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent."));
			}
		}
		
		if (this.documentOpened){
			return;
		}

		switch (openMode) {
			case docRevisionOnly:
			case docAdmin:
			case docNormalEdit:
			case docReadOnly:
			case docSubmitForm:
			case docCommentOnly:
				mimeType = "x-wps";
				break;
			case xlsNormalEdit:
			case xlsReadOnly:
			case xlsSubmitForm:
				mimeType = "x-et";
				break;
			case pptNormalEdit:
			case pptReadOnly:
				mimeType = "x-wpp";
				break;
			default:
				break;
		}

		Element curElem = xmlDoc.createElement("WebOpen");


		// A disk file is served through server.ace with its path and name packed into the id parameter.
		if (openType == diskFile) {

	        String diskPath = documentUrl;
	        if (diskPath.indexOf("file://") >= 0) {
	            diskPath = diskPath.substring(7);
	        }

            int p1 = diskPath.lastIndexOf("/");
            int p2 = diskPath.lastIndexOf("\\");
            if (p1 < p2){
            	p1 = p2;
            }
            String fileName = diskPath.substring(p1 + 1);
            String fInfo = "file=" + TextCodec.copyToTempFile(diskPath) + "&contenttype=application/octet-stream&filename=" + fileName;


            fInfo = TextCodec.encodeScrambled(fInfo);
            fInfo = fInfo.replace("+", "-A");
            fInfo = fInfo.replace("/", "-S");
            fInfo = fInfo.replace("=", "-X");

            curElem.setAttribute("FileName", "/server.ace?aceop=opendiskdoc&id="+fInfo);
		} else {
	        curElem.setAttribute("FileName", resolveUrl(documentUrl));
		}

		curElem.setAttribute("OpenMode", String.valueOf(openMode));
		curElem.setAttribute("UserName", TextCodec.encodeBase64(userName));

		xmlDoc.getDocumentElement().appendChild(curElem);

		documentOpened = true;

	}


	/**
	 * Instruct the AceOffix control to create a new document of the given type.
	 * @param userName The user's display name.
	 * @param documentType The type of the document to create.
	 */
	public void webCreateNew(String userName, DocumentVersion documentType) {
		if (this.documentOpened){
			return;
		}

		if (PHP_SCRIPT_NAME.equals("")){
			throw sneakyThrow(new Exception("You must call the setPHP_SCRIPT_NAME method to set the PHP_SCRIPT_NAME property. The PHP retrieval method is: $_SERVER['SCRIPT_NAME']."));
		}
		if (PHP_HTTP_HOST.equals("")){
			throw sneakyThrow(new Exception("You must call the setPHP_HTTP_HOST method to set the PHP_HTTP_HOST property. The PHP retrieval method is: $_SERVER['HTTP_HOST']。"));
		}

		Element curElem = xmlDoc.createElement("WebOpen");
		

        String templateFileName = "file001.doc";
        OpenModeType openMode = OpenModeType.docNormalEdit;
        String fileName = "newword.doc";
        String contentType = "application/msword";

        switch (documentType) {
        case Word2003:
            mimeType = "x-wps"; //注意：这里不是"msword"类型
            openMode = OpenModeType.docNormalEdit;
            fileName = "newword.doc";
            templateFileName = "file001.doc";
            contentType = "application/msword";
            break;
        case Excel2003:
            mimeType = "x-et";
            openMode = OpenModeType.xlsNormalEdit;
            fileName = "newexcel.xls";
            templateFileName = "file002.xls";
            contentType = "application/x-excel";
            break;
        case PowerPoint2003:
            mimeType = "x-wpp";
            openMode = OpenModeType.pptNormalEdit;
            fileName = "newppt.ppt";
            templateFileName = "file003.ppt";
            contentType = "application/ms-powerpoint";
            break;
        case Word2007:
            mimeType = "x-wps"; //注意：这里不是"msword"类型
            openMode = OpenModeType.docNormalEdit;
            fileName = "newword.docx";
            templateFileName = "file004.docx";
            contentType = "application/msword";
            break;
        case Excel2007:
            mimeType = "x-et";
            openMode = OpenModeType.xlsNormalEdit;
            fileName = "newexcel.xlsx";
            templateFileName = "file005.xlsx";
            contentType = "application/x-excel";
            break;
        case PowerPoint2007:
            mimeType = "x-wpp";
            openMode = OpenModeType.pptNormalEdit;
            fileName = "newppt.pptx";
            templateFileName = "file006.pptx";
            contentType = "application/ms-powerpoint";
            break;
        }

        String fInfo = "file=" + templateFileName + "&contenttype=" + contentType + "&filename=" + fileName;

        fInfo = TextCodec.encodeScrambled(fInfo);
        fInfo = fInfo.replace("+", "-A");
        fInfo = fInfo.replace("/", "-S");
        fInfo = fInfo.replace("=", "-X");

        curElem.setAttribute("FileName", "/server.ace?aceop=createnewdoc&id="+fInfo);
        curElem.setAttribute("OpenMode", String.valueOf(openMode));
		curElem.setAttribute("UserName", TextCodec.encodeBase64(userName));
		xmlDoc.getDocumentElement().appendChild(curElem);

		this.documentOpened = true;
	}
	
	/**
	 * Use the Word compare feature to compare the differences between two documents. In this case, you should use this method instead of the webOpen method.
	 * 
	 * @param documentUrl1 The address of the first document.
	 * @param documentUrl2 The address of the second document.
	 * @param openMode Only supports OpenModeType.docAdmin and OpenModeType.docReadOnly.
	 * @param userName The user's display name.
	 */
    public void wordCompare(String documentUrl1, String documentUrl2, OpenModeType openMode, String userName){
		if ((documentUrl1 == null) || documentUrl1.equals("")){
			throw sneakyThrow(new Exception("The documentURL parameter cannot be empty."));
		}
		if ((documentUrl2 == null) || documentUrl2.equals("")){
			throw sneakyThrow(new Exception("The documentURL2 parameter cannot be empty."));
		}

		// 只允许 docAdmin 和 docReadOnly
		if (openMode != OpenModeType.docAdmin && openMode != OpenModeType.docReadOnly){
			throw sneakyThrow(new Exception("Only 'docAdmin' and 'docReadOnly' are valid for OpenMode here. Also, please ensure that the document to be opened is a Word document."));
		}


		if (PHP_SCRIPT_NAME.equals("")){
			throw sneakyThrow(new Exception("You must call the setPHP_SCRIPT_NAME method to set the PHP_SCRIPT_NAME property. The PHP retrieval method is: $_SERVER['SCRIPT_NAME']."));
		}
		if (PHP_HTTP_HOST.equals("")){
			throw sneakyThrow(new Exception("You must call the setPHP_HTTP_HOST method to set the PHP_HTTP_HOST property. The PHP retrieval method is: $_SERVER['HTTP_HOST']。"));
		}

		mimeType = "x-wps";
		
		int p1 = -1, p2 = -1;

		//先处理第一个文档
		final int diskFile = 0;
		final int serverFile = 1;
		int openType1;
		int openType2;
		openType1 = diskFile; // 0~本地磁盘文件; 1-服务器端文档

		int n;
		String extension;
		
		n = documentUrl1.indexOf(":\\");
		if (n < 0) {
			n = documentUrl1.indexOf("file://");
		}

    	if (n >= 0) {
        	openType1 = diskFile;

    	    //首先要测试本地文件是否存在
        	String filePath = documentUrl1;
        	if (filePath.indexOf("file://") >= 0){
        		filePath = filePath.substring(7);
        	}
    		File fi = new File(filePath);
    		if ( !fi.exists() ) {
    		     throw sneakyThrow(new Exception("The server disk file \"" + filePath + "\" does not exist."));
    		}
	        String rawExtension = TextCodec.getExtension(filePath);
	        extension = rawExtension.toLowerCase();
    		if (  !(extension.equals(".doc") || extension.equals(".docx") || extension.equals(".docm") || extension.equals(".dotx")) ) {
    		      throw sneakyThrow(new Exception("The file extension of the server disk document \"" + filePath + "\" to be opened is not of a Word file."));
    		}
    		
    	}else{
    			openType1 = serverFile;
    	}

		
		
		//处理第二个文档
		openType2 = diskFile; // 0~本地磁盘文件; 1-服务器端文档
		n = documentUrl2.indexOf(":\\");
		if (n < 0) {
			n = documentUrl2.indexOf("file://");
		}

    	if (n >= 0) {
        	openType2 = diskFile;

    	    //首先要测试本地文件是否存在
        	String filePath = documentUrl2;
        	if (filePath.indexOf("file://") >= 0){
        		filePath = filePath.substring(7);
        	}
    		File fi = new File(filePath);
    		if ( !fi.exists() ) {
    		     throw sneakyThrow(new Exception("The server disk file \"" + filePath + "\" does not exist."));
    		}
	        String rawExtension = TextCodec.getExtension(filePath);
	        extension = rawExtension.toLowerCase();
    		if (  !(extension.equals(".doc") || extension.equals(".docx") || extension.equals(".docm") || extension.equals(".dotx")) ) {
    		      throw sneakyThrow(new Exception("The file extension of the server disk document \"" + filePath + "\" to be opened is not of a Word file."));
    		}
    		
    	}else{
			openType2 = serverFile;
    	}
		
		// 已经打开的状态则不再重新打开
		if (this.documentOpened){
			return;
		}

        Element curElem = xmlDoc.createElement("WordCompare");

		if (openType1 == diskFile) {

	        String diskPath = documentUrl1;
	        if (diskPath.indexOf("file://") >= 0) {
	            diskPath = diskPath.substring(7);
	        }
	        
            p1 = diskPath.lastIndexOf("/");
            p2 = diskPath.lastIndexOf("\\");
            if (p1 < p2){
            	p1 = p2;
            }
            String fileName = diskPath.substring(p1 + 1);
            String fInfo = "file=" + TextCodec.copyToTempFile(diskPath) + "&contenttype=application/octet-stream&filename=" + fileName;


            fInfo = TextCodec.encodeScrambled(fInfo);
             fInfo = fInfo.replace("+", "-A");
            fInfo = fInfo.replace("/", "-S");
            fInfo = fInfo.replace("=", "-X");

            curElem.setAttribute("FileName", "/server.ace?aceop=opendiskdoc&id="+fInfo);
		}else {
            curElem.setAttribute("FileName", resolveUrl(documentUrl1));
		}

		if (openType2 == diskFile) {

	        String diskPath = documentUrl2;
	        if (diskPath.indexOf("file://") >= 0) {
	            diskPath = diskPath.substring(7);
	        }
	        
            p1 = diskPath.lastIndexOf("/");
            p2 = diskPath.lastIndexOf("\\");
            if (p1 < p2){
            	p1 = p2;
            }
            String fileName = diskPath.substring(p1 + 1);
            String fInfo = "file=" + TextCodec.copyToTempFile(diskPath) + "&contenttype=application/octet-stream&filename=" + fileName;


            fInfo = TextCodec.encodeScrambled(fInfo);
             fInfo = fInfo.replace("+", "-A");
            fInfo = fInfo.replace("/", "-S");
            fInfo = fInfo.replace("=", "-X");

            curElem.setAttribute("FileName2", "/server.ace?aceop=opendiskdoc&id="+fInfo);
		}else{
            curElem.setAttribute("FileName2", resolveUrl(documentUrl2));
		}

		curElem.setAttribute("OpenMode", String.valueOf(openMode));
		curElem.setAttribute("UserName", TextCodec.encodeBase64(userName));

		xmlDoc.getDocumentElement().appendChild(curElem);

		this.documentOpened = true;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
