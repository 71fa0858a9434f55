/*
 * Checks the Excel writers by reading back the state they embed in page HTML: state() takes the
 * hidden input __VIEWSTATEPOXLS, unscrambles it and parses the XML, and sheet() selects inside one
 * sheet with XPath. Each test opens sheets, cells and tables on a WorkbookWriter or the deprecated
 * Workbook, sets values, formats and submit names, then calls toString with a first argument and a
 * page path and asserts the attributes it finds. Tables gather one row per nextRow() and are
 * closed in these tests before toString. The page path is used to resolve relative image paths,
 * and a disk file named in a cell is copied to a temp folder behind a server link.
 */
package com.dradavan.aceoffix.excel;

import static com.dradavan.aceoffix.Pages.at;
import static com.dradavan.aceoffix.Pages.b64;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.dradavan.aceoffix.Pages;
import com.dradavan.aceoffix.excelwriter.Workbook;

class ExcelWriterTest {

    /**
     * Only the hidden input's value is scrambled, and it is undone with the same DataCodec that
     * builds reader posts.
     */
    static Document state(String html) throws Exception {
        return Pages.state(html, "__VIEWSTATEPOXLS", DataCodec::decodeScrambled);
    }

    /**
     * Sheet names are stored base64 encoded, so the predicate compares against b64(name).
     */
    static String sheet(Document doc, String name, String path) throws Exception {
        return at(doc, "/ExcelWriter/Sheet[@Name='" + b64(name) + "']/" + path);
    }

    @Test
    void workbookWriterFillsSheetsCellsAndTables() throws Exception {
        WorkbookWriter writer = new WorkbookWriter();
        writer.setDisableSheetRightClick(true);
        SheetWriter sheet = writer.openSheet("Sales");
        sheet.setReadOnly(true);
        // A created sheet records its placement and the sheet it is placed against, here after
        // Sales.
        writer.createSheet("Notes", SheetInsertType.After, "Sales");

        ExcelCellWriter b2 = sheet.openCell("B2");
        // A value beginning with = is stored with a leading space so it is not taken as a formula;
        // setFormula adds the = itself, as A3 shows.
        b2.setValue("=not a formula");
        b2.setBackColor(Color.BLUE);
        b2.setSubmitName("total");
        b2.getFont().setBold(true);
        b2.getBorder().setLineColor(Color.RED);
        b2.setHorizontalAlignment(XlHAlign.xlHAlignCenter);
        b2.setVerticalAlignment(XlVAlign.xlVAlignBottom);
        b2.setNumberFormatLocal("0.00");
        // Row 3, column 1 is A3, where the formula is asserted.
        sheet.openCellRC(3, 1).setFormula("SUM(B2:B2)");
        // An empty value is written as the marker asserted below rather than as empty text, and
        // the defined name is stored in lowercase.
        sheet.openCellByDefinedName("Rate").setValue("");

        ExcelTableWriter table = sheet.openTable("B5:C6");
        table.setSubmitName("lines");
        table.getFont().setItalic(true);
        table.getDataFields().get(0).setValue("apple");
        table.getDataFields().get(1).setFormula("B5*2");
        table.getDataFields().get(1).setBackColor(Color.RED);
        table.getDataFields().setKeyValue("k1");
        // Each nextRow ends one row, so the two calls give RowsCount 2.
        table.nextRow();
        table.getDataFields().get(0).setValue("pear");
        table.getDataFields().setKeyValue("kü");
        table.nextRow();
        table.close();

        Document doc = state(writer.toString("3D44AFF7A708", "/app/pages/book.jsp"));
        assertEquals("true", at(doc, "/ExcelWriter/@DisableSheetRightClick"));
        assertEquals("true", sheet(doc, "Sales", "@ReadOnly"));
        assertEquals("After", sheet(doc, "Notes", "@InsertType"));
        assertEquals(b64("Sales"), sheet(doc, "Notes", "@RelativeSheetName"));
        assertEquals(b64(" =not a formula"), sheet(doc, "Sales", "Cell[@Name='B2']/@Value"));
        // Colors are written with blue in the high byte: Color.BLUE, RGB 0x0000FF, becomes
        // 0xFF0000 = 16711680, and red becomes 255.
        assertEquals("16711680", sheet(doc, "Sales", "Cell[@Name='B2']/@BackColor"));
        assertEquals(b64("total"), sheet(doc, "Sales", "Cell[@Name='B2']/@SubmitName"));
        assertEquals("true", sheet(doc, "Sales", "Cell[@Name='B2']/Font/@Bold"));
        assertEquals("255", sheet(doc, "Sales", "Cell[@Name='B2']/Border/@Color"));
        // Alignments are written as Excel's constants: center -4108, bottom -4107.
        assertEquals("-4108", sheet(doc, "Sales", "Cell[@Name='B2']/@HAlign"));
        assertEquals("-4107", sheet(doc, "Sales", "Cell[@Name='B2']/@VAlign"));
        assertEquals(b64("0.00"), sheet(doc, "Sales", "Cell[@Name='B2']/@NumberFormatLocal"));
        assertEquals(b64("=SUM(B2:B2)"), sheet(doc, "Sales", "Cell[@Name='A3']/@Value"));
        assertEquals(b64("~E$"), sheet(doc, "Sales", "Cell[@DefinedName='" + b64("rate") + "']/@Value"));

        assertEquals("2", sheet(doc, "Sales", "Table[@RangeAddress='B5:C6']/@RowsCount"));
        assertEquals("true", sheet(doc, "Sales", "Table/Font/@Italic"));
        // Fields are joined with tabs and each row ends in CRLF; row 2 set only column 0, so its
        // second field is empty. Start and End give the first and last column of the run.
        assertEquals(b64("apple\t=B5*2\r\npear\t\r\n"), sheet(doc, "Sales", "Table/DataValues/text()"));
        assertEquals("0", sheet(doc, "Sales", "Table/DataValues/@Start"));
        assertEquals("1", sheet(doc, "Sales", "Table/DataValues/@End"));
        assertEquals("k1\tkü", sheet(doc, "Sales", "Table/KeyField"));
        // One entry per colored field as row, column and color, each ending in a comma: the B5*2
        // field sits in sheet row 5, column C (3), in red (255).
        assertEquals("5,3,255,", sheet(doc, "Sales", "Table/DataBackColor"));

        // With an empty first argument toString returns the class name instead of page HTML.
        assertEquals(WorkbookWriter.class.getName(), writer.toString("", "/app/pages/book.jsp"));
    }

