/*
 * Builds the HTML fragment that hosts a browser-side document control for one servlet request, and
 * hands the control its settings. Setters and addCustomToolButton record options, either in fields
 * or in a persistent DOM tree. webOpen, webCreateNew and wordCompare add a single open instruction
 * to that tree, and setWriter stores extra markup taken from a writer object. getHtml then clones
 * the tree, adds an element for each option that differs from its default plus the request
 * cookies, and serializes the result. It embeds that result, encoded, in a hidden input placed
 * ahead of a placeholder div, so every configuration call must come before getHtml.
 */
package com.dradavan.aceoffix;

import java.nio.charset.StandardCharsets;
import com.dradavan.aceoffix.excel.XmlSerializer;

import java.io.File;

import lombok.SneakyThrows;

/**
 * <p><b>AceoffixCtrl</b> is the class of the Aceoffix Office control plug-in FOR Java.
 * <p>On the Web server, instantiate the <i>AceoffixCtrl</i> class, then set its properties, and finally use the <b>getHtml</b> method to generate the Office control&#39;s HTML tag code to return to the client.
 */
public class AceoffixCtrl{
	/**
	 * Persistent DOM whose root element is AceoffixCtrl. It keeps only what is added before
	 * rendering (custom tool buttons and the open or compare instruction), while buildHtml writes
	 * option elements into a clone of it.
	 */
	private org.w3c.dom.Document xmlDoc;
	private org.w3c.dom.Element extraElement;
	/**
	 * Container element under the root of xmlDoc. The first addCustomToolButton call creates it
	 * and later calls reuse it, so buttons keep the order in which they were added.
	 */
	private org.w3c.dom.Element customToolButtons;
	private jakarta.servlet.http.HttpServletRequest request;

	private String tagId;
	private String caption;
	private String serverPageUrl;
	private BorderStyleType borderStyle;        		
	private java.awt.Color borderColor;         			
	private ThemeType theme;               
	private boolean titlebar;                    
	private java.awt.Color titlebarColor;
	private java.awt.Color titlebarTextColor;
	private boolean menubar;                   		
	private boolean customToolbar;               	
	private boolean officeToolbars;            		
	private boolean allowCopy;             	
	private boolean disableCopyOnly;           		
	private String fileTitle;
	private String saveFilePage;
	private String saveDataPage;
	private int saveFileMaxSize;
	private boolean compressDocument;
	private String httpBasicUserName;
	private String httpBasicPassword;
	private int timeSlice;
	private String afterDocumentOpenedFunction;
	private String afterDocumentClosedFunction;
	private String afterDocumentSavedFunction;
	private String beforeDocumentClosedFunction;
	private String beforeDocumentSavedFunction;
	private String onWordDataRegionClickFunction;
	private String onExcelCellClickFunction;
	private String onWordSelectionChangeFunction;
	private String customRibbon;
	private String protectPassword;
	private OfficeVendorType officeVendor;
	/**
	 * Shared by webOpen, webCreateNew and wordCompare: after any one of them has appended its
	 * instruction, the others return without adding a second one.
	 */
	private boolean opened;
	/**
	 * Markup produced by setWriter. buildHtml appends it unchanged right after the first hidden
	 * input; an empty string adds nothing.
	 */
	private String writerState;
	private boolean enableUserProtection;
	/**
	 * Type code sent in the second hidden input. The open methods set it to "x-wps", "x-et" or
	 * "x-wpp", and it stays "x-wps" until one of them changes it.
	 */
	private String documentType;

	/**
	 * Constructor of AceoffixCtrl
	 * @param request ServletRequest object of the current request
	 */
	public AceoffixCtrl(jakarta.servlet.http.HttpServletRequest request) {
		// The request must be non-null, because serverPageUrl is built from it below and
		// resolveUrl and setWriter later read its servlet path. serverPageUrl joins scheme, "://",
		// server name, ":", port, context path and "/server.ace", so the port always appears
		// explicitly, even when it is the scheme's default.
		this.request = request;
		//在浏览器显示的Office控件对象标签&lt;object&gt;的ID值
		this.tagId = "";
		//边框的样式
		this.borderStyle = BorderStyleType.BorderFlat;
		//边框颜色
		this.borderColor = null;
		//Office控件窗口主题
		this.theme = ThemeType.Office2007;
		//是否显示Office控件窗口标题栏
		this.titlebar = true;
		//Office控件窗口标题栏的背景色
		this.titlebarColor = null;
		//Office控件窗口标题栏的文字的颜色
		this.titlebarTextColor = null;
		//是否显示Office控件窗口菜单栏
		this.menubar = false;
		//是否显示Office控件窗口的自定义工具栏
		this.customToolbar = true;
		//是否显示Office控件窗口的Office工具栏或Ribbon功能区
		this.officeToolbars = true;
		//是否允许文档复制
		this.allowCopy = true;
		//在不禁止鼠标右键功能的前提下，禁止Office控件中文档的复制、剪切、粘贴功能。
		this.disableCopyOnly = false;
		//Office控件窗口标题栏和左下角状态栏中显示的标题文字。
		this.caption = "";
		//当前打开文件的文件名。
		this.fileTitle = "";
		//服务器端页面地址
		this.serverPageUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/server.ace";
		//用户保存文档时的URL地址
		this.saveFilePage = "";
		//用户保存文档数据时的URL地址
		this.saveDataPage = "";
		//上传文档文件大小限制
		this.saveFileMaxSize = 0;
		//是否对上传文档进行压缩传送
		this.compressDocument = false;
		//执行Http Post操作所需要的用户名
		this.httpBasicUserName = "";
		//执行Http Post操作所需要的密码
		this.httpBasicPassword = "";
		//时间间隔
		this.timeSlice = 0;
		//打开文档后需要执行的JavaScript函数
		this.afterDocumentOpenedFunction = "";
		//关闭文档后需要执行的JavaScript函数
		this.afterDocumentClosedFunction = "";
		//保存文档后需要执行的JavaScript函数
		this.afterDocumentSavedFunction = "";
		//关闭文档前需要执行的JavaScript函数
		this.beforeDocumentClosedFunction = "";
		//保存文档前需要执行的JavaScript函数
		this.beforeDocumentSavedFunction = "";
		//当单击Word文档中的数据区域后需要执行的JavaScript函数
		this.onWordDataRegionClickFunction = "";
		//当Word选择区发生变化时需要执行的JavaScript函数
		this.onWordSelectionChangeFunction = "";
		//当单击Excel文档中的单元格后需要执行的JavaScript函数
		this.onExcelCellClickFunction = "";
		//保留的XML节点
		this.extraElement = null;
		//自定义工具栏按钮的XML节点
		this.customToolButtons = null;
		//Office控件的厂家
		this.officeVendor = OfficeVendorType.AutoSelect;
		//自定义Ribbon功能区
		this.customRibbon = "";
		//保护文档的密码
		this.protectPassword = "";
		//是否启用基于用户登录的文档保护功能
		this.enableUserProtection = false;
		//当前打开文件的文件类型
		this.documentType = "x-wps";
		//是否已经执行过打开或新建文档操作
		this.opened = false;
		//Writer对象的状态代码
		this.writerState = "";
		//初始化
		try {
			// Parses a fixed document that holds only an empty AceoffixCtrl root; the open methods
			// and addCustomToolButton later add child elements to that root.
			java.io.ByteArrayInputStream bin = new java.io.ByteArrayInputStream("""
					<?xml version="1.0" encoding="UTF-8"?><AceoffixCtrl></AceoffixCtrl>""".getBytes());
			// With the disallow-doctype-decl feature on, the parser rejects any input that
			// contains a DOCTYPE declaration; the fixed input here has none, so parsing still
			// succeeds.
			javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			//不处理XML中的DTD部分
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			this.xmlDoc = factory.newDocumentBuilder().parse(bin);
		}
		catch (Exception e) {
		}
	}

