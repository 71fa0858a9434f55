/*
 * Parses a posted submission from the request body, exposes its data regions and form fields, and
 * then writes a save acknowledgement on the response. The constructor does all of the parsing. The
 * outer XML must contain a WordReader element, and the first child of its root holds scrambled
 * text that is decoded and parsed again as the inner document. getDataRegions and openDataRegion
 * share the dataRegions cache, and getFormField reads the HTMLFields list. close is meant to be
 * called last; it sends the result comments, including any text given to setCustomSaveResult.
 */
package com.dradavan.aceoffix.word;

import java.nio.charset.StandardCharsets;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WordDocumentReader { private NodeList htmlFields;
  private Document document;
  private ArrayList dataRegions = new ArrayList();
  private HttpServletRequest request;
  private HttpServletResponse response;
  private String customSaveResult;
  private int showSelfWidth;
  private int showSelfHeight;
  private int dataRegionCount;

  public WordDocumentReader(HttpServletRequest request, HttpServletResponse response) {
    try {
    this.request = request;
    this.response = response;
    showSelfWidth = -1;
    showSelfHeight = -1;

    request.setCharacterEncoding("utf-8");
    customSaveResult = "";
    DocumentBuilderFactory domFactory1;
    DocumentBuilder builder;

    ServletInputStream is = this.request.getInputStream();
    domFactory1 = DocumentBuilderFactory.newInstance();
    // Both parsers reject any DOCTYPE declaration, so a body that contains one fails to parse and
    // the constructor throws.
    domFactory1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    builder = domFactory1.newDocumentBuilder();
    Document xmlDoc = builder.parse(is);
    is.close();

    // Wrong submissions are told apart by their markers: an ExcelReader or File1 element gives a
    // message naming the object to use instead, and anything else gives a generic error.
    if (xmlDoc.getElementsByTagName("WordReader").getLength() == 0) {
      if (xmlDoc.getElementsByTagName("ExcelReader").getLength() > 0) {
        throw new Exception("You should create com.dradavan.aceoffix.excel.WorkbookReader object to get your data.");
      } else {
        if (xmlDoc.getElementsByTagName("File1").getLength() > 0) {
          throw new Exception("You should create Aceoffix.FileSaver object to get your file.");
        } else {
          throw new Exception("An unexpected error occurred.");
        }
      }
    }

    // The payload is read as the node value of the root's first child node, so it must be the
    // first node inside the outer root.
    Node dataAttr = xmlDoc.getDocumentElement().getFirstChild();

    String data = WordUtils.decodeScrambled(dataAttr.getNodeValue());

    try {
      DocumentBuilderFactory domFactory2;
      // The decoded text is turned back into UTF-8 bytes for the second parse; any failure in this
      // block is reported with one fixed message.
      ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
      domFactory2 = DocumentBuilderFactory.newInstance();
      domFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      builder = domFactory2.newDocumentBuilder();
      document = builder.parse(bais);
      htmlFields = document.getDocumentElement().getElementsByTagName("HTMLFields");
      // The count is taken once here, so that getDataRegions can tell whether its cache is
      // complete.
      dataRegionCount = document.getDocumentElement().getElementsByTagName("DataRegion").getLength();
    } catch (Exception e) {
      throw new Exception("Failed to decode data from WordDocument object.");
    }

    } catch (Throwable th) {
      throw rethrow(th);
    }
  }

  public void setCustomSaveResult(String customSaveResult) {
    // The text is stored Base64 encoded, ready to be embedded in close's comment; a later call
    // replaces it.
    this.customSaveResult = WordUtils.encodeUtf8Base64(customSaveResult);
  }

  public ArrayList getDataRegions() {
    NodeList dataRegionNodeList;
    Node dataRegionNode;
    Element dataRegionElement;
    String name;
    DataRegionReader dataRegion;
    int i;

    // The cache is rebuilt only when it holds fewer readers than the DataRegion count, and
    // clearing it first drops any readers openDataRegion added. For example, with three regions
    // and one already opened by name, the list is cleared and refilled with three new readers.
    if (dataRegions.size() < dataRegionCount) {
      dataRegions.clear();
      dataRegionNodeList = document.getDocumentElement().getElementsByTagName("DataRegion");

      for (i=0; i<dataRegionNodeList.getLength(); i++) {
        dataRegionNode = dataRegionNodeList.item(i);
        dataRegionElement = (Element)dataRegionNode;
        name = dataRegionElement.getAttribute("Name");
        dataRegion = new DataRegionReader(dataRegionNode, name);
        dataRegions.add(dataRegion);
      }
    }

    return dataRegions;
  }

  public DataRegionReader openDataRegion(String DataRegionName) {
    DataRegionReader dataRegion;
    Node dataRegionNode;
    Element dataRegionElement;
    int i;
    String dataRegionName, attr;

    try {

    if (DataRegionName == null || DataRegionName.length() <= 0) {
      throw new Exception("The parameter DataRegionName cannot be empty.");
    }

    dataRegionName = DataRegionName;
    // Lookup uses the prefixed name and ignores case, so "Total" and "PO_Total" find the same
    // region.
    if (!dataRegionName.startsWith("PO_")) {
      dataRegionName = "PO_"+dataRegionName;
    }

    // Cached readers are tried first, newest first, by comparing their decoded rawName.
    for (i=dataRegions.size()-1; i>=0; i--) {
      dataRegion = (DataRegionReader)dataRegions.get(i);
      attr = WordUtils.decodeUtf8Base64(dataRegion.rawName).toLowerCase();
      if (attr.equals(dataRegionName.toLowerCase())) {
        return dataRegion;
      }
    }

    // Otherwise only the direct children of the inner root are scanned, whereas getDataRegions
    // searches all descendants.
    dataRegionNode = document.getDocumentElement().getFirstChild();

    while (dataRegionNode != null) {
      if (dataRegionNode.getNodeType() == Node.ELEMENT_NODE) {
        dataRegionElement = (Element)dataRegionNode;
        attr = dataRegionElement.getAttribute("Name");
        attr = WordUtils.decodeUtf8Base64(attr).toLowerCase();
        if (attr.equals(dataRegionName.toLowerCase())) {
          // The new reader's rawName is built from the prefixed name the caller asked for, not
          // from the attribute, so its getName returns the caller's spelling without "PO_".
          dataRegion = new DataRegionReader(dataRegionNode, WordUtils.encodeUtf8Base64(dataRegionName));
          dataRegions.add(dataRegion);
          return dataRegion;
        }
      }
      dataRegionNode = dataRegionNode.getNextSibling();
    }

    // The loop ends only when no sibling matched, so a missing region always throws.
    if (dataRegionNode == null) {
      throw new Exception("The DataRegion DataRegionName = \""+dataRegionName+"\" does not exist.");
    }

    return null;

    } catch(Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public void close() {
    String result = "";
    // The ShowSelf marker is written only when showSelfWidth is positive, and it starts as -1.
    if (showSelfWidth > 0) {
      result = result+"<!--Aceoffix_ServerPage_ShowSelf_8EA6_"+String.valueOf(showSelfWidth)+"_"+String.valueOf(showSelfHeight)+"-->";
    }
    // The SaveOK marker is always written; the ShowSelf marker comes before it and the custom
    // result after it, each only when set.
    result = result+"<!--Aceoffix_ServerPage_SaveOK_6E93-->";
    if (customSaveResult.length() > 0) {
      result = result+"<!--Aceoffix_CustomSaveResult_F03E"+customSaveResult+"-->";
    }

    try {
      // getWriter is tried first; if it throws, for example because the output stream was already
      // obtained, the same text is written as bytes to the output stream.
      PrintWriter out = response.getWriter();
      out.print(result);
    } catch (Exception e) {
      try {
        ServletOutputStream out = response.getOutputStream();
        out.write(result.getBytes());
      } catch (Throwable th) {
        throw rethrow(th);
      }
    }
  }

  public String getFormField(String fieldName) {
    Node fieldNode;
    String encodedName, name, value;
    NodeList nodeList;
    boolean found;

    found = false;
    // Names are matched by the Base64 encoding of the upper-cased name against either the Id or
    // the Name attribute, so the stored attributes must hold that encoding.
    encodedName = WordUtils.encodeUtf8Base64(fieldName.toUpperCase());
    if (htmlFields == null) {
      return null;
    }
    nodeList = htmlFields;

    if (nodeList.getLength() > 0) {
      // Only the children of the first HTMLFields element are searched.
      fieldNode = nodeList.item(0).getFirstChild();
      while (fieldNode != null) {
        if (fieldNode.getNodeType() == Node.ELEMENT_NODE) {
          name = ((Element)fieldNode).getAttribute("Id");
          value = ((Element)fieldNode).getAttribute("Name");
          if (encodedName.equals(name) || encodedName.equals(value)) {
            try {
              found = true;
              // The field text is Base64 decoded and then URL decoded. If a matching field has no
              // child, or decoding fails, the loop stops and an empty string is returned, while a
              // field that is not found gives null.
              name = ((Element)fieldNode).getFirstChild().getNodeValue();
              value = WordUtils.decodeUtf8Base64(name);
              value = URLDecoder.decode(value, "UTF-8");
              return value;
            } catch (Exception e) {
              break;
            }
          }
        }
        fieldNode = fieldNode.getNextSibling();
      }
    }

    if (!found) {
      return null;
    }

    return "";
  }

  // Rethrows the original throwable unchanged, even if it is a checked exception
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T)throwable;
  }

}
