/*
 * Wraps one DataRegion element of a parsed submission and reads its value, its embedded file
 * bytes, and the readers for its tables and shapes. The constructor decodes the Value attribute
 * once and keeps the plain text. getTables and getShapes build their lists on the first call and
 * cache them. openTable and openShape pick from those cached lists by 1-based index.
 */
package com.dradavan.aceoffix.word;

import org.apache.commons.codec.binary.Base64;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * rawName keeps the Name attribute still Base64 encoded; it is package-visible because
 * WordDocumentReader.openDataRegion decodes it to find cached readers by name.
 */
public class DataRegionReader { String rawName;
  private String value;
  private Node node;
  private ArrayList tables = null;
  private ArrayList shapes = null;

  DataRegionReader (Node node, String rawName) {
    String attrValue;
    Element eElement;
    this.rawName = rawName;
    this.node = node;
    value = "";
    eElement = (Element)this.node;
    attrValue = eElement.getAttribute("Value");
    if (attrValue != null) {
      value = WordUtils.decodeUtf8Base64(attrValue);
    }
  }

  public String getName() {
    // Decodes the name and drops its first three characters, so a stored "PO_Total" is returned as
    // "Total"; the decoded name must be at least three characters long or substring throws.
    return WordUtils.decodeUtf8Base64(rawName).substring(3);
  }

  public String getValue() {
    return value;
  }

  public byte[] getFileBytes() {
    String nodeValue;
    Element eElement;

    try {
      eElement = (Element)node;
      // The file content is the Base64 text of the element's first child; a missing child or any
      // decode failure makes the method return null instead of throwing.
      nodeValue = eElement.getFirstChild().getNodeValue();
        return Base64.decodeBase64(nodeValue);

    } catch(Exception e) {
      return null;
    }
  }

  public ArrayList getTables() {
    int i;
    NodeList nodeList;
    Node node;
    Element nElement;
    WordTableReader table;

    // The list is filled only on the first call, and later calls return that same list object.
    if (tables == null) {
      tables = new ArrayList();
      nElement = (Element)this.node;
      nodeList = nElement.getElementsByTagName("Tables");

      if (nodeList.getLength() > 0) {
        // Only the first Tables element found among the descendants is used, and each of its child
        // nodes becomes a WordTableReader.
        nodeList = nodeList.item(0).getChildNodes();

        if (nodeList.getLength() > 0) {
          for (i=0; i<nodeList.getLength(); i++) {
            node = nodeList.item(i);
            table = new WordTableReader(node);
            tables.add(table);
          }
        }
      }
    }

    return tables;
  }

  public ArrayList getShapes() {
    NodeList nodeList;
    Node node;
    Element nElement;
    WordShapeReader shape;
    int i;

    if (shapes == null) {
      shapes = new ArrayList();
      nElement = (Element)this.node;
      nodeList = nElement.getElementsByTagName("Shapes");

      if (nodeList.getLength() > 0) {
        // Shapes follow the same rule: the first Shapes descendant, with one WordShapeReader per
        // child node.
        nodeList = nodeList.item(0).getChildNodes();

        if (nodeList.getLength() > 0) {
          for (i=0; i<nodeList.getLength(); i++) {
            node = nodeList.item(i);
            shape = new WordShapeReader(node);
            shapes.add(shape);
          }
        }
      }
    }

    return shapes;
  }

  public WordTableReader openTable(int index) {
    WordTableReader table;

    try {

    ArrayList tables = getTables();
    // Indexes are 1-based: with three tables, 1 to 3 map to list positions 0 to 2, while 0 or 4
    // throws an Exception that rethrow passes on unchecked.
    if (index <= tables.size() && index > 0) {
      table = (WordTableReader)tables.get(index-1);
    } else {
      throw new Exception("The table Index = \""+index+"\" does not exist.");
    }

    return table;

    } catch(Throwable th) {
      throw rethrow(th);
    }
  }

  public WordShapeReader openShape(int index) {
    WordShapeReader shape;

    try {

    ArrayList shapes = getShapes();
    if (index <= shapes.size() && index > 0) {
      shape = (WordShapeReader)shapes.get(index-1);
    } else {
      throw new Exception("The shape Index = \""+index+"\" does not exist.");
    }

    return shape;

    } catch(Throwable th) {
      throw rethrow(th);
    }
  }

  // Rethrows the original throwable unchanged, even if it is a checked exception
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T)throwable;
  }

}
