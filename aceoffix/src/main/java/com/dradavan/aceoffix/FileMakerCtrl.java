/*
 * Builds the XML that drives a client-side document job and renders it as hidden HTML input
 * fields. The job opens an existing document, or starts a new one from a built-in template, and
 * saves it under a destination name as an Office file or a PDF. The constructor parses an empty
 * root document. One of the public fill or create methods then adds a single WebOpen element to
 * it, and the setters store options. getHtml copies that document, appends the options and the
 * request cookies, serializes the result and wraps it in two hidden inputs plus a placeholder div.
 * Open or create the document and call setWriter before calling getHtml, because both are read
 * only at render time.
 */
package com.dradavan.aceoffix;

import java.nio.charset.StandardCharsets;
import com.dradavan.aceoffix.excel.XmlSerializer;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Holds the state for one request. The shared XML document gains its WebOpen element once, and
 * later renders never change it.
 */
public class FileMakerCtrl {

    /**
     * Root FileMakerCtrl element plus, after the first open or create call, exactly one WebOpen
     * child. renderHtml only reads it, through a deep copy.
     */
    private Document document;
    /**
     * Supplies the scheme, host, port and context for serverPage, the servlet path for relative
     * URLs and writer output, and the cookies added at render time.
     */
    private HttpServletRequest req;
    
    private String templateName;           
    private String serverPage;       
    private String fileTitle;
    private String saveFilePage;
    private String saveDataPage;
    private int sessionIndex ;
    private boolean secureFlag;
    private String httpBasicUserName;
    private String httpBasicPassword;
    private OfficeVendorType officeVendor;   
    /**
     * Set once a WebOpen element has been appended. Later openDocument or createDocument calls
     * then return before adding another one, so the first call decides the document.
     */
    private boolean opened;
    /**
     * HTML returned by the writer passed to setWriter. It is placed between the two hidden inputs,
     * and it stays empty when no writer is set.
     */
    private String writerHtml;
    /**
     * Type string emitted in the __VIEWSTATEOFXTYPE input. It is one of x-wps, x-et or x-wpp, and
     * it follows the last open or create call that reached its assignment.
     */
    private String mimeType;
    
    public FileMakerCtrl(HttpServletRequest req) {

        this.req = req;             
        templateName = "";                        
        fileTitle = "";
        serverPage = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath() + "/server.ace";
        saveFilePage = "";
        saveDataPage = "";
        sessionIndex = 0;
        secureFlag = false;
        httpBasicUserName = "";
        httpBasicPassword = "";
        officeVendor = OfficeVendorType.AutoSelect;       
        mimeType = "x-wps";
        opened = false;
        writerHtml="";
        
        try {                                
            // The literal is pure ASCII, so the platform default charset used by getBytes gives
            // the same bytes as UTF-8.
            ByteArrayInputStream inputStream = new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileMakerCtrl></FileMakerCtrl>".getBytes());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //防止XXE攻击 禁用外部实体的解析
            
            document = factory.newDocumentBuilder().parse(inputStream);   
          
        }catch(Exception ex){                              
        }
    }
     
    public void setTagId(String tagId)    {

    }
    