	/**
	 * <p>保留的方法，不执行任何操作。
	 */
	public void setTagId(String id) {
	}
	
	/**
	 * Works on a deep clone of xmlDoc, so the option elements added here never reach the stored
	 * tree and calling getHtml twice gives the same XML instead of duplicated elements. An option
	 * is written only when it differs from the constructor default, so an absent element stands
	 * for the default value. Elements appear in the order of the checks below.
	 */
	private String buildHtml() {
		org.w3c.dom.Document doc = (org.w3c.dom.Document) this.xmlDoc.cloneNode(true);
		org.w3c.dom.Element rootElement = doc.getDocumentElement();
		org.w3c.dom.Element xmlItem;
		// The number sent is the constant's ordinal, so it depends on the declaration order of
		// BorderStyleType; reordering its constants changes the value sent for the same setting.
		if (this.borderStyle != BorderStyleType.BorderFlat) {
			xmlItem = doc.createElement("BorderStyle");
			xmlItem.appendChild(doc.createTextNode(String.valueOf(this.borderStyle.ordinal())));
			rootElement.appendChild(xmlItem);
		}
		if (this.borderColor != null) {
			// A null color writes no element. Otherwise the colour is packed red-first, e.g. red
			// 16, green 32, blue 64 gives 16 + 8192 + 4194304 = 4202512.
			int color = toRgbInt(this.borderColor);
			xmlItem = doc.createElement("BorderColor");
			xmlItem.appendChild(doc.createTextNode(String.valueOf(color)));
			rootElement.appendChild(xmlItem);
		}
		// Office2007 is never written. Inside the switch, Office2010 maps to "2", CustomStyle to
		// "0", and any other constant keeps the initial "1".
		if (this.theme != ThemeType.Office2007) {
			String themeId = "1";
			switch (this.theme) {
			case Office2007:
				themeId = "1";
				break;
			case Office2010:
				themeId = "2";
				break;
			case CustomStyle:
				themeId = "0";
				break;
			default:
				break;
			}
			xmlItem = doc.createElement("Theme");
			xmlItem.appendChild(doc.createTextNode(themeId));
			rootElement.appendChild(xmlItem);
		}
		if (!this.titlebar) {
			xmlItem = doc.createElement("Titlebar");
			xmlItem.appendChild(doc.createTextNode("0"));
			rootElement.appendChild(xmlItem);
		}
		if (this.titlebarColor != null) {
			int color = toRgbInt(this.titlebarColor);
			xmlItem = doc.createElement("TitlebarColor");
			xmlItem.appendChild(doc.createTextNode(String.valueOf(color)));
			rootElement.appendChild(xmlItem);
		}
		if (this.titlebarTextColor != null) {
			int color = toRgbInt(this.titlebarTextColor);
			xmlItem = doc.createElement("TitlebarTextColor");
			xmlItem.appendChild(doc.createTextNode(String.valueOf(color)));
			rootElement.appendChild(xmlItem);
		}
		// 菜单栏始终隐藏
		xmlItem = doc.createElement("Menubar");
		xmlItem.appendChild(doc.createTextNode("0"));
		rootElement.appendChild(xmlItem);
		if (!this.customToolbar) {
			xmlItem = doc.createElement("CustomToolbar");
			xmlItem.appendChild(doc.createTextNode("0"));
			rootElement.appendChild(xmlItem);
		}
		if (!this.officeToolbars) {
			xmlItem = doc.createElement("OfficeToolbars");
			xmlItem.appendChild(doc.createTextNode("0"));
			rootElement.appendChild(xmlItem);
		}
		if (!this.allowCopy) {
			xmlItem = doc.createElement("AllowCopy");
			xmlItem.appendChild(doc.createTextNode("0"));
			rootElement.appendChild(xmlItem);
		}
		if (this.disableCopyOnly) {
			xmlItem = doc.createElement("DisableCopyOnly");
			xmlItem.appendChild(doc.createTextNode("1"));
			rootElement.appendChild(xmlItem);
		}
		// The String options must be non-null, because equals is called on each of them. Caption,
		// FileTitle and CustomRibbon pass through TextCodec.encodeBase64, while URLs, function
		// names and credentials are written as given.
		if (!this.caption.equals("")) {
			xmlItem = doc.createElement("Caption");
			xmlItem.appendChild(doc.createTextNode(TextCodec.encodeBase64(this.caption)));
			rootElement.appendChild(xmlItem);
		}
		if (!this.fileTitle.equals("")) {
			xmlItem = doc.createElement("FileTitle");
			xmlItem.appendChild(doc.createTextNode(TextCodec.encodeBase64(this.fileTitle)));
			rootElement.appendChild(xmlItem);
		}
		if (!this.serverPageUrl.equals("")) {
			xmlItem = doc.createElement("ServerPage");
			xmlItem.appendChild(doc.createTextNode(this.serverPageUrl));
			rootElement.appendChild(xmlItem);
		}
		if (!this.saveFilePage.equals("")) {
			xmlItem = doc.createElement("SaveFilePage");
			// resolveUrl runs here, at render time. An absolute http or https save URL therefore
			// throws from getHtml rather than from setSaveFilePage or setSaveDataPage.
			xmlItem.appendChild(doc.createTextNode(this.resolveUrl(this.saveFilePage)));
			rootElement.appendChild(xmlItem);
		}
		if (!this.saveDataPage.equals("")) {
			xmlItem = doc.createElement("SaveDataPage");
			xmlItem.appendChild(doc.createTextNode(this.resolveUrl(this.saveDataPage)));
			rootElement.appendChild(xmlItem);
		}
		// Zero or a negative size writes no element.
		if (this.saveFileMaxSize > 0) {
			xmlItem = doc.createElement("SaveFileMaxSize");
			xmlItem.appendChild(doc.createTextNode(String.valueOf(this.saveFileMaxSize)));
			rootElement.appendChild(xmlItem);
		}
		if (this.compressDocument) {
			xmlItem = doc.createElement("CompressDocument");
			xmlItem.appendChild(doc.createTextNode("1"));
			rootElement.appendChild(xmlItem);
		}
		if (!this.httpBasicUserName.equals("")) {
			xmlItem = doc.createElement("HTTPBasic_UserName");
			xmlItem.appendChild(doc.createTextNode(this.httpBasicUserName));
			rootElement.appendChild(xmlItem);
		}
		if (!this.httpBasicPassword.equals("")) {
			xmlItem = doc.createElement("HTTPBasic_Password");
			xmlItem.appendChild(doc.createTextNode(this.httpBasicPassword));
			rootElement.appendChild(xmlItem);
		}
		// Like the size limit, the interval is written only when it is above zero.
		if (this.timeSlice > 0) {
			xmlItem = doc.createElement("TimeSlice");
			xmlItem.appendChild(doc.createTextNode(String.valueOf(this.timeSlice)));
			rootElement.appendChild(xmlItem);
		}
		if (!this.afterDocumentOpenedFunction.equals("")) {
			xmlItem = doc.createElement("JsFunction_AfterDocumentOpened");
			xmlItem.appendChild(doc.createTextNode(this.afterDocumentOpenedFunction));
			rootElement.appendChild(xmlItem);
		}
		if (!this.afterDocumentClosedFunction.equals("")) {
			xmlItem = doc.createElement("JsFunction_AfterDocumentClosed");
			xmlItem.appendChild(doc.createTextNode(this.afterDocumentClosedFunction));
			rootElement.appendChild(xmlItem);
		}
		if (!this.afterDocumentSavedFunction.equals("")) {
			xmlItem = doc.createElement("JsFunction_AfterDocumentSaved");
			xmlItem.appendChild(doc.createTextNode(this.afterDocumentSavedFunction));
			rootElement.appendChild(xmlItem);
		}
		if (!this.beforeDocumentClosedFunction.equals("")) {
			xmlItem = doc.createElement("JsFunction_BeforeDocumentClosed");
			xmlItem.appendChild(doc.createTextNode(this.beforeDocumentClosedFunction));
			rootElement.appendChild(xmlItem);
		}
		if (!this.beforeDocumentSavedFunction.equals("")) {
			xmlItem = doc.createElement("JsFunction_BeforeDocumentSaved");
			xmlItem.appendChild(doc.createTextNode(this.beforeDocumentSavedFunction));
			rootElement.appendChild(xmlItem);
		}
		if (!this.onWordDataRegionClickFunction.equals("")) {
			xmlItem = doc.createElement("JsFunction_OnWordDataRegionClick");
			xmlItem.appendChild(doc.createTextNode(this.onWordDataRegionClickFunction));
			rootElement.appendChild(xmlItem);
		}
		if (!this.onWordSelectionChangeFunction.equals("")) {
			xmlItem = doc.createElement("JsFunction_OnWordSelectionChange");
			xmlItem.appendChild(doc.createTextNode(this.onWordSelectionChangeFunction));
			rootElement.appendChild(xmlItem);
		}
		if (!this.onExcelCellClickFunction.equals("")) {
			xmlItem = doc.createElement("JsFunction_OnExcelCellClick");
			xmlItem.appendChild(doc.createTextNode(this.onExcelCellClickFunction));
			rootElement.appendChild(xmlItem);
		}
		if (!this.customRibbon.equals("")) {
			xmlItem = doc.createElement("CustomRibbon");
			xmlItem.appendChild(doc.createTextNode(TextCodec.encodeBase64(this.customRibbon)));
			rootElement.appendChild(xmlItem);
		}
		if (!this.protectPassword.equals("")) {
			xmlItem = doc.createElement("ProtectPassword");
			xmlItem.appendChild(doc.createTextNode(this.protectPassword));
			rootElement.appendChild(xmlItem);
		}
		// AutoSelect is omitted; any other vendor is sent as its ordinal, so it depends on the
		// declaration order of OfficeVendorType.
		if (this.officeVendor != OfficeVendorType.AutoSelect) {
			xmlItem = doc.createElement("OfficeVendor");
			xmlItem.appendChild(doc.createTextNode(String.valueOf(this.officeVendor.ordinal())));
			rootElement.appendChild(xmlItem);
		}
		if (this.enableUserProtection) {
			xmlItem = doc.createElement("EnableUserProtection");
			xmlItem.appendChild(doc.createTextNode("1"));
			rootElement.appendChild(xmlItem);
		}
		// Forwards every cookie of the current request. For cookies a=1 and b=2 the loop builds
		// "a=1;b=2;", which is then encoded and prefixed with "$UTF8$". A request without cookies
		// adds no element.
		if (this.request != null) {
			jakarta.servlet.http.Cookie[] cookies = this.request.getCookies();
			if (cookies != null) {
				String ck = "";
				for (int i = 0; i < cookies.length; i++) {
					jakarta.servlet.http.Cookie cookie = cookies[i];
					ck += cookie.getName() + "=" + cookie.getValue() + ";";
				}
				if (ck != "") {
					ck = "$UTF8$" + TextCodec.encodeBase64(ck);
					xmlItem = doc.createElement("CookiesHttpOnly");
					xmlItem.appendChild(doc.createTextNode(ck));
					rootElement.appendChild(xmlItem);
				}
			}
		}
		// The tree is serialized into an in-memory byte stream and then read back as UTF-8; the
		// serializer's output encoding and this decoding must agree.
		java.io.ByteArrayOutputStream ms = new java.io.ByteArrayOutputStream();
		XmlSerializer sr = new XmlSerializer(ms);
		sr.writeNode(doc, null, 0);
		String xmlCode = ms.toString(StandardCharsets.UTF_8);
		// Output order: a hidden input holding the scrambled XML, then the writer markup, a hidden
		// input holding the scrambled document type, and finally the placeholder div that shows
		// the server version.
		xmlCode = "<input type=\"hidden\" name=\"__VIEWSTATEOFXCTRL\" id=\"__VIEWSTATEOFXCTRL\" value=\"" + TextCodec.encodeScrambled(xmlCode) + "\" />" + this.writerState;
		xmlCode = xmlCode + "<input type=\"hidden\" name=\"__VIEWSTATEOFXTYPE\" id=\"__VIEWSTATEOFXTYPE\" value=\"" + TextCodec.encodeScrambled(this.documentType) + "\" />\n\n";
		xmlCode = xmlCode + "<div id=\"acewebctrl_div\" align=\"center\" style=\"background-color:white;width:100%; height:100%; padding:0px;margin:0px;border:1px solid #999;box-sizing:border-box;\">\n";
		xmlCode = xmlCode + "<!--<aceapi id='aceoffixctrl' type='application/x-aceoffix'></aceapi>--><br />" + "<p>Aceoffix Control</p><p>Server-Version=" + PoSysInfo.getServerVersion() + "</p>";
		xmlCode += "</div>\n";
		return xmlCode;
	}