    @Test
    void deprecatedWorkbookWritesTheSameState() throws Exception {
        Workbook book = new Workbook();
        com.dradavan.aceoffix.excelwriter.Sheet sheet = book.openSheet("Sales");
        book.createSheet("Notes", SheetInsertType.Before, "Sales");
        com.dradavan.aceoffix.excelwriter.Cell cell = sheet.openCell("B2");
        cell.setValue("12");
        cell.getFont().setSize(14);
        cell.getBorder().setLineColor(Color.BLACK);
        cell.setHorizontalAlignment(XlHAlign.xlHAlignRight);
        com.dradavan.aceoffix.excelwriter.Table table = sheet.openTable("A1:B1");
        table.setSubmitName("lines");
        table.getDataFields().get(1).setValue("x");
        table.getDataFields().setKeyValue("ü");
        table.nextRow();
        table.close();
        com.dradavan.aceoffix.excelwriter.Table notes = sheet.openTable("D1:E1");
        notes.getDataFields().get(0).setValue("a\tb\nc");
        notes.getDataFields().get(1).setFormula("A1\t&\n1");
        notes.nextRow();
        notes.close();

        Document doc = state(book.toString("3D44AFF7A708", "/app/pages/book.jsp"));
        assertEquals("Before", sheet(doc, "Notes", "@InsertType"));
        assertEquals(b64("12"), sheet(doc, "Sales", "Cell[@Name='B2']/@Value"));
        // Font size is written as a float, so 14 becomes 14.0.
        assertEquals("14.0", sheet(doc, "Sales", "Cell/Font/@Size"));
        assertEquals("0", sheet(doc, "Sales", "Cell/Border/@Color"));
        // Right alignment becomes -4152, and the black border color becomes 0.
        assertEquals("-4152", sheet(doc, "Sales", "Cell/@HAlign"));
        // Only column 1 of A1:B1 was set, so the run starts at 1 and holds just x.
        assertEquals(b64("x\r\n"), sheet(doc, "Sales", "Table[@RangeAddress='A1:B1']/DataValues/text()"));
        assertEquals("1", sheet(doc, "Sales", "Table[@RangeAddress='A1:B1']/DataValues/@Start"));
        assertEquals("ü", sheet(doc, "Sales", "Table[@RangeAddress='A1:B1']/KeyField"));
        // A tab inside a value becomes a space and a line break makes the field quoted; setFormula
        // adds = before the quoting.
        assertEquals(b64("\"a b\nc\"\t\"=A1 &\n1\"\r\n"), sheet(doc, "Sales", "Table[@RangeAddress='D1:E1']/DataValues/text()"));
        // The first argument x also gives the class name instead of HTML.
        assertEquals(Workbook.class.getName(), book.toString("x", "/app/pages/book.jsp"));
    }

