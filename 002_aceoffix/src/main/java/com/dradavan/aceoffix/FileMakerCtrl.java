package com.dradavan.aceoffix;

import com.dradavan.aceoffix.excel.WorkbookWriter;
import com.dradavan.aceoffix.excelwriter.Workbook;
import com.dradavan.aceoffix.word.WordDocumentWriter;
import com.dradavan.aceoffix.wordwriter.WordDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileMakerCtrl 
{
  private Document document;
  private HttpServletRequest request;
  private String serverPageName;
  private String serverPage;
  private String fileTitle;
  private String saveFilePage;
  private String saveDataPage;
  private int unusedCounter;
  private boolean unusedFlag;
  private String httpBasicUserName;
  private String httpBasicPassword;
  private OfficeVendorType officeVendor;
  private boolean opened;
  private String viewState;
  private String viewStateType;
  

  public FileMakerCtrl(HttpServletRequest r)
  {
    request = r;
    serverPageName = "";
    fileTitle = "";
    serverPage = request.getScheme() + "://" //http or https
                  + request.getServerName() + ":" //server ip.
                  + request.getServerPort() //server port.
                  + request.getContextPath() + "/server.ace";

    saveFilePage = "";
    saveDataPage = "";
    unusedCounter = 0;
    unusedFlag = false;
    httpBasicUserName = "";
    httpBasicPassword = "";
    officeVendor = OfficeVendorType.AutoSelect;
    viewStateType="";
    opened = false;
    viewState = "";
    // 创建 xmlDocument 对象。
    try
    {
      // 创建解析器
      String xmlString = "";
      xmlString = xmlString + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
      xmlString = xmlString + "<FileMakerCtrl></FileMakerCtrl>";
      ByteArrayInputStream inStream = new ByteArrayInputStream(xmlString.getBytes());

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	  //防止XML外部实体注入攻击漏洞
	  factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.parse(inStream);
    }
    catch (Exception e)
    {
    }
  }

  public void setTagId(String s)
  {
  }

  private String buildHtml()
  {
    Document xmlDoc = document;
    FileMakerCtrl ctrl = this;

    Element rootElement = xmlDoc.getDocumentElement();

    Element e = null;
    if ( ! ctrl.fileTitle.equals(""))
    {
      e = xmlDoc.createElement("FileTitle");
      e.appendChild(xmlDoc.createTextNode(FileMakerUtil.escape(ctrl.fileTitle)));
      rootElement.appendChild(e);
    }
    if ( ! ctrl.serverPage.equals(""))
    {
      e = xmlDoc.createElement("ServerPage");
      e.appendChild(xmlDoc.createTextNode(ctrl.serverPage));
      rootElement.appendChild(e);
    }
    if ( ! ctrl.saveFilePage.equals(""))
    {
      e = xmlDoc.createElement("SaveFilePage");
      e.appendChild(xmlDoc.createTextNode(ctrl.toAbsoluteUrl(ctrl.saveFilePage)));
      rootElement.appendChild(e);
    }
    if ( ! ctrl.saveDataPage.equals(""))
    {
      e = xmlDoc.createElement("SaveDataPage");
      e.appendChild(xmlDoc.createTextNode(ctrl.toAbsoluteUrl(ctrl.saveDataPage)));
      rootElement.appendChild(e);
    }
    boolean bTemp = (ctrl.unusedCounter > 0 || ctrl.unusedFlag);
    if ( ! ctrl.httpBasicUserName.equals(""))
    {
      e = xmlDoc.createElement("HTTPBasic_UserName");
      e.appendChild(xmlDoc.createTextNode(ctrl.httpBasicUserName));
      rootElement.appendChild(e);
    }
    if ( ! ctrl.httpBasicPassword.equals(""))
    {
      e = xmlDoc.createElement("HTTPBasic_Password");
      e.appendChild(xmlDoc.createTextNode(ctrl.httpBasicPassword));
      rootElement.appendChild(e);
    }
    if (ctrl.officeVendor != OfficeVendorType.AutoSelect)
    {
      e = xmlDoc.createElement("OfficeVendor");
      e.appendChild(xmlDoc.createTextNode(String.valueOf(ctrl.officeVendor.ordinal())));
      rootElement.appendChild(e);
    }
    e = xmlDoc.createElement("FileMaker");
    e.appendChild(xmlDoc.createTextNode("1"));
    rootElement.appendChild(e);

    if (ctrl.request != null)
    {
      Cookie cookies[] = ctrl.request.getCookies();
      if (cookies != null)
      {
        int i;
        String strCookies = "";
        for (i=0; i < cookies.length; i++)
        {
          Cookie cookie = cookies[i];
          strCookies = strCookies + cookie.getName() + "=" + cookie.getValue() + ";";
        }
        if (strCookies != "")
        {
          strCookies = "" + FileMakerUtil.escape(strCookies);
          e = xmlDoc.createElement("CookiesHttpOnly");
          e.appendChild(xmlDoc.createTextNode(strCookies));
          rootElement.appendChild(e);
        }
      }
    }

    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    XmlWriter xmlWriter = new XmlWriter(oStream);
    xmlWriter.write(xmlDoc);
    String xmldoc = oStream.toString();

    String htmlCode = "";

    xmldoc = FileMakerUtil.encode(xmldoc);
    htmlCode += "<input type=\"hidden\" name=\"__VIEWSTATEOFXCTRL\" id=\"__VIEWSTATEOFXCTRL\" value=\"" + xmldoc + "";
    htmlCode += ctrl.viewState;

    htmlCode += "<input type=\"hidden\" name=\"__VIEWSTATEOFXTYPE\" id=\"__VIEWSTATEOFXTYPE\" value=\"" + FileMakerUtil.encode(ctrl.viewStateType) + "";
    htmlCode += "<div id=\"acewebctrl_div\" align=\"center\" style=\"background-color:white;width:100%; height:100%; padding:0px;margin:0px;border:1px solid #999;box-sizing:border-box;\">\n";

    htmlCode += "<!--<aceapi id='aceoffixctrl' type='application/x-aceoffix'></aceapi>-->";
    htmlCode += "<br /><p>Aceoffix Control</p>";
    htmlCode += "<p>Server-Version=" + PoSysInfo.getServerVersion()+"</p>";
    htmlCode += "</div>\n";

    return htmlCode;
  }
  
  @Deprecated
  public String getHtmlCode(String strName)
  {
    return this.buildHtml();
  }

  @Deprecated
  public String getHtmlCode()
  {
    return this.buildHtml();
  }
  public String getHtml()
  {
    return this.buildHtml();
  }

  public void setServerPage(String strPageName)
  {
  }
  
  public void setSaveFilePage(String strPageName)
  {
    saveFilePage = strPageName;
  }

  public void setHTTPBasic_UserName(String strUserName)
  {
    httpBasicUserName = strUserName;
  }
  
  public void setHTTPBasic_Password(String strPassword)
  {
    httpBasicPassword = strPassword;
  }

  public void setOfficeVendor(OfficeVendorType officeVendorType)
  {
    officeVendor = officeVendorType;
  }
  
  public void setWriter(Object writer)
  {
    try
    {
    String strClass = writer.getClass().getName();
    if (strClass == "com.dradavan.aceoffix.excelwriter.Workbook")
    {
    	viewState=((Workbook)writer).toString("",this.request.getServletPath());
    }
    else if (strClass == "com.dradavan.aceoffix.wordwriter.WordDocument")
    {
    	viewState=((WordDocument)writer).toString("",this.request.getServletPath());
    }
    else if (strClass == "com.dradavan.aceoffix.excel.WorkbookWriter")
    {
    	viewState=((WorkbookWriter)writer).toString("",this.request.getServletPath());
    }
    else if (strClass == "com.dradavan.aceoffix.word.WordDocumentWriter")
    {
    	viewState=((WordDocumentWriter)writer).toString("",this.request.getServletPath());
    }
    else
    {
      throw new Exception("The \"" + writer.getClass().getName() + "\" type is not supported.");
    }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  private String toAbsoluteUrl(String url)
  {
    try
    {
    String redUrl = "";
    
    String originalUrl = url.toLowerCase();
    if (originalUrl.startsWith("http://") || originalUrl.startsWith("https://"))
    {
      throw new Exception("The Aceoffix server side only supports URLs that start with '/' relative to the root of the current project or relative to the current server page (action), and does not support URLs starting with 'http'. Please check " + url + ".");
    }
    else if (url.startsWith("/"))
    {
      redUrl = url;
    }
    else
    {
      String servletPath = this.request.getServletPath();
      int index = servletPath.lastIndexOf('/');
      redUrl = servletPath.substring(0, index + 1) + url;
    }
    return redUrl;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  // openDocument
  private void openDocument(String documentUrl, DocumentOpenType documentOpenType, MakeType makeType, String destFileName)
  {
    try
    {
    if (documentUrl == null || documentUrl.equals(""))
    {
      throw new Exception("The documentURL parameter cannot be empty.");
    }
    if (destFileName == null || destFileName.equals(""))
    {
      throw new Exception("The destFileName parameter cannot be empty.");
    }

    int pos = documentUrl.indexOf(":\\"); 
    if (pos < 0)
    {
      pos = documentUrl.indexOf("file://"); 
    }

    boolean bServer = true;
    String filePath;
    if (pos >= 0)
    {//local disk file
      //e.g. C:\1.doc
      //e.g. file://C:/1.doc
      //e.g. file:///C:/1.doc
      bServer = false;
      filePath = documentUrl;

      int pos2 = documentUrl.indexOf("file://"); 
      if (pos2 >= 0)
      {
        filePath = filePath.substring(7);
      }

      File file = new File(filePath);
      if ( ! file.exists())
      {
        throw new Exception("The server disk file \"" + filePath + "\" does not exist.");
      }
      String sExtension = FileMakerUtil.getExtension(filePath);
      String sExtensionLowerCase = sExtension.toLowerCase();
      if ( ! (sExtensionLowerCase.equals(".doc")
                || sExtensionLowerCase.equals("")
                || sExtensionLowerCase.equals(".docm")
                || sExtensionLowerCase.equals(".dot")
                || sExtensionLowerCase.equals(".dotx")
                || sExtensionLowerCase.equals(".dotm")
                || sExtensionLowerCase.equals("")
                || sExtensionLowerCase.equals("")
                || sExtensionLowerCase.equals("")
                || sExtensionLowerCase.equals("")
                || sExtensionLowerCase.equals("")
                || sExtensionLowerCase.equals("")
                || sExtensionLowerCase.equals("")
                || sExtensionLowerCase.equals(".xml")
          ))
      {
        throw new Exception("The file extension of the server disk document \"" + filePath + "\" to be opened is not yet supported.");
      }
    }
    else
    {//server side file
      bServer = true;
      filePath = documentUrl;
    }
    
    OpenModeType openMode = OpenModeType.docNormalEdit;
	if (documentUrl.toLowerCase().endsWith(".doc")
			|| documentUrl.toLowerCase().endsWith("")
			|| documentUrl.toLowerCase().endsWith(".docm")
			|| documentUrl.toLowerCase().endsWith(".dot")
			|| documentUrl.toLowerCase().endsWith(".dotx")
			|| documentUrl.toLowerCase().endsWith(".dotm")
			|| documentUrl.toLowerCase().endsWith("")
			|| documentUrl.toLowerCase().endsWith("")) {
		if (documentOpenType == DocumentOpenType.Word) {
			openMode = OpenModeType.docNormalEdit;
		} else {
			throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
		}
	} else if (documentUrl.toLowerCase().endsWith("")
			|| documentUrl.toLowerCase().endsWith("")
			|| documentUrl.toLowerCase().endsWith("")) {
		if (documentOpenType == DocumentOpenType.Excel) {
			openMode = OpenModeType.xlsNormalEdit;
		} else {
			throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
		}
	} else if (documentUrl.toLowerCase().endsWith("")
			|| documentUrl.toLowerCase().endsWith("")) {
		if (documentOpenType == DocumentOpenType.PowerPoint) {
			openMode = OpenModeType.pptNormalEdit;
		} else {
			throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
		}
	} else {
		switch(documentOpenType){
		case Word:
			openMode = OpenModeType.docNormalEdit;
			break;
		case Excel:
			openMode = OpenModeType.xlsNormalEdit;
			break;
		case PowerPoint:
			openMode = OpenModeType.pptNormalEdit;
			break;
		default:
			break;
		}
	}
    
    switch (openMode)
    {
      case docRevisionOnly:
      case docAdmin:
      case docNormalEdit:
      case docReadOnly:
      case docSubmitForm:
      case docCommentOnly:
          viewStateType="";
          break;
        case xlsNormalEdit:
        case xlsReadOnly:
        case xlsSubmitForm:
          viewStateType="";
          break;
        case pptNormalEdit:
        case pptReadOnly:
        	viewStateType="";
          break;
      default:
        break;
    }    

    if (this.opened)
    {
      return;
    }
    
    String userName = "";
    
    Element e = document.createElement("WebOpen");

    if (bServer)
    {//file on server
      String fileName = toAbsoluteUrl(documentUrl);
      e.setAttribute("FileName", fileName);
    }
    else
    {//local disk file
      filePath = documentUrl;

      int pos2 = documentUrl.indexOf("file://"); 
      if (pos2 >= 0)
      {
        filePath = filePath.substring(7);
      }

      pos2 = filePath.lastIndexOf("/"); 
      int pos3 = filePath.lastIndexOf("\\"); 
      if (pos2 < pos3)
      {
        pos2 = pos3;
      }
      
      String fileName = filePath.substring(pos2 + 1);

      String value = "file=" + FileMakerUtil.urlEncode(filePath) 
          + "&contenttype=application/octet-stream"
          + "&filename=" + fileName;
      value = FileMakerUtil.encode(value);
      value = value.replace("+", ""); 
      value = value.replace("/", ""); 
      value = value.replace("=", ""); 
      e.setAttribute("FileName", "/server.ace?aceop=opendiskdoc&id=" + value);
    }

    e.setAttribute("OpenMode", String.valueOf(openMode));
    e.setAttribute("UserName", FileMakerUtil.escape(userName));
    e.setAttribute("DestFileName", URLEncoder.encode(destFileName, "UTF-8"));
    e.setAttribute("MakeType", String.valueOf(makeType));

    document.getDocumentElement().appendChild(e);
    this.opened = true;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  // createDocument
  private void createDocument(DocumentVersion documentVersion, MakeType makeType, String destFileName)
  {
    try
    {
    if (destFileName == null || destFileName.equals(""))
    {
      throw new Exception("The destFileName parameter cannot be empty.");
    }
    
    if (this.opened)
    {
      return;
    }
    String userName = "ACEFileMaker";
    Element e = document.createElement("WebOpen");

  
    {//create a new doc file; template
        OpenModeType openMode = OpenModeType.docNormalEdit;
        String contentType = "";
        String filePath = "";
        String fileName = "";
        switch (documentVersion)
        {
          case Word2003:
              viewStateType="";
              openMode = OpenModeType.docNormalEdit;
            filePath = "";
            contentType = "";
            break;
          case Excel2003:
              viewStateType="";
            openMode = OpenModeType.xlsNormalEdit;
            filePath = "";
            contentType = "";
            break;
          case PowerPoint2003:
              viewStateType="";
        	openMode = OpenModeType.pptNormalEdit;
            filePath = "";
            contentType = "";
            break;
          case Word2007:
              viewStateType="";
            openMode = OpenModeType.docNormalEdit;
            filePath = "";
            contentType = "";
            break;
          case Excel2007:
              viewStateType="";
            openMode = OpenModeType.xlsNormalEdit;
            filePath = "";
            contentType = "";
            break;
          case PowerPoint2007:
              viewStateType="";
        	openMode = OpenModeType.pptNormalEdit;
            filePath = "";
            contentType = "";
            break;

          default:
            break;
        }    

        String fileValue = "file=";
        fileValue = fileValue + filePath;
        fileValue = fileValue + "\u0026contenttype=" + contentType;
        fileValue = fileValue + "&filename=" + fileName;

        fileValue = FileMakerUtil.encode(fileValue);
        
        fileValue = fileValue.replace("+", ""); 
        fileValue = fileValue.replace("/", ""); 
        fileValue = fileValue.replace("=", ""); 
        
        e.setAttribute("FileName", "/server.ace?aceop=createnewdoc&id=" + fileValue);

        e.setAttribute("OpenMode", String.valueOf(openMode));
        e.setAttribute("UserName", FileMakerUtil.escape(userName));
        e.setAttribute("DestFileName", URLEncoder.encode(destFileName, "UTF-8"));
        e.setAttribute("MakeType", String.valueOf(makeType));
      
    }

    document.getDocumentElement().appendChild(e);
    this.opened = true;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  public void fillDocument(String documentUrl, DocumentOpenType documentOpenType)
  {
    String destFileName = documentUrl;
    int pos = destFileName.lastIndexOf("/");
    if (pos >= 0)
    {
      destFileName = destFileName.substring(pos + 1);
    }
    pos = destFileName.lastIndexOf("\\");
    if (pos >= 0)
    {
      destFileName = destFileName.substring(pos + 1);
    }
    this.openDocument(documentUrl, documentOpenType, MakeType.Office, destFileName);
  }

  public void fillDocumentAs(String documentUrl, DocumentOpenType documentOpenType, String destFileName)
  {
    this.openDocument(documentUrl, documentOpenType, MakeType.Office, destFileName);
  }

  
  public void fillDocumentAsPDF(String documentUrl, DocumentOpenType documentOpenType, String destFileName)
  {
    this.openDocument(documentUrl, documentOpenType, MakeType.PDF, destFileName);
  }

  public void createDocumentAs(DocumentVersion documentVersion, String destFileName)
  {
    this.createDocument(documentVersion, MakeType.Office, destFileName);
  }

  public void createDocumentAsPDF(DocumentOpenType documentOpenType, String destFileName)
  {
    try
    {
    if (documentOpenType == DocumentOpenType.Word)
    {
      this.createDocument(DocumentVersion.Word2003, MakeType.PDF, destFileName);
    }
    else if (documentOpenType == DocumentOpenType.Excel)
    {
      this.createDocument(DocumentVersion.Excel2003, MakeType.PDF, destFileName);
    }
    else if (documentOpenType == DocumentOpenType.PowerPoint)
    {
    	throw new Exception("createDocumentAsPDF() does not support PowerPoint yet.");
    }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
}
