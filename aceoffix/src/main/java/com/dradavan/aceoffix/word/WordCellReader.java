/*
 * Reads one table cell element: its row and column from the R and C attributes, its Base64 value
 * from V, and the shape readers under its first Shapes descendant. The shape readers are built on
 * the first call and then cached. openShape picks from that list by 1-based index.
 */
package com.dradavan.aceoffix.word;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WordCellReader { private Node node;
  int rowIndex;
  int columnIndex;
  private String value;
  private ArrayList shapes = null;

  WordCellReader (Node node) {
    this.node = node;
    rowIndex = 1;
    columnIndex = 1;
    value = "";
    // Both attributes must hold integers. A missing attribute reads as an empty string, and
    // parseInt then throws NumberFormatException, so the defaults set above never survive
    // construction.
    rowIndex = Integer.parseInt(((Element)this.node).getAttribute("R"));
    columnIndex = Integer.parseInt(((Element)this.node).getAttribute("C"));
    // The value is kept encoded and decoded again on each getValue call.
    value = ((Element)this.node).getAttribute("V");
  }

  public ArrayList getShapes() {
    NodeList nodeList;
    Node node;
    WordShapeReader shape;
    int i;

    if (shapes == null) {
      shapes = new ArrayList();
      nodeList = ((Element)this.node).getElementsByTagName("Shapes");

      if (nodeList.getLength() > 0) {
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

  public String getValue() {
    return WordUtils.decodeUtf8Base64(value);
  }

  public int getRowIndex() {
    return rowIndex;
  }

  public int getColumnIndex() {
    return columnIndex;
  }

  public WordShapeReader openShape(int index) {
    WordShapeReader shape;

    try {
      ArrayList shapes = getShapes();
      // With two shapes, indexes 1 and 2 return list items 0 and 1, and any other index throws.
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