    @Test
    void diskFileInACellBecomesAServerLink(@TempDir Path dir) throws Exception {
        // Two bytes are enough to check that the writer copies the file's content.
        Path doc = Files.write(dir.resolve("plan.xlsx"), new byte[] {7, 8});
        WorkbookWriter writer = new WorkbookWriter();
        writer.openSheet("S").openCell("A1").setValue("[excel]file://" + doc + "[/excel]");
        writer.openSheet("S").openCell("A2").setValue("[image]img/a.png[/image]");

        Document xml = state(writer.toString("3D44AFF7A708", "/app/pages/book.jsp"));
        // A relative image path is resolved against the directory of the page path
        // /app/pages/book.jsp.
        assertEquals("[image]/app/pages/img/a.png[/image]", DataCodec.decodeBase64(sheet(xml, "S", "Cell[@Name='A2']/@Value")));
        String link = DataCodec.extractEmbeddedContent(DataCodec.decodeBase64(sheet(xml, "S", "Cell[@Name='A1']/@Value")));
        assertTrue(link.startsWith("{AceServerPage}?aceop=opendiskdoc&id="), link);
        // The id replaces +, / and = with -A, -S and -X; these are swapped back before
        // unscrambling.
        String params = DataCodec.decodeScrambled(link.substring(link.indexOf("id=") + 3)
                .replace("-A", "+").replace("-S", "/").replace("-X", "="));
        assertTrue(params.endsWith("&contenttype=application/octet-stream&filename=plan.xlsx"), params);
        // The file parameter names the copy under ~acetemp in the system temp directory, read back
        // here to match the original bytes.
        String temp = params.substring("file=".length(), params.indexOf('&'));
        assertArrayEquals(new byte[] {7, 8}, Files.readAllBytes(Path.of(System.getProperty("java.io.tmpdir"), "~acetemp", temp)));
    }

    @Test
    void addressesAreCheckedAndSubmitNamesAreUnique() throws Exception {
        SheetWriter sheet = new WorkbookWriter().openSheet("S");
        // AB12 passes, while A0 and b2 are refused below, and A1:B2 is a range ref but not a cell
        // ref.
        assertTrue(CellRange.isValidCellRef("AB12"));
        assertFalse(CellRange.isCellRef("A1:B2"));
        assertTrue(CellRange.isRangeRef("A1:B2"));
        assertThrows(Exception.class, () -> sheet.openCell("A0"));
        assertThrows(Exception.class, () -> sheet.openCell("b2"));
        // A table needs a range, not a single cell.
        assertThrows(Exception.class, () -> sheet.openTable("A1"));

        sheet.openCell("A1").setSubmitName("one");
        // A submit name may belong to one cell only, a cell keeps its first name, and a name
        // shaped like a cell address is refused.
        assertThrows(Exception.class, () -> sheet.openCell("A2").setSubmitName("one"));
        assertThrows(Exception.class, () -> sheet.openCell("A1").setSubmitName("two"));
        assertThrows(Exception.class, () -> sheet.openCell("A3").setSubmitName("B7"));
        // Cells opened by defined name take distinct submit names like any others.
        sheet.openCellByDefinedName("Rate").setSubmitName("rate");
        sheet.openCellByDefinedName("Tax").setSubmitName("tax");
        sheet.openTable("D1:D2").setSubmitName("t");
        // Table submit names must be unique too.
        assertThrows(Exception.class, () -> sheet.openTable("E1:E2").setSubmitName("t"));
        ExcelTableWriter closed = sheet.openTable("F1:F2");
        closed.close();
        // A closed table can be neither closed again nor advanced.
        assertThrows(Exception.class, closed::close);
        assertThrows(Exception.class, closed::nextRow);
    }

