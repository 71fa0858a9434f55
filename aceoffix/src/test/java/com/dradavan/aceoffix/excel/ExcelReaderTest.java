/*
 * Checks the Excel save-side readers against one post built by body(): a plain XML envelope around
 * a scrambled inner document that holds one sheet's data block, its submitted cells and table, an
 * empty second sheet and an HTML form field, with names and values base64 encoded. WorkbookReader,
 * its PHP counterpart and the deprecated Workbook classes each parse that same post, so their
 * answers can be compared cell for cell. Readers that print a reply get a response whose writer
 * fills a StringWriter, and the text found there after close() is compared with the expected save
 * markers.
 */
package com.dradavan.aceoffix.excel;

import static com.dradavan.aceoffix.Pages.b64;
import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.dradavan.aceoffix.Pages;
import com.dradavan.aceoffix.excelreader.Workbook;
import com.dradavan.aceoffix.excelreader.WorkbookPHP;

class ExcelReaderTest {

    /** A save post as the client control sends it: the sheet's data block, a submitted cell and table, a form field. */
    static String body() {
        // Raw values of A1:C4, one row per CRLF and one column per tab, so row 1 is Total, 42 and
        // an empty C1, and row 4 is all empty.
        String values = "Total\t42\t\r\napple\t2\t\r\npear\t3\t\r\n\t\t";
        // Display texts for the same range differ only in B1, so getText giving 42.00 and getValue
        // giving 42 show which block each getter reads.
        String texts = "Total\t42.00\t\r\napple\t2\t\r\npear\t3\t\r\n\t\t";
        String inner = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ExcelReader>"
                + "<Sheet Name=\"" + b64("Sales") + "\">"
                + "<DataValues RangeAddress=\"A1:C4\" Values=\"" + b64(values) + "\" Texts=\"" + b64(texts) + "\"/>"
                + "<Cell Name=\"B1\" SubmitName=\"" + b64("total") + "\"/>"
                + "<Cell Name=\"C1\" SubmitName=\"" + b64("rate") + "\"/>"
                + "<Table RangeAddress=\"A2:B4\" RowsCount=\"3\" SubmitName=\"" + b64("lines") + "\">"
                + "<KeyField>k0\tkü\tk2</KeyField></Table>"
                + "</Sheet><Sheet Name=\"" + b64("Empty") + "\"/>"
                + "<HTMLFields><Field Id=\"" + b64("NOTE") + "\" Name=\"" + b64("NOTE") + "\">"
                + b64(URLEncoder.encode("a b&c", StandardCharsets.UTF_8)) + "</Field></HTMLFields>"
                + "</ExcelReader>";
        // Only the inner document is scrambled; the readers check the outer ExcelReader element
        // before decoding, as the last test shows.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ExcelReader>" + DataCodec.encodeScrambled(inner) + "</ExcelReader>";
    }

    @Test
    void workbookReaderReadsCellsTablesAndFields() throws Exception {
        StringWriter out = new StringWriter();
        // The reader parses the post in its constructor, so a body of the wrong kind fails here
        // rather than at the first lookup.
        WorkbookReader reader = new WorkbookReader(Pages.post(body()), Pages.response(out));
        SheetReader sheet = reader.openSheet("Sales");
        assertEquals("Sales", sheet.getName());
        // A cell is found by its submit name as well as by its address B1.
        assertEquals("42.00", sheet.openCell("total").getText());
        assertEquals("42", sheet.openCell("B1").getValue());
        assertEquals("total", sheet.openCell("total").getSubmitName());
        assertEquals("", sheet.openCellByDefinedName("Rate").getValue());
        // Only the two posted Cell elements count, B1 and C1; the table's cells are not among
        // them.
        assertEquals(2, sheet.getCells().size());

        ExcelTableReader table = sheet.openTableBySubmitName("lines");
        // The table spans A2:B4, so row 0 reads the apple line of the data block, and each row's
        // key is the matching tab-separated entry of KeyField.
        assertEquals(3, table.getRowCount());
        assertEquals("apple", table.getDataFields().get(0).getValue());
        assertEquals("k0", table.getDataFields().getKeyValue());
        table.nextRow();
        assertEquals("3", table.getDataFields().get(1).getText());
        assertEquals("kü", table.getDataFields().getKeyValue());
        table.nextRow();
        // Row 2 maps to sheet row 4, which holds only empty columns, so the row counts as empty.
        assertTrue(table.getDataFields().getIsEmpty());
        table.nextRow();
        // A third nextRow moves past the last of the three rows.
        assertTrue(table.getEOF());
        // gotoRow works after EOF and returns to the apple row.
        table.gotoRow(0);
        assertFalse(table.getDataFields().getIsEmpty());
        // A range address opens a table directly; A3:B3 is the single pear row.
        assertEquals("pear", sheet.openTable("A3:B3").getDataFields().get(0).getValue());
        // The field is posted as NOTE, URL-encoded inside base64; the lookup ignores case and
        // returns the decoded text.
        assertEquals("a b&c", reader.getFormField("note"));

        reader.setCustomSaveResult("saved");
        reader.close();
        // close prints the save marker first and then the custom result, base64 encoded, in a
        // second comment.
        assertEquals("<!--Aceoffix_ServerPage_SaveOK_6E93--><!--Aceoffix_CustomSaveResult_F03E" + b64("saved") + "-->",
                out.toString());
    }