	/**
	 * <p>生成Office控件在Web页面中的HTML标签代码。tagId参数不被使用。
	 * @param tagId 指定Office控件标签的的ID值
	 * @return Office控件的HTML标签代码
	 * @deprecated
	 */
	@Deprecated
	public String getHtmlCode(String tagId) {
		// All three render methods delegate to buildHtml; nothing is cached, so each call reflects
		// the state at that moment.
		return buildHtml();
	}
	
	/**
	 * <p>生成Office控件在Web页面中的HTML标签代码。另，请注意AceoffixCtrl类的本方法必须在所有属性设置完毕后再被调用。
	 * @return 生成包含Office控件的HTML标签代码
	 * @deprecated
	 */
	@Deprecated
	public String getHtmlCode() {
		return buildHtml();
	}

	/**
	 * <p>生成Office控件在Web页面中写入的在HTML代码（一般为&lt;div&gt;标签及以下部分）。另，请注意AceoffixCtrl类的本方法必须在所有属性设置完毕后再被调用。
	 * @return 生成包含Office控件的HTML标签代码
	 */
	public String getHtml() {
		// Call this after every setter and open method, since later changes do not affect HTML
		// that has already been returned.
		return buildHtml();
	}

	/**
	 * <p>设置Office控件窗口的边框样式。默认为：BorderFlat。
	 * @param borderStyle 设置边框样式的值
	 */
	public void setBorderStyle(BorderStyleType borderStyle) {
		// A null style would fail in buildHtml only if it differs from BorderFlat and ordinal is
		// called on it, so pass a constant.
		this.borderStyle = borderStyle;
	}