    @Test
    void deprecatedWriterKnowsACellOrTableOpenedTwice() throws Exception {
        com.dradavan.aceoffix.excelwriter.Sheet sheet = new Workbook().openSheet("S");
        sheet.openCellRC(1, 2).setSubmitName("b1");
        // Reopening the same cell with the same name is accepted; only a different name is
        // refused.
        sheet.openCellRC(1, 2).setSubmitName("b1");
        assertThrows(Exception.class, () -> sheet.openCellRC(1, 2).setSubmitName("other"));
        sheet.openCellByDefinedName("Rate").setSubmitName("rate");
        sheet.openCellByDefinedName("Tax").setSubmitName("tax");
        // The range text is built by concatenation on each call, so the two opens below are
        // matched by content rather than by one shared string.
        String end = "B2";
        sheet.openTable("A1:" + end).setSubmitName("t");
        // A second open of the same range with the same submit name is accepted.
        sheet.openTable("A1:" + end).setSubmitName("t");
    }

    @Test
    void fixedTablesStopAtTheirRangeAndOthersGrow() throws Exception {
        WorkbookWriter writer = new WorkbookWriter();
        SheetWriter sheet = writer.openSheet("S");
        ExcelTableWriter fixed = sheet.openTable("A1:A2");
        // The false argument lets this table grow past its range, while the default open stops at
        // the range's row count.
        ExcelTableWriter growing = sheet.openTable("C1:C2", false);
        for (int row = 0; row < 4; row++) {
            fixed.getDataFields().get(0).setValue("f" + row);
            fixed.nextRow();
            growing.getDataFields().get(0).setValue("g" + row);
            growing.nextRow();
        }
        fixed.close();
        growing.close();

        Document doc = state(writer.toString("3D44AFF7A708", "/p.jsp"));
        // Four nextRow calls on A1:A2 record only two rows, while C1:C2 keeps all four.
        assertEquals("2", sheet(doc, "S", "Table[@RangeAddress='A1:A2']/@RowsCount"));
        assertEquals("4", sheet(doc, "S", "Table[@RangeAddress='C1:C2']/@RowsCount"));
    }

    @Test
    void dataFieldsFormRunsAndQuoteLineBreaks() throws Exception {
        WorkbookWriter writer = new WorkbookWriter();
        ExcelTableWriter table = writer.openSheet("S").openTable("A1:D1");
        // Column 1 is left unset, which splits the row into two runs.
        table.getDataFields().get(0).setValue("two\nlines");
        table.getDataFields().get(2).setValue("tab\there");
        table.getDataFields().get(3).setValue("=1");
        table.nextRow();
        table.close();

        Document doc = state(writer.toString("3D44AFF7A708", "/p.jsp"));
        // The first run covers column 0 only, and its value holds a line break, so it is quoted.
        assertEquals(b64("\"two\nlines\"\r\n"), sheet(doc, "S", "Table/DataValues[@Start='0']/text()"));
        assertEquals("0", sheet(doc, "S", "Table/DataValues[@Start='0']/@End"));
        // The second run covers columns 2 and 3: the tab becomes a space and =1, set as a value,
        // gets a leading space.
        assertEquals(b64("tab here\t =1\r\n"), sheet(doc, "S", "Table/DataValues[@Start='2']/text()"));
        assertEquals("3", sheet(doc, "S", "Table/DataValues[@Start='2']/@End"));
        // No key was set, so KeyField is empty.
        assertEquals("", sheet(doc, "S", "Table/KeyField"));
    }
}