    /**
     * Elements are appended to a copy of the document, after any WebOpen added by openDocument
     * or createDocument, so each call renders one full set.
     */
    private String renderHtml(){
        
        // A deep copy keeps the option elements below out of this.document. Without it, each
        // getHtml call would add another FileTitle, ServerPage and cookie set to the shared
        // document.
        Document tempDoc = (Document) this.document.cloneNode(true);
        
        Element rootNode = tempDoc.getDocumentElement();
        
        if (!this.fileTitle.equals("")) {
            Element element = tempDoc.createElement("FileTitle");
           
            Text txtNode = tempDoc.createTextNode(TextCodec.encodeBase64(this.fileTitle));           
            element.appendChild(txtNode);           
            rootNode.appendChild(element);
        }
               
        if (!this.serverPage.equals("")) {
            Element element = tempDoc.createElement("ServerPage");
           
            Text txtNode = tempDoc.createTextNode(this.serverPage);           
            element.appendChild(txtNode);           
            rootNode.appendChild(element);
        }
        
        // The save pages are resolved here rather than in their setters, so relative paths use the
        // servlet path of the request that renders.
        if (!this.saveFilePage.equals("")) {
            Element element = tempDoc.createElement("SaveFilePage");
           
            Text txtNode = tempDoc.createTextNode(resolveUrl(this.saveFilePage));           
            element.appendChild(txtNode);           
            rootNode.appendChild(element);
        }
        
        if (!this.saveDataPage.equals("")) {
            Element element = tempDoc.createElement("SaveDataPage");
           
            Text txtNode = tempDoc.createTextNode(resolveUrl(this.saveDataPage));           
            element.appendChild(txtNode);           
            rootNode.appendChild(element);
        }
        
        if (!this.httpBasicUserName.equals("")) {
            Element element = tempDoc.createElement("HTTPBasic_UserName");
           
            Text txtNode = tempDoc.createTextNode(this.httpBasicUserName);           
            element.appendChild(txtNode);           
            rootNode.appendChild(element);
        }
        
        if (!this.httpBasicPassword.equals("")) {
            Element element = tempDoc.createElement("HTTPBasic_Password");
           
            Text txtNode = tempDoc.createTextNode(this.httpBasicPassword);           
            element.appendChild(txtNode);           
            rootNode.appendChild(element);
        }
        
        // The vendor goes out as its ordinal, its position in the enum declaration. Reordering
        // OfficeVendorType constants therefore changes the number the client receives.
        if (this.officeVendor != OfficeVendorType.AutoSelect) {
            Element element = tempDoc.createElement("OfficeVendor");
           
            Text txtNode = tempDoc.createTextNode(String.valueOf(this.officeVendor.ordinal()));                   
            element.appendChild(txtNode); 
            rootNode.appendChild(element);
        }
        
        // FileMaker is added on every render, regardless of the options, with the value 1.
        Element elemFileMaker = tempDoc.createElement("FileMaker");
        Text txtNodeFileMaker = tempDoc.createTextNode("1");              
        elemFileMaker.appendChild(txtNodeFileMaker);        
        rootNode.appendChild(elemFileMaker);       
        
        // Cookies are added on every render. Two cookies a=1 and b=2 become "a=1;b=2;", which is
        // then encoded and prefixed with $UTF8$ into CookiesHttpOnly.
        if(this.req != null){
            Cookie[] cookieArray = this.req.getCookies();
            
            if(cookieArray != null){
            
                String cookieMessage = "";
                
                for(int index=0;index<cookieArray.length; index++){
                    Cookie cookie = cookieArray[index];
                    cookieMessage += cookie.getName() + "=" + cookie.getValue() + ";";
                }
                
                if(cookieMessage != ""){                
                    cookieMessage = "$UTF8$" + TextCodec.encodeBase64(cookieMessage);
                    
                    Element elemCookiesHttpOnly = tempDoc.createElement("CookiesHttpOnly");
                    
                    Text txtNodeCookiesHttpOnly = tempDoc.createTextNode(cookieMessage);              
                    elemCookiesHttpOnly.appendChild(txtNodeCookiesHttpOnly);        
                    rootNode.appendChild(elemCookiesHttpOnly);                   
                }
            }
        }
        
        // The serialized tree is decoded as UTF-8 into a string before it is scrambled into the
        // hidden input's value.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        XmlSerializer serializer = new XmlSerializer(outputStream);
        
        serializer.writeNode(tempDoc, null, 0);
        String str = outputStream.toString(StandardCharsets.UTF_8);

    
        // The writer HTML goes between the control input and the type input. The placeholder div
        // closes the output, and a client script can look up the inputs by their ids.
        str = "<input type=\"hidden\" name=\"__VIEWSTATEOFXCTRL\" id=\"__VIEWSTATEOFXCTRL\" value=\"" + TextCodec.encodeScrambled(str) + "\" />" + writerHtml;
        // mimeType holds whatever the last open or create call set, or x-wps if none changed it.
        str += "<input type=\"hidden\" name=\"__VIEWSTATEOFXTYPE\" id=\"__VIEWSTATEOFXTYPE\" value=\"" + TextCodec.encodeScrambled(mimeType) + "\" />\n\n";
        str += "<div id=\"acewebctrl_div\" align=\"center\" style=\"background-color:white;width:100%; height:100%; padding:0px;margin:0px;border:1px solid #999;box-sizing:border-box;\">\n";
        str += "<!--<aceapi id='aceoffixctrl' type='application/x-aceoffix'></aceapi>--><br /><p>Aceoffix Control</p><p>Server-Version=" + PoSysInfo.getServerVersion() + "</p></div>\n";

        return str;
    }
       
