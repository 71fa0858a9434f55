/*
 * Writes one Cell element under a row element of an outgoing XML document, holding its row, column
 * and encoded value. Font, paragraph, shading and border helpers are created lazily and add their
 * settings to the same element. setValue applies the same rules as DataRegionWriter.setValue to
 * empty values and server disk file paths. mergeTo adds a separate Cell element ahead of this one
 * that names the merge target.
 */
package com.dradavan.aceoffix.word;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WordCellWriter { private Document document;
  private Element cellElement;
  private Element rowElement;
  protected String m_value;
  /**
   * m_Row and m_Col are this cell's own coordinates; mergeTo reuses them to label the merge
   * element.
   */
  protected int m_Row, m_Col;
  private WordFont font;
  private WordParagraphFormat paragraphFormat;
  private WordShading shading;
  private WdCellVerticalAlignment verticalAlignment;
  private WordBorder border;

  WordCellWriter (Document document, Element rowElement, int row, int col) {
    this.document = document;
    this.rowElement = rowElement;
    m_value = "";
    m_Row = row;
    m_Col = col;
    font = null;
    paragraphFormat = null;
    shading = null;
    // Top alignment is only the field's starting value: no VerticalAlignment attribute is written
    // until setVerticalAlignment is called.
    verticalAlignment = WdCellVerticalAlignment.wdCellAlignVerticalTop;
    border = null;
    cellElement = this.document.createElement("Cell");
    cellElement.setAttribute("Row", String.valueOf(row));
    cellElement.setAttribute("Col", String.valueOf(col));
    rowElement.appendChild(cellElement);
  }

  public void setValue(String value) {
    int i1, i2;
    String fullPathName, filePath, fileName, tempFileName;
    File file;

    try {

    if (value.equals("")) {
      // There is no table guard here, unlike in the region writer; an empty value is still sent as
      // the marker "~E$".
      m_value = "~E$";
    } else {
      m_value = value;

      fullPathName = WordUtils.extractTaggedContent(value);
      if (!fullPathName.equals("")) {
        // Assign a file
        if (fullPathName.indexOf(":\\") >= 0) {
          i2 = fullPathName.indexOf(":\\");
        } else {
          if (fullPathName.indexOf("file://") >= 0) {
            i2 = fullPathName.indexOf("file://");
          } else {
            i2 = -1;
          }
        }

        if (i2 >= 0) {
          filePath = fullPathName;
          i1 = fullPathName.indexOf("file://");
          if (i1 >= 0) {
            filePath = filePath.substring(7);
          }

          // The file name follows the later of the last "/" or "\": "C:\data\photo.jpg" gives
          // "photo.jpg".
          i1 = filePath.lastIndexOf("/");
          i2 = filePath.lastIndexOf("\\");
          if (i1 < i2) {
            i1 = i2;
          }
          fileName = filePath.substring(i1+1);

          file = new File(filePath);
          if (!file.exists()) {
            throw new Exception("The file \""+filePath+"\" on the server disk does not exist.");
          }

          // The copied file is reached through the same server page link form, with "+", "/" and
          // "=" in the scrambled id rewritten as "-A", "-S" and "-X".
          tempFileName = WordUtils.copyToTempFile(filePath);
          m_value = value.replace(fullPathName, "{AceServerPage}?aceop=opendiskdoc&id="+WordUtils.encodeScrambled("file="+tempFileName+"&contenttype=application/octet-stream&filename="+fileName).replace("+", "-A").replace("/", "-S").replace("=", "-X"));
        }
      }
    }

    // After this step m_value holds the Base64 form, not the text that was passed in.
    m_value = WordUtils.encodeUtf8Base64(m_value);
    cellElement.setAttribute("Value", m_value);

    } catch (Throwable th) {
      throw rethrow(th);
    }
  }

  public WordFont getFont() {
    if (font == null) {
      font = new WordFont(document, cellElement);
    }
    return font;
  }

  public WordParagraphFormat getParagraphFormat() {
    if (paragraphFormat == null) {
      paragraphFormat = new WordParagraphFormat(document, cellElement);
    }
    return paragraphFormat;
  }

  public WordShading getShading() {
    if (shading == null) {
      shading = new WordShading(document, cellElement);
    }
    return shading;
  }

  public WordBorder getBorder() {
    if (border == null) {
      border = new WordBorder(document, cellElement);
    }
    return border;
  }

  public void setVerticalAlignment(WdCellVerticalAlignment verticalAlignment) {
    this.verticalAlignment = verticalAlignment;
    String alignmentValue = "0";
    // Top maps to "0", center to "1" and bottom to "3"; any other constant leaves the "0" set
    // above.
    switch(this.verticalAlignment) {
      case wdCellAlignVerticalTop:
        alignmentValue = "0";
        break;
      case wdCellAlignVerticalCenter:
        alignmentValue = "1";
        break;
      case wdCellAlignVerticalBottom:
        alignmentValue = "3";
        break;
    }
    cellElement.setAttribute("VerticalAlignment", alignmentValue);
  }

  public void mergeTo(int row, int col) {
    Element mergeElement;
    mergeElement = document.createElement("Cell");
    mergeElement.setAttribute("Row", String.valueOf(m_Row));
    mergeElement.setAttribute("Col", String.valueOf(m_Col));
    // The merge element goes before this cell's element in the row, and each call adds another
    // merge element rather than replacing an earlier one.
    rowElement.insertBefore(mergeElement, cellElement);
    mergeElement.setAttribute("MergeToRow", String.valueOf(row));
    mergeElement.setAttribute("MergeToCol", String.valueOf(col));
  }

  // Rethrows the original throwable unchanged, even if it is a checked exception
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T)throwable;
  }

}
