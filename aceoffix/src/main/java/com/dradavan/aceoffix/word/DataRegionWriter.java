/*
 * Builds one DataRegion element inside an outgoing XML document and records its settings as
 * attributes. The constructor creates and appends the element at once, and each setter writes its
 * attribute immediately, so the element always holds the latest value of each call. Font,
 * paragraph format and shading helpers are created lazily on the same element. Table writers are
 * kept in a list that openTable searches and setValue checks, so a plain value and opened tables
 * exclude each other.
 */
package com.dradavan.aceoffix.word;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * name is written to the Name attribute as passed; getName expects it to be the Base64 text of a
 * name that carries a three-character prefix.
 */
public class DataRegionWriter { protected String name;
  private String value;
  private Document document = null;
  private Element element;
  private boolean editing;
  private boolean submitAsFile;
  private ArrayList tables = new ArrayList();
  private WordFont font;
  private WordParagraphFormat paragraphFormat;
  private WordShading shading;

  DataRegionWriter (Document document, String name) {
    this.name = name;
    value = "";
    editing = false;
    submitAsFile = false;
    this.document = document;
    font = null;
    paragraphFormat = null;
    shading = null;
    element = this.document.createElement("DataRegion");
    element.setAttribute("Name", name);
    this.document.getDocumentElement().appendChild(element);
  }

  public String getName() {
    return WordUtils.decodeUtf8Base64(name).substring(3);
  }

  public boolean getEditing() {
    return editing;
  }

  public void setEditing(boolean editing) {
    this.editing = editing;
    element.setAttribute("Editing", editing?"true":"false");
  }

  public boolean getSubmitAsFile() {
    return submitAsFile;
  }

  public void setSubmitAsFile(boolean submitAsFile) {
    this.submitAsFile = submitAsFile;
    element.setAttribute("SubmitAsFile", submitAsFile?"true":"false");
  }

  public void setValue(String value) {
    int i1, i2;
    String fullPathName, filePath, fileName, tempFileName;
    File file;

    try {

    // A value would replace the region's table, so once any table writer exists, setting a value
    // is rejected; set the value before opening tables.
    if (tables.size() > 0) {
      throw new Exception("You cannot set the value of a DataRegion after opening its table, as this will remove the table.");
    }

    if (value.equals("")) {
      // An empty string is sent as the marker "~E$" rather than as an empty attribute.
      this.value = "~E$";
    } else {
      this.value = value;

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

          // The file is copied to a temporary file, and the tagged path in the value is replaced
          // by a server page link. The link's id is the scrambled query text with "+", "/" and "="
          // rewritten as "-A", "-S" and "-X", so the id holds none of those three characters.
          tempFileName = WordUtils.copyToTempFile(filePath);
          this.value = value.replace(fullPathName, "{AceServerPage}?aceop=opendiskdoc&id="+WordUtils.encodeScrambled("file="+tempFileName+"&contenttype=application/octet-stream&filename="+fileName).replace("+", "-A").replace("/", "-S").replace("=", "-X"));
        }
      }
    }
    // this.value keeps the plain text that openTable checks, while the attribute receives the
    // UTF-8 Base64 form.
    element.setAttribute("Value", WordUtils.encodeUtf8Base64(this.value));

    } catch (Throwable th) {
      throw rethrow(th);
    }
  }

  public WordFont getFont() {
    if (font == null) {
      font = new WordFont(document, element);
    }
    return font;
  }

  public WordParagraphFormat getParagraphFormat() {
    if (paragraphFormat == null) {
      paragraphFormat = new WordParagraphFormat(document, element);
    }
    return paragraphFormat;
  }

  // Internal function
  final void setInsertPosition(DataRegionInsertType insertType, String relativeDataRegionName) {
    // Both attributes are overwritten on each call, so only the last insert position is kept.
    element.setAttribute("InsertType", String.valueOf(insertType));
    element.setAttribute("RelativeDataRegionName", relativeDataRegionName);
  }

  public WordShading getShading() {
    if (shading == null) {
      shading = new WordShading(document, element);
    }
    return shading;
  }

  public WordTableWriter openTable(int index) {
    WordTableWriter tableWriter;
    int i;

    try {

    // A value blocks tables unless it starts with "[word]" and ends with "[/word]", compared
    // case-insensitively. For example, "[Word]x[/Word]" passes, while "abc" throws.
    if (!value.equals("") && (!value.toLowerCase().startsWith("[word]") || !value.toLowerCase().endsWith("[/word]"))) {
      throw new Exception("This DataRegion has been assigned a value. Any table of this DataRegion do not exist.");
    }

    if (tables.size() > 0) {
      // Writers are reused per index, so repeated openTable calls for the same index return the
      // existing writer instead of adding a second Table element.
      for (i=tables.size()-1; i>=0; i--) {
        tableWriter = (WordTableWriter)tables.get(i);
        if (tableWriter.getIndex() == index) {
          return tableWriter;
        }
      }
    }

    tableWriter = new WordTableWriter(document, element, index);
    tables.add(tableWriter);
    return tableWriter;

    } catch (Throwable th) {
      throw rethrow(th);
    }
  }

  public WordTableWriter createTable(int rows, int cols, WdAutoFitBehavior autoFitType) {
    WordTableWriter tableWriter;
    // The new writer is given index -1 and sized by initNewTable before it is stored; unlike
    // openTable, no check of the value is made here.
    tableWriter = new WordTableWriter(document, element, -1);
    tableWriter.initNewTable(rows, cols, autoFitType);
    tables.add(tableWriter);
    return tableWriter;
  }

  public void selectStart() {
    // selectStart and selectEnd share the Select attribute, so the later call wins.
    element.setAttribute("Select", "start");
  }

  public void selectEnd() {
    element.setAttribute("Select", "end");
  }

  // Rethrows the original throwable unchanged, even if it is a checked exception
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T)throwable;
  }

}
