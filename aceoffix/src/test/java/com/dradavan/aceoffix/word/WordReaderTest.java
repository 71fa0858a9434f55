/*
 * Checks the Word save-side readers against one post from body(): a WordReader envelope around a
 * scrambled inner document holding two data regions, one with a file, a table and a shape, plus an
 * HTML form field. WordDocumentReader parses the request in its constructor and writes its reply
 * to the response on close(), while WordDocumentReaderPHP loads the body as a string and returns
 * the reply from close(). Region names are posted with a PO_ prefix and looked up with or without
 * it, and lookups outside the post throw with messages the tests pin down.
 */
package com.dradavan.aceoffix.word;

import static com.dradavan.aceoffix.Pages.b64;
import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.dradavan.aceoffix.Pages;

class WordReaderTest {

    /** A save post as the client control sends it: scrambled inner XML inside a WordReader element. */
    static String body() {
        // PO_Sheet has an empty Value and base64 text content, read as its file bytes, followed by
        // its tables and shapes.
        String inner = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordReader>"
                + "<DataRegion Name=\"" + b64("PO_Title") + "\" Value=\"" + b64("Quarterly report") + "\"/>"
                + "<DataRegion Name=\"" + b64("PO_Sheet") + "\" Value=\"" + b64("") + "\">" + b64("%PDF")
                + "<Tables><Table Index=\"1\" ColsCount=\"2\" RowsCount=\"1\">"
                + "<Cell R=\"1\" C=\"1\" V=\"" + b64("a") + "\"/><Cell R=\"1\" C=\"2\" V=\"" + b64("b") + "\"/>"
                + "</Table></Tables>"
                + "<Shapes><Shape Name=\"" + b64("Logo") + "\" Value=\"" + b64("logo.png") + "\"/></Shapes>"
                + "</DataRegion>"
                + "<HTMLFields><Field Id=\"" + b64("USER") + "\" Name=\"" + b64("USERNAME") + "\">"
                + b64(URLEncoder.encode("Ada Lovelace & co", StandardCharsets.UTF_8)) + "</Field></HTMLFields>"
                + "</WordReader>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordReader>" + WordUtils.encodeScrambled(inner) + "</WordReader>";
    }

    @Test
    void savePageReadsRegionsTablesShapesAndFields() throws Exception {
        StringWriter out = new StringWriter();
        WordDocumentReader reader = new WordDocumentReader(Pages.post(body()), Pages.response(out));

        assertEquals(2, reader.getDataRegions().size());
        // title finds PO_Title with the prefix added and case ignored.
        assertEquals("Quarterly report", reader.openDataRegion("title").getValue());
        DataRegionReader sheet = reader.openDataRegion("PO_Sheet");
        // getName drops the PO_ prefix.
        assertEquals("Sheet", sheet.getName());
        assertArrayEquals("%PDF".getBytes(), sheet.getFileBytes());
        // Table, row, column and shape numbers start at 1.
        WordTableReader table = sheet.openTable(1);
        assertEquals(2, table.getColumnsCount());
        assertEquals(1, table.getRowsCount());
        assertEquals("b", table.openCellRC(1, 2).getValue());
        assertEquals("logo.png", sheet.openShape(1).getValue());
        assertEquals("Logo", sheet.openShape(1).getName());
        // A field is found by its Id or its Name, ignoring case, and comes back URL-decoded; an
        // unknown one gives null.
        assertEquals("Ada Lovelace & co", reader.getFormField("user"));
        assertEquals("Ada Lovelace & co", reader.getFormField("UserName"));
        assertNull(reader.getFormField("missing"));

        reader.setCustomSaveResult("ok");
        reader.close();
        // close prints the save marker and then the custom result, base64 encoded, in a second
        // comment.
        assertEquals("<!--Aceoffix_ServerPage_SaveOK_6E93--><!--Aceoffix_CustomSaveResult_F03E" + b64("ok") + "-->",
                out.toString());
    }

    @Test
    void phpBridgeReadsTheSamePostAndReturnsTheReply() {
        WordDocumentReaderPHP reader = new WordDocumentReaderPHP();
        reader.load(body());
        assertEquals("a", reader.openDataRegion("Sheet").openTable(1).openCellRC(1, 1).getValue());
        assertEquals("Ada Lovelace & co", reader.getFormField("user"));
        assertEquals("<!--Aceoffix_ServerPage_SaveOK_6E93-->", reader.close());
    }

    @Test
    void lookupsOutsideThePostFail() throws Exception {
        WordDocumentReader reader = new WordDocumentReader(Pages.post(body()), Pages.response(new StringWriter()));
        Exception missing = assertThrows(Exception.class, () -> reader.openDataRegion("Nothing"));
        // The message shows the name with PO_ added, as it was looked up.
        assertEquals("The DataRegion DataRegionName = \"PO_Nothing\" does not exist.", missing.getMessage());
        assertThrows(Exception.class, () -> reader.openDataRegion(""));
        // Title has no tables, Sheet has only table 1 and shape 1, and index 0 lies below the
        // first.
        assertThrows(Exception.class, () -> reader.openDataRegion("Title").openTable(1));
        assertThrows(Exception.class, () -> reader.openDataRegion("Sheet").openTable(0));
        assertThrows(Exception.class, () -> reader.openDataRegion("Sheet").openShape(2));
    }

    @Test
    void aBodyThatIsNoWordPostNamesTheReaderToUse() throws Exception {
        // The constructor reads the outer element and names the Excel reader for an Excel post.
        assertEquals("You should create com.dradavan.aceoffix.excel.WorkbookReader object to get your data.",
                assertThrows(Exception.class, () -> new WordDocumentReader(
                        Pages.post("<ExcelReader>x</ExcelReader>"), Pages.response(new StringWriter()))).getMessage());
        // The PHP loader gives a generic message for an unknown root element and a decode message
        // when the content cannot be unscrambled.
        assertEquals("An unexpected error occurred.", assertThrows(Exception.class,
                () -> new WordDocumentReaderPHP().load("<Other/>")).getMessage());
        assertEquals("Failed to decode data from WordDocument object.", assertThrows(Exception.class,
                () -> new WordDocumentReaderPHP().load("<WordReader>bm90IHhtbA==</WordReader>")).getMessage());
    }
}