	/**
	 * <p>设置Office控件窗口的边框颜色。默认为空。
	 * @param borderColor 设置为java.awt.Color格式的边框颜色
	 */
	public void setBorderColor(java.awt.Color borderColor) {
		// Null means no colour element is sent; alpha is ignored when the colour is packed.
		this.borderColor = borderColor;
	}

	/**
	 * <p>设置Office控件窗口的功能区和菜单栏的主题风格。默认为：Office2007。
	 * @param theme 设置功能区和菜单栏的主题风格的值
	 */
	public void setTheme(ThemeType theme) {
		// Only Office2010 and CustomStyle change what is sent; see buildHtml for the mapping.
		this.theme = theme;
	}

	/**
	 * <p>设置是否显示Office控件窗口标题栏。默认为：True，显示。
	 * @param titlebar 设置标题栏是否显示的值
	 */
	public void setTitlebar(boolean titlebar) {
		this.titlebar = titlebar;
	}

	/**
	 * <p>设置Office控件窗口标题栏的背景色。默认为空。
	 * @param titlebarColor 设置为java.awt.Color格式的标题栏的背景色的值
	 */
	public void setTitlebarColor(java.awt.Color titlebarColor) {
		this.titlebarColor = titlebarColor;
	}

	/**
	 * <p>设置Office控件窗口标题栏的文字的颜色。默认为空。
	 * @param titlebarTextColor 设置为java.awt.Color格式的标题栏文字的颜色文字的颜色
	 */
	public void setTitlebarTextColor(java.awt.Color titlebarTextColor) {
		this.titlebarTextColor = titlebarTextColor;
	}

	/**
	 * <p>设置是否显示Office控件窗口的自定义工具栏。默认为：True，显示。
	 * @param customToolbar 设置自定义工具栏是否显示的值
	 */
	public void setCustomToolbar(boolean customToolbar) {
		this.customToolbar = customToolbar;
	}

	/**
	 * <p>设置是否显示Office控件窗口的Office工具栏或功能区。默认为：True，显示。
	 * @param officeToolbars 设置是否显示Office工具栏或功能区的值
	 */
	public void setOfficeToolbars(boolean officeToolbars) {
		this.officeToolbars = officeToolbars;
	}

	/**
	 * <p>设置Office控件窗口标题栏和左下角状态栏中显示的标题文字。默认为：空。
	 * @param caption 设置标题文字值的字符串
	 */
	public void setCaption(String caption) {
		// Must not be null, because buildHtml compares it with the empty string; an empty caption
		// sends nothing.
		this.caption = caption;
	}

	/**
	 * <p>设置是否允许文档复制。默认为：True，允许。
	 * @param allowCopy 设置文档复制的允许或禁止的值
	 */
	public void setAllowCopy(boolean allowCopy) {
		this.allowCopy = allowCopy;
	}

	/**
	 * <p>在不禁止鼠标右键功能的前提下，设置是否禁止Office控件中文档的复制、剪切、粘贴功能。
	 * @param disableCopyOnly 设置在不禁止鼠标右键功能的前提下，禁止Office控件中文档的复制、剪切、粘贴功能的值
	 */
	public void setDisableCopyOnly(boolean disableCopyOnly) {
		this.disableCopyOnly = disableCopyOnly;
	}

	/**
	 * <p>设置当前打开文件的文件名。
	 * @param fileTitle 当前打开文件的文件名的值
	 */
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	/**
	 * <p>保留的方法，不执行任何操作。
	 * @param serverPage 文档处理支持页面的URL地址
	 */
	public void setServerPage(String serverPage) {
	}

	/**
	 * <p>设置用户保存文档时的URL地址。
	 * @param saveFilePage 保存文档的URL地址
	 */
	public void setSaveFilePage(String saveFilePage) {
		// May be relative to the current servlet path or start with "/"; it is resolved in
		// buildHtml, and absolute http or https URLs are rejected there.
		this.saveFilePage = saveFilePage;
	}

	/**
	 * <p>设置用户保存文档数据时的URL地址。
	 * @param saveDataPage 保存文档数据的URL地址
	 */
	public void setSaveDataPage(String saveDataPage) {
		this.saveDataPage = saveDataPage;
	}