    @Test
    void phpAndDeprecatedReadersReadTheSamePost() throws Exception {
        WorkbookReaderPHP php = new WorkbookReaderPHP();
        // The PHP reader takes the body as a string instead of a request and returns its reply
        // from close() rather than writing it.
        php.load(body());
        assertEquals("42", php.openSheet("Sales").openCell("total").getValue());
        assertEquals("<!--Aceoffix_ServerPage_SaveOK_6E93-->", php.close());

        StringWriter out = new StringWriter();
        Workbook book = new Workbook(Pages.post(body()), Pages.response(out));
        // The deprecated Sheet finds a table by its submit name through plain openTable.
        com.dradavan.aceoffix.excelreader.Table table = book.openSheet("Sales").openTable("lines");
        table.nextRow();
        assertEquals("pear", table.getDataFields().get(0).getValue());
        assertEquals("kü", table.getDataFields().getKeyValue());
        assertEquals("42.00", book.openSheet("Sales").openCell("B1").getText());
        assertEquals("a b&c", book.getFormField("NOTE"));
        book.close();
        // With no custom result set, only the save marker is printed.
        assertEquals("<!--Aceoffix_ServerPage_SaveOK_6E93-->", out.toString());

        WorkbookPHP bookPhp = new WorkbookPHP();
        bookPhp.load(body());
        assertEquals("42", bookPhp.openSheet("Sales").openCell("total").getValue());
        assertEquals("<!--Aceoffix_ServerPage_SaveOK_6E93-->", bookPhp.close());
    }

    @Test
    void readerRefusesWhatWasNotPosted() throws Exception {
        WorkbookReader reader = new WorkbookReader(Pages.post(body()), Pages.response(new StringWriter()));
        SheetReader sheet = reader.openSheet("Sales");
        // Only sheets present in the post open; cells by a name or address not posted and tables
        // lying wholly outside A1:C4 are refused the same way.
        assertThrows(Exception.class, () -> reader.openSheet("Other"));
        assertThrows(Exception.class, () -> sheet.openCell("missing"));
        assertThrows(Exception.class, () -> sheet.openTable("E9:F9"));
        ExcelTableReader table = sheet.openTableBySubmitName("lines");
        // Three rows are numbered 0 to 2, so 3 is out of range.
        assertThrows(Exception.class, () -> table.gotoRow(3));
        table.close();
        // After close the table refuses further reads.
        assertThrows(Exception.class, table::getDataFields);
    }

    @Test
    void tablesPastThePostedDataReadAsBlank() throws Exception {
        SheetReader sheet = new WorkbookReader(Pages.post(body()), Pages.response(new StringWriter())).openSheet("Sales");
        // Unlike E9:F9, this range starts inside A1:C4, so it opens, and the parts beyond the
        // block read as blank.
        ExcelTableReader wide = sheet.openTable("B3:D5");
        // Column 0 is B, so row 0 (sheet row 3) gives 3, while column 2 is D, outside the block,
        // and gives an empty value.
        assertEquals("3", wide.getDataFields().get(0).getValue());
        assertEquals("", wide.getDataFields().get(2).getValue());
        // Row 2 is sheet row 5, past the block's last row 4.
        wide.gotoRow(2);
        assertTrue(wide.getDataFields().getIsEmpty());
        com.dradavan.aceoffix.excelreader.Workbook book = new Workbook(Pages.post(body()), Pages.response(new StringWriter()));
        com.dradavan.aceoffix.excelreader.Table old = book.openSheet("Sales").openTable("B3:D5");
        assertEquals("", old.getDataFields().get(2).getText());
        old.gotoRow(2);
        assertTrue(old.getDataFields().getIsEmpty());

        // A sheet posted without a data block gives empty rows for any table.
        assertTrue(new WorkbookReader(Pages.post(body()), Pages.response(new StringWriter())).openSheet("Empty")
                .openTable("A1:B2").getDataFields().getIsEmpty());
        assertTrue(book.openSheet("Empty").openTable("A1:B2").getDataFields().getIsEmpty());
    }

    @Test
    void deprecatedReaderNamesTheRangeAddressItRefuses() throws Exception {
        com.dradavan.aceoffix.excelreader.Sheet sheet =
                new Workbook(Pages.post(body()), Pages.response(new StringWriter())).openSheet("Sales");
        // A range whose end lies before its start gets a format message, while one wholly past the
        // data block gets a different message.
        assertTrue(assertThrows(Exception.class, () -> sheet.openTable("E3:A2")).getMessage()
                .startsWith("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must"));
        assertEquals("The parameter RangeAddress exceeds the actual range of Sheet.",
                assertThrows(Exception.class, () -> sheet.openTable("E9:F9")).getMessage());
    }

    @Test
    void aBodyThatIsNoExcelPostNamesTheReaderToUse() throws Exception {
        // The constructor looks at the outer element and, for a Word post, names the Word reader
        // in its message.
        assertTrue(assertThrows(Exception.class, () -> new WorkbookReader(Pages.post("<WordReader>x</WordReader>"),
                Pages.response(new StringWriter()))).getMessage().contains("WordDocumentReader"));
        // An ExcelReader element whose content cannot be decoded into the inner document fails
        // with a decode message.
        assertEquals("Failed to decode data from Workbook object.", assertThrows(Exception.class,
                () -> new WorkbookReaderPHP().load("<ExcelReader>bm90IHhtbA==</ExcelReader>")).getMessage());
    }
}