    @Deprecated
    public String getHtmlCode(String tagId)    {

        return renderHtml();
    }
    @Deprecated
    public String getHtmlCode()    {

        return renderHtml();
    }
    /**
     * Each call renders from a fresh copy, so calling it twice gives the same markup as long as no
     * setter or open call runs in between.
     */
    public String getHtml()    {

        return renderHtml();
    }    
    
    public void setServerPage(String serverPage) {

    }

    /**
     * A relative path is kept as given here and resolved against the servlet path when getHtml
     * runs. A path starting with http or https makes getHtml throw.
     */
    public void setSaveFilePage(String saveFilePage) {

        this.saveFilePage = saveFilePage;
    }

    public void setHTTPBasic_UserName(String httpBasicUserName) {

        this.httpBasicUserName = httpBasicUserName;
    }

    public void setHTTPBasic_Password(String httpBasicPassword) {

        this.httpBasicPassword = httpBasicPassword;
    }    

    /**
     * AutoSelect is the default and adds no OfficeVendor element. Any other value is sent by
     * ordinal.
     */
    public void setOfficeVendor(OfficeVendorType officeVendor) {

        this.officeVendor = officeVendor;
    }
    
    /**
     * Picks the writer by exact runtime class name, so a subclass of a listed type is rejected as
     * unsupported. Each listed type is asked for HTML with the servlet path, and a null obj ends
     * in a rethrown NullPointerException.
     */
    public void setWriter(Object obj){
        try
        {
            String className = obj.getClass().getName();
            if (className.equals("com.dradavan.aceoffix.wordwriter.WordDocument")) {
                com.dradavan.aceoffix.wordwriter.WordDocument wordWriter = (com.dradavan.aceoffix.wordwriter.WordDocument)obj;
                writerHtml = wordWriter.toString("3D44AFF7A708", req.getServletPath());
            }
            else if (className.equals("com.dradavan.aceoffix.excelwriter.Workbook"))
            {
                com.dradavan.aceoffix.excelwriter.Workbook excelWriter = (com.dradavan.aceoffix.excelwriter.Workbook)obj;
                writerHtml = excelWriter.toString("3D44AFF7A708", req.getServletPath());
            }
            else if (className.equals("com.dradavan.aceoffix.word.WordDocumentWriter"))
            {
                com.dradavan.aceoffix.word.WordDocumentWriter wordWriter = (com.dradavan.aceoffix.word.WordDocumentWriter)obj;
                writerHtml = wordWriter.toString("3D44AFF7A708", req.getServletPath());
            }
            else if (className.equals("com.dradavan.aceoffix.excel.WorkbookWriter"))
            {
                com.dradavan.aceoffix.excel.WorkbookWriter excelWriter = (com.dradavan.aceoffix.excel.WorkbookWriter)obj;
                writerHtml = excelWriter.toString("3D44AFF7A708", req.getServletPath());
            }
            else
            {
                // Any unlisted type throws here, and writerHtml keeps its previous value.
                throw new Exception("The \"" + obj.getClass().getName() + "\" type is not supported.");
            }
        }
        catch (Exception ex)
        {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Turns a site-absolute or servlet-relative path into a site-absolute one. An http or https
     * URL is rejected in any letter case, with a checked exception rethrown unchecked.
     */
    private String resolveUrl(String urlString) {
 
        try{
        
            String lowerUrl = urlString.toLowerCase();

            if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
            throw new Exception("The Aceoffix server side only supports URLs that start with '/' relative to the root of the current project or relative to the current server page (action), and does not support URLs starting with 'http'. Please check " + urlString + ".");
            }

            String resultUrl = "";

            if (urlString.startsWith("/")) {
            resultUrl = urlString;  // From the root of the web site. For example: /demo/index.jsp
            }else{
                //relative to the path of the current servlet.
                
                String currentPageName = req.getServletPath();
                // Keeps the servlet path up to and including its last slash. For example,
                // /demo/edit.jsp with save.jsp gives /demo/save.jsp. With no slash, index is -1
                // and the URL comes back unchanged.
                int index = currentPageName.lastIndexOf('/');             
                resultUrl = currentPageName.substring(0, index+1)  +  urlString;            
            }
           
            return resultUrl;

        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Validates the source and the mode, sets mimeType and then, only on the first successful
     * call, appends WebOpen. A web path is resolved like the save pages. A disk path is copied and
     * referenced through a server.ace opendiskdoc URL.
     */
    private void openDocument(String documentUrl, DocumentOpenType openMode, MakeType makeType, String destFileName){
        try{
            if (documentUrl == null || documentUrl.equals("")) {
               throw new Exception("The documentURL parameter cannot be empty.");               
            }
            if (destFileName == null || destFileName.equals("")) {
               throw new Exception("The destFileName parameter cannot be empty.");               
            }
            int diskPathIndex = documentUrl.indexOf(":\\");
            if (diskPathIndex < 0) {
                diskPathIndex = documentUrl.indexOf("file://");                
            }
            boolean isWebPath = (diskPathIndex < 0);

            if (!isWebPath)
            {
                String diskFileName = documentUrl;
                int fileSchemeIndex = documentUrl.indexOf("file://");
                if (fileSchemeIndex >= 0) diskFileName = diskFileName.substring(7);
                File diskFile = new File(diskFileName);    

                if (!diskFile.exists()) throw new Exception("The server disk file \"" + diskFileName + "\" does not exist.");

                String rawFileExtension = TextCodec.getExtension(diskFileName);
                String fileExtension = rawFileExtension.toLowerCase();
                // Only disk paths are checked against this extension list, in lower case. Web
                // paths skip it and go straight to the mode checks below.
                if (!(fileExtension.equals(".doc") ||
                    fileExtension.equals(".docx") ||
                    fileExtension.equals(".docm") ||
                    fileExtension.equals(".dot") ||
                    fileExtension.equals(".dotx") ||
                    fileExtension.equals(".dotm") ||
                    fileExtension.equals(".rtf") ||
                    fileExtension.equals(".wps") ||                    
                    fileExtension.equals(".xls") ||
                    fileExtension.equals(".xlsx") ||
                    fileExtension.equals(".et") ||
                    fileExtension.equals(".ppt") ||
                    fileExtension.equals(".pptx") ||
                    fileExtension.equals(".xml")))
                {
                    throw new Exception("The file extension of the server disk document \"" + diskFileName + "\" to be opened is not yet supported.");
                }

            }

            OpenModeType openModeType = OpenModeType.docNormalEdit;            
            
            // A known extension fixes the mode, and openMode must agree with it. For example,
            // report.docx with DocumentOpenType.Excel throws. Other endings, such as .xml or a URL
            // with a query string, take their mode from openMode.
            if (documentUrl.toLowerCase().endsWith(".doc") 
                    || documentUrl.toLowerCase().endsWith(".docx")
                    || documentUrl.toLowerCase().endsWith(".docm")
                    || documentUrl.toLowerCase().endsWith(".dot")
                    || documentUrl.toLowerCase().endsWith(".dotx")
                    || documentUrl.toLowerCase().endsWith(".dotm")
                    || documentUrl.toLowerCase().endsWith(".rtf")
                    || documentUrl.toLowerCase().endsWith(".wps")){
                
                if (openMode != DocumentOpenType.Word){
                    throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
                } 
            
                openModeType = OpenModeType.docNormalEdit;
                
            }else if(documentUrl.toLowerCase().endsWith(".xls")
                    || documentUrl.toLowerCase().endsWith(".xlsx")
                    || documentUrl.toLowerCase().endsWith(".et")){
                
                if (openMode != DocumentOpenType.Excel){
                throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
                }
            
                openModeType = OpenModeType.xlsNormalEdit;    
      
            }else if(documentUrl.toLowerCase().endsWith(".ppt")
                    || documentUrl.toLowerCase().endsWith(".pptx")){
                
                if (openMode != DocumentOpenType.PowerPoint){
                throw new Exception("Please ensure that the OpenMode and the file type of \"" + documentUrl + "\" are completely consistent.");
                }
            
                openModeType = OpenModeType.pptNormalEdit;    
      
            }else{
                
                // An openMode outside these three cases leaves openModeType at docNormalEdit.
                switch(openMode){
                    case Word:                       
                        openModeType = OpenModeType.docNormalEdit;
                        break;
                    case Excel:
                        openModeType = OpenModeType.xlsNormalEdit;
                        break;
                    case PowerPoint:                        
                        openModeType = OpenModeType.pptNormalEdit;                        
                        break; 
                    default:
                        break;
                }     
            }
            
            // mimeType is set before the opened check. A second call can therefore change the
            // rendered type while the first WebOpen stays in place.
            switch(openModeType){                
                case docReadOnly:
                case docNormalEdit:
                case docAdmin:
                case docSubmitForm:
                case docRevisionOnly:
                case docCommentOnly:
                    mimeType = "x-wps";
                    break;
                case xlsReadOnly:
                case xlsNormalEdit:
                case xlsSubmitForm:
                    mimeType = "x-et";
                    break;
                case pptReadOnly:
                case pptNormalEdit:
                    mimeType = "x-wpp";
                    break;
                default:
                    break;
            }                    
                    
            // Validation and the mimeType update above still run on repeated calls, so a bad URL
            // throws even after a document was opened.
            if (opened) return;  
            
            String userName = "ACEFileMaker";           
            
            Element elemWebOpen = document.createElement("WebOpen");          
            
            if (isWebPath){     
                elemWebOpen.setAttribute("FileName", resolveUrl(documentUrl));
            }                
            else
            {          
                String diskFileName = documentUrl;
                if (documentUrl.indexOf("file://") >= 0)
                {
                    diskFileName = diskFileName.substring(7);
                }
                             
                // The file name starts after whichever separator comes last. For example,
                // C:\docs\report.doc has slash at -1 and backslash at 7, which gives report.doc.
                int slash = diskFileName.lastIndexOf("/");
                int backslash = diskFileName.lastIndexOf("\\");
                int startIndex = slash;
                if (startIndex < backslash) startIndex = backslash;
                String fileName = diskFileName.substring(startIndex + 1);
                

                String fileContentTypes = "application/octet-stream";
                String clientFileName = fileName;           
              
                // The path returned by copyToTempFile replaces the source path in the request
                // parameter. The client file name keeps the source's last segment.
                diskFileName = TextCodec.copyToTempFile(diskFileName);               
                
                String param = "file=" + diskFileName + "&contenttype=" + fileContentTypes + "&filename=" + clientFileName;
                String userData = TextCodec.encodeScrambled(param);                
                // The characters +, / and = are swapped for -A, -S and -X so the scrambled id
                // survives as a query value. For example, ab+c/d= becomes ab-Ac-Sd-X.
                elemWebOpen.setAttribute("FileName", "/server.ace?aceop=opendiskdoc&id=" + userData.replace("+", "-A").replace("/", "-S").replace("=", "-X"));
            }
            
            elemWebOpen.setAttribute("OpenMode", String.valueOf(openModeType));
            elemWebOpen.setAttribute("UserName", TextCodec.encodeBase64(userName));
            // The destination name is URL-encoded as UTF-8, so my report.doc is sent as
            // my+report.doc.
            elemWebOpen.setAttribute("DestFileName", java.net.URLEncoder.encode(destFileName, "UTF-8"));
            elemWebOpen.setAttribute("MakeType", String.valueOf(makeType));
            document.getDocumentElement().appendChild(elemWebOpen);              
            opened = true;
        }catch(Exception ex){
            throw sneakyThrow(ex);
        }
        
    }
    
    /**
     * Starts a new document from a built-in template chosen by documentVersion. Like openDocument,
     * it appends a single WebOpen and sets opened. The difference is that it returns before
     * touching mimeType when a document is already open.
     */
    private void createDocument(DocumentVersion documentVersion, MakeType makeType, String destFileName){
        try{
        
            if (destFileName == null || destFileName.equals("")) {
               throw new Exception("The destFileName parameter cannot be empty.");               
            }
            
            if (opened) return;
            
            String userName = "ACEFileMaker";
            
            Element elemWebOpen = document.createElement("WebOpen");
            
            String fileName;
            OpenModeType openModeType;
            String clientFileName;
            String fileContentTypes;
            // Each version sets the template file, the edit mode, the client file name and the
            // content type together. Adding a version means filling all four, because the compiler
            // requires them to be definitely assigned.
            switch (documentVersion)
            {
            case Word2003:
                mimeType = "x-wps";
                fileName = "file001.doc";
                openModeType = OpenModeType.docNormalEdit;
                clientFileName = "newword.doc";                                                                         
                fileContentTypes = "application/msword";                
                break;
            case Word2007:
                mimeType = "x-wps";
                fileName = "file004.docx";
                openModeType = OpenModeType.docNormalEdit;
                clientFileName = "newword.docx";
                fileContentTypes = "application/msword";
                break;
            case Excel2003:
                mimeType = "x-et";
                fileName = "file002.xls";
                openModeType = OpenModeType.xlsNormalEdit;
                clientFileName = "newexcel.xls";                                   
                fileContentTypes = "application/x-excel";               
                break;
            case Excel2007:
                mimeType = "x-et";
                fileName = "file005.xlsx";
                openModeType = OpenModeType.xlsNormalEdit;
                clientFileName = "newexcel.xlsx";
                fileContentTypes = "application/x-excel";
                break;
            case PowerPoint2003:
                mimeType = "x-wpp";
                fileName = "file003.ppt";
                openModeType = OpenModeType.pptNormalEdit;
                clientFileName = "newppt.ppt";                                   
                fileContentTypes = "application/ms-powerpoint";               
                break;
            case PowerPoint2007:
                mimeType = "x-wpp";
                fileName = "file006.pptx";
                openModeType = OpenModeType.pptNormalEdit;
                clientFileName = "newppt.pptx";
                fileContentTypes = "application/ms-powerpoint";
                break;
            // The default uses the Word2003 template but leaves mimeType as it was, initially
            // x-wps.
            default:
                fileName = "file001.doc";
                openModeType = OpenModeType.docNormalEdit;
                clientFileName = "newword.doc";                                             
                fileContentTypes = "application/msword";               
                break;
            }                
            
            // The createnewdoc request carries the template name, content type and client file
            // name in one scrambled parameter, escaped the same way as the opendiskdoc id.
            String param = "file=" + fileName + "&contenttype=" + fileContentTypes + "&filename=" + clientFileName;
            String userData = TextCodec.encodeScrambled(param);
            elemWebOpen.setAttribute("FileName", "/server.ace?aceop=createnewdoc&id=" + userData.replace("+", "-A").replace("/", "-S").replace("=", "-X"));
            elemWebOpen.setAttribute("OpenMode", String.valueOf(openModeType));
            elemWebOpen.setAttribute("UserName", TextCodec.encodeBase64(userName));
            elemWebOpen.setAttribute("DestFileName", java.net.URLEncoder.encode(destFileName, "UTF-8"));
            elemWebOpen.setAttribute("MakeType", String.valueOf(makeType));
            document.getDocumentElement().appendChild(elemWebOpen);
            opened = true;
        }catch(Exception ex){
            throw sneakyThrow(ex);
        }
    }     
    
    /**
     * Saves under the source's own file name, taking the part after the last slash and then after
     * the last backslash. For example, /tpl/t.docx gives t.docx and C:\data\t.doc gives t.doc.
     */
    public void fillDocument(String documentUrl, DocumentOpenType openMode) {

        String destFileName = documentUrl;
        
        int slash = destFileName.lastIndexOf("/");                        

        if (slash >= 0)
        {
            destFileName = destFileName.substring(slash + 1);
        }
        
        int backslash = destFileName.lastIndexOf("\\");

        if (backslash >= 0)
        {
            destFileName = destFileName.substring(backslash + 1);
        }
        
        openDocument(documentUrl, openMode, MakeType.Office, destFileName);
    }          
       
    /**
     * Same as fillDocument, but the caller names the output. An empty or null destFileName throws.
     */
    public void fillDocumentAs(String documentUrl, DocumentOpenType openMode, String destFileName) {

        openDocument(documentUrl, openMode, MakeType.Office, destFileName);
    }    
     
       
    /**
     * Opens the source the same way, but asks for the result as a PDF under destFileName.
     */
    public void fillDocumentAsPDF(String documentUrl, DocumentOpenType openMode, String destFileName) {

        openDocument(documentUrl, openMode, MakeType.PDF, destFileName);
    }      
    

    /**
     * Creates from the template for documentVersion and saves it as an Office file under
     * destFileName.
     */
    public void createDocumentAs(DocumentVersion documentVersion, String destFileName) {

        createDocument(documentVersion, MakeType.Office, destFileName);
    }    
      
    
    /**
     * Word and Excel map to their 2003 templates with PDF output. PowerPoint throws. A null
     * openMode, or any other value, matches no branch and adds nothing.
     */
    public void createDocumentAsPDF(DocumentOpenType openMode, String destFileName) {
        try
        {
            if (openMode == DocumentOpenType.Word)
            {
                createDocument(DocumentVersion.Word2003, MakeType.PDF, destFileName);
            }
            else if (openMode == DocumentOpenType.Excel)
            {
                createDocument(DocumentVersion.Excel2003, MakeType.PDF, destFileName);
            }
            else if (openMode == DocumentOpenType.PowerPoint)
            {
                throw new Exception("createDocumentAsPDF() does not support PowerPoint yet.");
            }
        }
        catch (Exception ex)
        {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original exception leaves unchanged. The
        // RuntimeException return type is never produced; it lets callers write throw
        // sneakyThrow(ex) so the compiler sees the branch end.
        throw (T) thrown;
    }

}