	/**
	 * <p>设置上传文档文件大小限制。默认为0。
	 * @param saveFileMaxSize 允许保存的文件大小的限值
	 */
	public void setSaveFileMaxSize(int saveFileMaxSize) {
		// Only values above zero are sent.
		this.saveFileMaxSize = saveFileMaxSize;
	}

	/**
	 * <p>设置在向Web服务器端上传文档时，是否对上传文档进行压缩传送。默认为：False。
	 * @param compressDocument 设置文档上传传送的是否压缩传送的值
	 */
	public void setCompressDocument(boolean compressDocument) {
		this.compressDocument = compressDocument;
	}

	/**
	 * <p>设置执行Http Post操作所需要的用户名。仅支持http基本身份验证方式。
	 * @param httpBasicUserName 执行Http Post操作所需要的用户名字符串
	 */
	public void setHTTPBasic_UserName(String httpBasicUserName) {
		this.httpBasicUserName = httpBasicUserName;
	}

	/**
	 * <p>设置执行Http Post操作所需要的密码。仅支持http基本身份验证方式。
	 * @param httpBasicPassword 执行Http Post操作所需要的密码字符串
	 */
	public void setHTTPBasic_Password(String httpBasicPassword) {
		// Sent as given inside the scrambled XML; an empty string sends nothing.
		this.httpBasicPassword = httpBasicPassword;
	}

	/**
	 * <p>设置间隔时间。默认值为0。
	 * @param timeSlice 间隔时间值
	 */
	public void setTimeSpan(int timeSlice) {
		// Stored in timeSlice and sent only when above zero.
		this.timeSlice = timeSlice;
	}

	/**
	 * <p>设置打开文档后需要执行的JavaScript函数。默认为空。
	 * @param functionName 需要执行的JavaScript函数的函数名
	 */
	public void setJsFunction_AfterDocumentOpened(String functionName) {
		this.afterDocumentOpenedFunction = functionName;
	}

	/**
	 * <p>设置关闭文档后需要执行的JavaScript函数。默认为空。
	 * @param functionName 需要执行的JavaScript函数的函数名
	 */
	public void setJsFunction_AfterDocumentClosed(String functionName) {
		this.afterDocumentClosedFunction = functionName;
	}

	/**
	 * <p>设置保存文档后需要执行的JavaScript函数。默认为空。
	 * @param functionName 需要执行的JavaScript函数的函数名
	 */
	public void setJsFunction_AfterDocumentSaved(String functionName) {
		this.afterDocumentSavedFunction = functionName;
	}

	/**
	 * <p>设置关闭文档前需要执行的JavaScript函数。默认为空。
	 * @param functionName 需要执行的JavaScript函数的函数名
	 */
	public void setJsFunction_BeforeDocumentClosed(String functionName) {
		this.beforeDocumentClosedFunction = functionName;
	}

	/**
	 * <p>设置保存文档前需要执行的JavaScript函数。默认为空。
	 * @param functionName 需要执行的JavaScript函数的函数名
	 */
	public void setJsFunction_BeforeDocumentSaved(String functionName) {
		this.beforeDocumentSavedFunction = functionName;
	}

	/**
	 * <p>设置当单击Word文档中的数据区域后需要执行的JavaScript函数。默认为空。
	 * @param functionName 需要执行的JavaScript函数的函数名
	 */
	public void setJsFunction_OnWordDataRegionClick(String functionName) {
		this.onWordDataRegionClickFunction = functionName;
	}

	/**
	 * <p>设置当Word编辑区内选择区或鼠标位置发生变化时执行的JavaScript函数。默认为空。
	 * @param functionName 需要执行的JavaScript函数的函数名
	 */
	public void setJsFunction_OnWordSelectionChange(String functionName) {
		this.onWordSelectionChangeFunction = functionName;
	}

	/**
	 * <p>设置当单击Excel文档中的单元格后需要执行的JavaScript函数。默认为空。
	 * @param functionName 需要执行的JavaScript函数的函数名
	 */
	public void setJsFunction_OnExcelCellClick(String functionName) {
		this.onExcelCellClickFunction = functionName;
	}

	/**
	 * <p>设置保护文档的密码。
	 * @param protectPassword 设置保护密码的值
	 */
	public void setProtectPassword(String protectPassword) {
		this.protectPassword = protectPassword;
	}

	/**
	 * <p>设置Office控件的厂家。默认为AutoSelect。
	 * @param officeVendor Office控件的厂家
	 */
	public void setOfficeVendor(OfficeVendorType officeVendor) {
		// Sent as the ordinal unless it is AutoSelect.
		this.officeVendor = officeVendor;
	}

	/**
	 * <p>设置是否启用基于用户登录的文档保护功能。默认为False。
	 * @param enableUserProtection 设置是否启用基于用户登录的文档保护功能的值
	 */
	public void setEnableUserProtection(boolean enableUserProtection) {
		this.enableUserProtection = enableUserProtection;
	}

	/**
	 * Packs a colour as red + 256*green + 65536*blue and ignores alpha; e.g. pure blue (0, 0, 255)
	 * gives 16711680 and pure red gives 255.
	 */
	private static int toRgbInt(java.awt.Color c) {
		return c.getRed() + 256 * c.getGreen() + 65536 * c.getBlue();
	}

	/**
	 * <p>为Office控件添加一个自定义的工具栏自定义按钮。
	 * @param caption Office控件添加的自定义按钮上所显示的文字。
	 * @param jsFunction 点击Office控件工具栏上的自定义按钮时所执行的JavaScript函数名。
	 * @param iconIndex 按钮图标索引号。
	 */
	public void addCustomToolButton(String caption, String jsFunction, int iconIndex) {
		// Lazily creates the container on the persistent xmlDoc, not on a clone, so every button
		// added here appears in each later render.
		if (this.customToolButtons == null) {
			this.customToolButtons = this.xmlDoc.createElement("CustomToolButtons");
			this.xmlDoc.getDocumentElement().appendChild(this.customToolButtons);
		}
		org.w3c.dom.Element p = this.xmlDoc.createElement("ButtonItem");
		// The caption is encoded, while the function name and icon index are written as text; a
		// null jsFunction becomes the literal "null".
		p.setAttribute("Caption", TextCodec.encodeBase64(caption));
		p.setAttribute("JsFunction", String.valueOf(jsFunction));
		p.setAttribute("IconIndex", String.valueOf(iconIndex));
		this.customToolButtons.appendChild(p);
	}

	/**
	 * <p>保存Excel、Word等Writer document库的对象状态值到Aceoffix控件。
	 * @param writer Excel、Word等Writer document库的对象
	 */
	@SneakyThrows
	public void setWriter(Object writer) {
		// Dispatches on the exact runtime class name, so subclasses of the four accepted types are
		// rejected with the exception below.
		String className = writer.getClass().getName();
		if (className.equals("com.dradavan.aceoffix.excelwriter.Workbook")) {
			// Each branch passes the same fixed key string and the current servlet path to the
			// writer's toString; a later call replaces the stored markup.
			this.writerState = ((com.dradavan.aceoffix.excelwriter.Workbook)writer).toString("3D44AFF7A708", request.getServletPath());
		} else if (className.equals("com.dradavan.aceoffix.wordwriter.WordDocument")) {
			this.writerState = ((com.dradavan.aceoffix.wordwriter.WordDocument)writer).toString("3D44AFF7A708", request.getServletPath());
		} else if (className.equals("com.dradavan.aceoffix.excel.WorkbookWriter")) {
			this.writerState = ((com.dradavan.aceoffix.excel.WorkbookWriter)writer).toString("3D44AFF7A708", request.getServletPath());
		} else if (className.equals("com.dradavan.aceoffix.word.WordDocumentWriter")) {
			this.writerState = ((com.dradavan.aceoffix.word.WordDocumentWriter)writer).toString("3D44AFF7A708", request.getServletPath());
		} else {
			// @SneakyThrows lets this checked Exception leave the method without a throws clause.
			throw new Exception("The \"" + writer.getClass().getName() + "\" type is not supported.");
		}
	}

	@SneakyThrows
	private String resolveUrl(String url) {
		String lurl = url.toLowerCase();
		if (lurl.startsWith("http://") || lurl.startsWith("https://")) {
			throw new Exception("The Aceoffix server side only supports URLs that start with '/' relative to the root of the current project or relative to the current server page (action), and does not support URLs starting with 'http'. Please check " + url + ".");
		}
		// Relative URLs are joined to the directory part of the servlet path. For servlet path
		// "/docs/edit", lastIndexOf gives 5, the prefix becomes "/docs/" and "save" resolves to
		// "/docs/save". For an empty servlet path the prefix is "" and the URL is returned
		// unchanged.
		if (!url.startsWith("/")) {
			String curServerPage = this.request.getServletPath();
			int noPos = curServerPage.lastIndexOf('/');
			curServerPage = curServerPage.substring(0, noPos + 1);
			url = curServerPage + url;
		}
		return url;
	}

	/**
	 * <p><b>方法WebOpen</b>用于直接打开文档。
	 * @param documentUrl 指定要打开文档Url，可使用相对路径格式（例如&quot;/test/info.doc&quot;）或服务器磁盘路径（例如&quot;d:\test\info.doc&quot;或&quot;file:///d:/test/info.doc&quot;）。
	 * @param openMode 指定打开模式
	 * @param userName 是当前文档的修订宣誓人。
	 */
	@SneakyThrows
	public void webOpen(String documentUrl, OpenModeType openMode, String userName) {
		// 检测参数
		if (documentUrl == null || documentUrl.equals(""))
			throw new Exception("The documentURL parameter cannot be empty.");
		int i1 = documentUrl.indexOf(":\\");
		if (i1 < 0)
			i1 = documentUrl.indexOf("file://");
		boolean isWebPath = true;
		if (i1 >= 0) {
			isWebPath = false;
			// 是磁盘路径
			String diskPath = documentUrl;
			i1 = documentUrl.indexOf("file://");
			if (i1 >= 0)
				diskPath = diskPath.substring(7);
			File ff = new File(diskPath);
			if (!ff.exists())
				throw new Exception("The server disk file \"" + diskPath + "\" does not exist.");
			// The extension whitelist applies only to disk paths, and the file must already exist.
			// Each empty branch accepts its file family, and anything else throws.
			String fileExtname = TextCodec.getExtension(diskPath);
			fileExtname = fileExtname.toLowerCase();
			if (fileExtname.equals(".doc") || fileExtname.equals(".docx") || fileExtname.equals(".docm")
					|| fileExtname.equals(".dot") || fileExtname.equals(".dotx") || fileExtname.equals(".dotm")
					|| fileExtname.equals(".rtf") || fileExtname.equals(".wps")) {
			} else if (fileExtname.equals(".xls") || fileExtname.equals(".xlsx") || fileExtname.equals(".xlsm")
					|| fileExtname.equals(".et")) {
			} else if (fileExtname.equals(".ppt") || fileExtname.equals(".pptx")) {
			} else if (fileExtname.equals(".xml") || fileExtname.equals(".vsd") || fileExtname.equals(".mpp")) {
			} else {
				throw new Exception("The file extension of the server disk document \""
						+ diskPath + "\" to be opened is not yet supported.");
			}
		}
		// The suffix-to-mode check covers web and disk paths alike, but only for these suffixes. A
		// URL ending in another extension, or carrying a query string after the extension, skips
		// the check and accepts any mode.
		if (documentUrl.toLowerCase().endsWith(".doc") || documentUrl.toLowerCase().endsWith(".docx")
				|| documentUrl.toLowerCase().endsWith(".docm") || documentUrl.toLowerCase().endsWith(".dot")
				|| documentUrl.toLowerCase().endsWith(".dotx") || documentUrl.toLowerCase().endsWith(".dotm")
				|| documentUrl.toLowerCase().endsWith(".rtf") || documentUrl.toLowerCase().endsWith(".wps")) {
			if (openMode == OpenModeType.docAdmin || openMode == OpenModeType.docRevisionOnly ||
					openMode == OpenModeType.docCommentOnly || openMode == OpenModeType.docNormalEdit
					|| openMode == OpenModeType.docReadOnly || openMode == OpenModeType.docSubmitForm) {
			} else {
				throw new Exception(
						"Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
			}
		} else if (documentUrl.toLowerCase().endsWith(".xls") || documentUrl.toLowerCase().endsWith(".xlsx")
				|| documentUrl.toLowerCase().endsWith(".xlsm") || documentUrl.toLowerCase().endsWith(".et")) {
			if (openMode == OpenModeType.xlsNormalEdit || openMode == OpenModeType.xlsReadOnly
					|| openMode == OpenModeType.xlsSubmitForm) {
			} else {
				throw new Exception(
						"Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
			}
		} else if (documentUrl.toLowerCase().endsWith(".ppt") || documentUrl.toLowerCase().endsWith(".pptx")) {
			if (openMode == OpenModeType.pptNormalEdit || openMode == OpenModeType.pptReadOnly) {
			} else {
				throw new Exception(
						"Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
			}
		} else if (documentUrl.toLowerCase().endsWith(".vsd")) {
			if (openMode == OpenModeType.vsdNormalEdit) {
			} else {
				throw new Exception(
						"Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
			}
		} else if (documentUrl.toLowerCase().endsWith(".mpp")) {
			if (openMode == OpenModeType.mppNormalEdit) {
			} else {
				throw new Exception(
						"Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
			}
		}
		// documentType is set before the opened check, so a call that adds no element still
		// changes it. vsd and mpp modes fall to default and leave it as it was.
		switch (openMode) {
		case docRevisionOnly:
		case docAdmin:
		case docNormalEdit:
		case docReadOnly:
		case docSubmitForm:
		case docCommentOnly:
			this.documentType = "x-wps";
			break;
		case xlsNormalEdit:
		case xlsReadOnly:
		case xlsSubmitForm:
			this.documentType = "x-et";
			break;
		case pptNormalEdit:
		case pptReadOnly:
			this.documentType = "x-wpp";
			break;
		default:
			break;
		}
		// 在AceoffixCtrl中，opened只要有过一次打开操作就认为是true。
		if (this.opened)
			return;
		// 建立打开的Xml指令
		org.w3c.dom.Element xmlItem = this.xmlDoc.createElement("WebOpen");
		if (isWebPath) {
			// Web paths are stored resolved, which also throws if the URL starts with http or
			// https.
			xmlItem.setAttribute("FileName", this.resolveUrl(documentUrl));
		} else {
			String diskPath = documentUrl;
			int i = documentUrl.indexOf("file://");
			if (i >= 0)
				diskPath = diskPath.substring(7);
			// The file name is whatever follows the last "/" or "\": for "d:\test\info.doc",
			// lastIndexOf("/") is -1 and lastIndexOf("\") is 7, so fileName is "info.doc".
			i = diskPath.lastIndexOf("/");
			int i2 = diskPath.lastIndexOf("\\");
			if (i < i2)
				i = i2;
			String fileName = diskPath.substring(i + 1);
			String aop = "aceop=opendiskdoc&id=";
			// The id carries the path returned by TextCodec.copyToTempFile, not the original disk
			// path, together with a generic content type and the original file name.
			String opid = "file=" + TextCodec.copyToTempFile(diskPath) + "&contenttype=application/octet-stream&filename="
					+ fileName;
			String encodedId = TextCodec.encodeScrambled(opid);
			// Replacing "+", "/" and "=" with "-A", "-S" and "-X" keeps the scrambled id free of
			// characters with special meaning in a query string; e.g. "ab+/=" becomes "ab-A-S-X".
			encodedId = encodedId.replace("+", "-A");
			encodedId = encodedId.replace("/", "-S");
			encodedId = encodedId.replace("=", "-X");
			aop += encodedId;
			xmlItem.setAttribute("FileName", "/server.ace?" + aop);
		}
		// OpenMode is written as the enum's string form, not its ordinal, unlike the border style
		// and vendor options.
		xmlItem.setAttribute("OpenMode", String.valueOf(openMode));
		xmlItem.setAttribute("UserName", TextCodec.encodeBase64(userName));
		this.xmlDoc.getDocumentElement().appendChild(xmlItem);
		this.opened = true;
	}

	/**
	 * <p><b>方法WebCreateNew</b>用于在Web服务器上新建文档。
	 * @param userName 是当前文档的修订宣誓人。
	 * @param docVer 是创建的文档版本
	 */
	public void webCreateNew(String userName, DocumentVersion docVer) {
		// 在AceoffixCtrl中，opened只要有过一次打开操作就认为是true。
		if (this.opened)
			return;
		// 建立打开的Xml指令
		org.w3c.dom.Element xmlItem = this.xmlDoc.createElement("WebOpen");
		// Word 2003 values are the starting defaults, so an unmatched docVer still produces a .doc
		// instruction while documentType keeps its previous value.
		String fileName = "file001.doc";
		OpenModeType openMode = OpenModeType.docNormalEdit;
		String fileTitle = "newword.doc";
		String contentType = "application/msword";
		// Each version selects a document type, an open mode, a fixed server file name, the title
		// shown to the user and a content type, e.g. Excel2007 gives "x-et", xlsNormalEdit,
		// "file005.xlsx", "newexcel.xlsx".
		switch (docVer) {
		case Word2003:
			this.documentType = "x-wps";
			openMode = OpenModeType.docNormalEdit;
			fileName = "file001.doc";
			fileTitle = "newword.doc";
			contentType = "application/msword";
			break;
		case Excel2003:
			this.documentType = "x-et";
			openMode = OpenModeType.xlsNormalEdit;
			fileName = "file002.xls";
			fileTitle = "newexcel.xls";
			contentType = "application/x-excel";
			break;
		case PowerPoint2003:
			this.documentType = "x-wpp";
			openMode = OpenModeType.pptNormalEdit;
			fileName = "file003.ppt";
			fileTitle = "newppt.ppt";
			contentType = "application/ms-powerpoint";
			break;
		case Word2007:
			this.documentType = "x-wps";
			openMode = OpenModeType.docNormalEdit;
			fileName = "file004.docx";
			fileTitle = "newword.docx";
			contentType = "application/msword";
			break;
		case Excel2007:
			this.documentType = "x-et";
			openMode = OpenModeType.xlsNormalEdit;
			fileName = "file005.xlsx";
			fileTitle = "newexcel.xlsx";
			contentType = "application/x-excel";
			break;
		case PowerPoint2007:
			this.documentType = "x-wpp";
			openMode = OpenModeType.pptNormalEdit;
			fileName = "file006.pptx";
			fileTitle = "newppt.pptx";
			contentType = "application/ms-powerpoint";
			break;
		default:
			break;
		}
		// The id is built and made query-safe in the same way as in webOpen, but with the
		// createnewdoc operation and a fixed server file name instead of a copied disk file.
		String aop = "aceop=createnewdoc&id=";
		String opid = "file=" + fileName + "&contenttype=" + contentType + "&filename=" + fileTitle;
		String encodedId = TextCodec.encodeScrambled(opid);
		encodedId = encodedId.replace("+", "-A");
		encodedId = encodedId.replace("/", "-S");
		encodedId = encodedId.replace("=", "-X");
		aop += encodedId;
		xmlItem.setAttribute("FileName", "/server.ace?" + aop);
		xmlItem.setAttribute("OpenMode", String.valueOf(openMode));
		// userName is encoded like the caption; the element then goes into the persistent tree and
		// marks the control as opened.
		xmlItem.setAttribute("UserName", TextCodec.encodeBase64(userName));
		this.xmlDoc.getDocumentElement().appendChild(xmlItem);
		this.opened = true;
	}

	/**
	 * <p><b>WordCompare方法</b>用于执行文档的内容比较。
	 * @param documentUrl 第一个Word文档文件<b>路径</b>。
	 * @param documentUrl2 第二个Word文档文件<b>路径</b>。
	 * @param openMode Word文档打开方式，只有docReadOnly和docAdmin模式有效。
	 * @param userName 是当前文档的修订宣誓人。
	 */
	@SneakyThrows
	public void wordCompare(String documentUrl, String documentUrl2, OpenModeType openMode, String userName) {
		// 检测参数
		if (documentUrl == null || documentUrl.equals(""))
			throw new Exception("The documentURL parameter cannot be empty.");
		// Both URLs are checked for emptiness before the mode and extension checks, so the first
		// problem found decides the message.
		if (documentUrl2 == null || documentUrl2.equals(""))
			throw new Exception("The documentURL2 parameter cannot be empty.");
		// Only docAdmin and docReadOnly pass; every other mode, including null, throws.
		if (openMode == OpenModeType.docAdmin || openMode == OpenModeType.docReadOnly) {
		} else {
			throw new Exception(
					"Only 'docAdmin' and 'docReadOnly' are valid for OpenMode here. Also, please ensure that the document to be opened is a Word document.");
		}
		// Comparison always uses the word-processing type, set before the opened check, as in
		// webOpen.
		this.documentType = "x-wps";
		int i1;
		i1 = documentUrl.indexOf(":\\");
		if (i1 < 0)
			i1 = documentUrl.indexOf("file://");
		boolean isWebPath = true;
		if (i1 >= 0) {
			isWebPath = false;
			// 是磁盘路径
			String diskPath = documentUrl;
			i1 = documentUrl.indexOf("file://");
			if (i1 >= 0)
				diskPath = diskPath.substring(7);
			File ff = new File(diskPath);
			if (!ff.exists())
				throw new Exception("The server disk file \"" + diskPath + "\" does not exist.");
			// The disk-path whitelist here is narrower than in webOpen: only .doc, .docx, .docm
			// and .dotx are accepted. Web paths get no extension check at all.
			String fileExtname = TextCodec.getExtension(diskPath);
			fileExtname = fileExtname.toLowerCase();
			if (fileExtname.equals(".doc") || fileExtname.equals(".docx") || fileExtname.equals(".docm")
					|| fileExtname.equals(".dotx")) {
			} else {
				throw new Exception("The file extension of the server disk document \"" + diskPath + "\" to be opened is not of a Word file.");
			}
		}
		boolean isWebPath2 = true;
		// The second URL goes through the same disk-path detection, existence check and extension
		// check as the first, with its own isWebPath2 flag.
		i1 = documentUrl2.indexOf(":\\");
		if (i1 < 0)
			i1 = documentUrl2.indexOf("file://");
		if (i1 >= 0) {
			isWebPath2 = false;
			// 是磁盘路径
			String diskPath2 = documentUrl2;
			i1 = documentUrl2.indexOf("file://");
			if (i1 >= 0)
				diskPath2 = diskPath2.substring(7);
			File ff = new File(diskPath2);
			if (!ff.exists())
				throw new Exception("The server disk file \"" + diskPath2 + "\" does not exist.");
			String fileExtname2 = TextCodec.getExtension(diskPath2);
			fileExtname2 = fileExtname2.toLowerCase();
			if (fileExtname2.equals(".doc") || fileExtname2.equals(".docx") || fileExtname2.equals(".docm")
					|| fileExtname2.equals(".dotx")) {
			} else {
				throw new Exception("The file extension of the server disk document \"" + diskPath2 + "\" to be opened is not of a Word file.");
			}
		}
		// 在AceoffixCtrl中，opened只要有过一次打开操作就认为是true。
		if (this.opened)
			return;
		// 建立打开的Xml指令
		org.w3c.dom.Element xmlItem = this.xmlDoc.createElement("WordCompare");
		// FileName and FileName2 are each built independently, so one web path and one disk path
		// can be mixed in a single compare instruction.
		if (isWebPath) {
			xmlItem.setAttribute("FileName", this.resolveUrl(documentUrl));
		} else {
			String diskPath = documentUrl;
			int i = documentUrl.indexOf("file://");
			if (i >= 0)
				diskPath = diskPath.substring(7);
			i = diskPath.lastIndexOf("/");
			int i2 = diskPath.lastIndexOf("\\");
			if (i < i2)
				i = i2;
			String fileName = diskPath.substring(i + 1);
			String aop = "aceop=opendiskdoc&id=";
			String opid = "file=" + TextCodec.copyToTempFile(diskPath) + "&contenttype=application/octet-stream&filename="
					+ fileName;
			String encodedId = TextCodec.encodeScrambled(opid);
			encodedId = encodedId.replace("+", "-A");
			encodedId = encodedId.replace("/", "-S");
			encodedId = encodedId.replace("=", "-X");
			aop += encodedId;
			xmlItem.setAttribute("FileName", "/server.ace?" + aop);
		}
		if (isWebPath2) {
			xmlItem.setAttribute("FileName2", this.resolveUrl(documentUrl2));
		} else {
			String diskPath2 = documentUrl2;
			i1 = documentUrl2.indexOf("file://");
			if (i1 >= 0)
				diskPath2 = diskPath2.substring(7);
			// Same file-name extraction as for the first document, taking the part after the last
			// "/" or "\" of the second path.
			i1 = diskPath2.lastIndexOf("/");
			int i2 = diskPath2.lastIndexOf("\\");
			if (i1 < i2)
				i1 = i2;
			String fileName2 = diskPath2.substring(i1 + 1);
			String aop = "aceop=opendiskdoc&id=";
			String opid = "file=" + TextCodec.copyToTempFile(diskPath2) + "&contenttype=application/octet-stream&filename="
					+ fileName2;
			String encodedId = TextCodec.encodeScrambled(opid);
			encodedId = encodedId.replace("+", "-A");
			encodedId = encodedId.replace("/", "-S");
			encodedId = encodedId.replace("=", "-X");
			aop += encodedId;
			xmlItem.setAttribute("FileName2", "/server.ace?" + aop);
		}
		// As in webOpen, the mode is written in its string form and the user name is encoded.
		// Appending the element to the persistent tree and setting opened blocks any later open or
		// create call.
		xmlItem.setAttribute("OpenMode", String.valueOf(openMode));
		xmlItem.setAttribute("UserName", TextCodec.encodeBase64(userName));
		this.xmlDoc.getDocumentElement().appendChild(xmlItem);
		this.opened = true;
	}
	
}
