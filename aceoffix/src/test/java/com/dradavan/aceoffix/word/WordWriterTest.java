/*
 * Builds Word writer state in memory, renders it with a key and a page path, and checks the
 * decoded XML. Each test fills a WordDocumentWriter or a WordDocument. state() then takes the
 * hidden __VIEWSTATEPODOC field out of the rendered HTML and decodes it into a DOM, and region()
 * reads one attribute of a DataRegion found by its Base64 name. Region names carry a PO_ prefix,
 * so the writer and the queries must agree on it. Other tests cover disk files that become server
 * links, and the rules that refuse regions the client cannot show.
 */
package com.dradavan.aceoffix.word;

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
import com.dradavan.aceoffix.wordwriter.WordDocument;

class WordWriterTest {

    /**
     * Both writer types render through toString with the same key and page path. The page path is
     * what relative image sources are resolved against. Any other object type fails the cast to
     * WordDocumentWriter.
     */
    static Document state(Object writer) throws Exception {
        String html = writer instanceof WordDocument
                ? ((WordDocument) writer).toString("3D44AFF7A708", "/app/pages/edit.jsp")
                : ((WordDocumentWriter) writer).toString("3D44AFF7A708", "/app/pages/edit.jsp");
        return Pages.state(html, "__VIEWSTATEPODOC", WordUtils::decodeScrambled);
    }

    static String region(Document doc, String name, String attr) throws Exception {
        return at(doc, "/WordWriter/DataRegion[@Name='" + b64("PO_" + name) + "']/" + attr);
    }

    @Test
    void writerFillsRegionsTagsWatermarkAndTables() throws Exception {
        WordDocumentWriter writer = new WordDocumentWriter();
        writer.setDisableWindowRightClick(true);
        DataRegionWriter title = writer.openDataRegion("Title");
        title.setValue("Quarterly report");
        title.setEditing(true);
        title.getFont().setBold(true);
        title.getFont().setColor(new Color(0, 0, 255));
        title.getParagraphFormat().setAlignment(WdParagraphAlignment.wdAlignParagraphCenter);
        title.getShading().setBackgroundPatternColor(Color.RED);
        title.selectEnd();
        // Note is placed after Title. Its empty value is asserted below as the Base64 of a fixed
        // marker string, not as an empty attribute.
        writer.createDataRegion("Note", DataRegionInsertType.After, "Title").setValue("");
        writer.openDataTag("{Name}").setValue("Ada");
        writer.getWaterMark().setText("Draft");
        // The page break is kept as a region with a reserved name, checked below only by its
        // value.
        writer.insertPageBreak();

        // "PO_Grid" already has the prefix, so it is stored under that name and region(doc,
        // "Grid", ...) still matches it.
        WordTableWriter table = writer.openDataRegion("PO_Grid").openTable(1);
        WordCellWriter cell = table.openCellRC(2, 3);
        cell.setValue("42");
        cell.getBorder().setLineColor(Color.GREEN);
        cell.setVerticalAlignment(WdCellVerticalAlignment.wdCellAlignVerticalBottom);
        // mergeTo writes the target row and column as MergeToRow and MergeToCol on the same cell
        // element that holds the value.
        cell.mergeTo(2, 4);
        table.openColumn(3).setWidth(72.5f);
        // A table made by createTable is asserted with Index -1, in contrast to the opened table's
        // index 1, alongside its row count and fit behaviour.
        writer.openDataRegion("New").createTable(3, 2, WdAutoFitBehavior.wdAutoFitWindow);

        Document doc = state(writer);
        assertEquals("true", at(doc, "/WordWriter/@DisableWindowRightClick"));
        assertEquals(b64("Quarterly report"), region(doc, "Title", "@Value"));
        assertEquals("true", region(doc, "Title", "@Editing"));
        assertEquals("true", region(doc, "Title", "Font/@Bold"));
        // Colors are stored as R + G*256 + B*65536, so blue (0,0,255) becomes 255*65536 =
        // 16711680, while the red shading becomes 255.
        assertEquals("16711680", region(doc, "Title", "Font/@Color"));
        assertEquals("1", region(doc, "Title", "ParagraphFormat/@Alignment"));
        assertEquals("255", region(doc, "Title", "Shading/@BackgroundPatternColor"));
        assertEquals("end", region(doc, "Title", "@Select"));
        assertEquals("After", region(doc, "Note", "@InsertType"));
        assertEquals(b64("PO_Title"), region(doc, "Note", "@RelativeDataRegionName"));
        assertEquals(b64("~E$"), region(doc, "Note", "@Value"));
        assertEquals(b64("Ada"), at(doc, "/WordWriter/DataTag[@Name='" + b64("{Name}") + "']/@Value"));
        assertEquals(b64("Draft"), at(doc, "/WordWriter/WaterMark/@Text"));
        assertEquals("7", at(doc, "/WordWriter/DataRegion[@Name='" + b64("$PageBreak") + "']/@Value"));

        assertEquals("1", region(doc, "Grid", "Table/@Index"));
        assertEquals(b64("42"), region(doc, "Grid", "Table/Cell[@Row='2' and @Col='3' and @Value]/@Value"));
        assertEquals("3", region(doc, "Grid", "Table/Cell[@Value]/@VerticalAlignment"));
        // Green falls in the middle byte: 255*256 = 65280.
        assertEquals(String.valueOf(255 * 256), region(doc, "Grid", "Table/Cell[@Value]/Border/@Color"));
        assertEquals("4", region(doc, "Grid", "Table/Cell[@MergeToRow]/@MergeToCol"));
        assertEquals("72.5", region(doc, "Grid", "Table/Column[@Index='3']/@ColumnWidth"));
        assertEquals("-1", region(doc, "New", "Table/@Index"));
        assertEquals("3", region(doc, "New", "Table/@RowsCount"));
        assertEquals("2", region(doc, "New", "Table/@AutoFitBehavior"));

        // With a key other than the one state() passes, toString returns only the class name and
        // renders no state.
        assertEquals(WordDocumentWriter.class.getName(), writer.toString("wrong", "/app/pages/edit.jsp"));
    }

    @Test
    void deprecatedWriterFillsTheSameState() throws Exception {
        // WordDocument from the wordwriter package writes the same XML layout, so the same
        // region() queries apply.
        WordDocument doc = new WordDocument();
        doc.openDataRegion("Title").setValue("Report");
        doc.openDataRegion("Title").getFont().setItalic(true);
        doc.createDataRegion("Note", DataRegionInsertType.Before, "Title");
        doc.openDataTag("{Name}").setValue("Ada");
        com.dradavan.aceoffix.wordwriter.Cell cell = doc.openDataRegion("Grid").openTable(1).openCellRC(1, 2);
        cell.setValue("x");
        cell.getShading().setForegroundPatternColor(Color.BLACK);
        doc.openDataRegion("New").createTable(2, 2, WdAutoFitBehavior.wdAutoFitFixed);

        Document xml = state(doc);
        assertEquals(b64("Report"), region(xml, "Title", "@Value"));
        assertEquals("true", region(xml, "Title", "Font/@Italic"));
        assertEquals("Before", region(xml, "Note", "@InsertType"));
        assertEquals(b64("Ada"), at(xml, "/WordWriter/DataTag[@Name='" + b64("{Name}") + "']/@Value"));
        assertEquals(b64("x"), region(xml, "Grid", "Table/Cell[@Row='1' and @Col='2']/@Value"));
        // Black is 0 in the R + G*256 + B*65536 form.
        assertEquals("0", region(xml, "Grid", "Table/Cell/Shading/@ForegroundPatternColor"));
        assertEquals("2", region(xml, "New", "Table/@ColsCount"));
        // An empty key also yields just the class name.
        assertEquals(WordDocument.class.getName(), doc.toString("", "/app/pages/edit.jsp"));
    }

    @Test
    void diskFilesBecomeServerLinksAndRelativeSourcesFollowThePage(@TempDir Path dir) throws Exception {
        // The three bytes make each copy checkable: every link below must lead to a temp copy that
        // holds exactly these bytes.
        Path image = Files.write(dir.resolve("logo.png"), new byte[] {1, 2, 3});
        WordDocumentWriter writer = new WordDocumentWriter();
        writer.openDataRegion("Logo").setValue("[image]file://" + image + "[/image]");
        // A relative source is resolved against the folder of the page path given to toString, so
        // /app/pages/edit.jsp turns img/photo.png into /app/pages/img/photo.png.
        writer.openDataRegion("Photo").setValue("[image]img/photo.png[/image]");
        writer.openDataRegion("Grid").openTable(1).openCellRC(1, 1).setValue("[word]file://" + image + "[/word]");
        writer.getWaterMark().setImage("file://" + image);

        Document doc = state(writer);
        assertEquals("[image]/app/pages/img/photo.png[/image]", WordUtils.decodeUtf8Base64(region(doc, "Photo", "@Value")));
        // A disk file in an image tag, one in a word tag in a table cell, and the watermark image
        // all become server links, so each goes through the same checks.
        for (String link : new String[] {
                WordUtils.extractTaggedContent(WordUtils.decodeUtf8Base64(region(doc, "Logo", "@Value"))),
                WordUtils.extractTaggedContent(WordUtils.decodeUtf8Base64(region(doc, "Grid", "Table/Cell/@Value"))),
                WordUtils.decodeUtf8Base64(at(doc, "/WordWriter/WaterMark/@Image")) }) {
            assertTrue(link.startsWith("{AceServerPage}?aceop=opendiskdoc&id="), link);
            // The id reverses the URL-safe swaps -A, -S and -X back to +, / and = before it is
            // decoded into query-style parameters.
            String id = link.substring(link.indexOf("id=") + 3).replace("-A", "+").replace("-S", "/").replace("-X", "=");
            String params = WordUtils.decodeScrambled(id);
            assertTrue(params.endsWith("&contenttype=application/octet-stream&filename=logo.png"), params);
            // file= comes first, so the copy's name runs up to the first &. The copy lives in
            // ~acetemp under java.io.tmpdir.
            String temp = params.substring("file=".length(), params.indexOf('&'));
            Path copy = Path.of(System.getProperty("java.io.tmpdir"), "~acetemp", temp);
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy));
        }

        Exception missing = assertThrows(Exception.class,
                () -> writer.openDataRegion("Gone").setValue("[image]file://" + dir.resolve("none.png") + "[/image]"));
        assertTrue(missing.getMessage().contains("does not exist"));
    }

    @Test
    void regionRulesRefuseWhatTheClientCannotShow() {
        WordDocumentWriter writer = new WordDocumentWriter();
        // With or without the PO_ prefix, the same region object comes back.
        assertSame(writer.openDataRegion("Title"), writer.openDataRegion("PO_Title"));
        assertThrows(Exception.class, () -> writer.openDataRegion(""));
        assertThrows(Exception.class, () -> writer.openDataRegion("[home]"));
        // createDataRegion refuses a name that is already opened (Title) and an empty relative
        // region name.
        assertThrows(Exception.class, () -> writer.createDataRegion("Title", DataRegionInsertType.After, "Body"));
        assertThrows(Exception.class, () -> writer.createDataRegion("Other", DataRegionInsertType.After, ""));

        DataRegionWriter grid = writer.openDataRegion("Grid");
        // Tables are cached by index and cells by row and column, so repeated opens return the
        // same instances.
        assertSame(grid.openTable(1), grid.openTable(1));
        assertSame(grid.openTable(1).openCellRC(1, 1), grid.openTable(1).openCellRC(1, 1));
        // A region holding a table refuses a plain text value, and a region with plain text
        // refuses a table. A value inside a word tag still allows openTable.
        assertThrows(Exception.class, () -> grid.setValue("text"));
        writer.openDataRegion("Text").setValue("plain");
        assertThrows(Exception.class, () -> writer.openDataRegion("Text").openTable(1));
        writer.openDataRegion("Doc").setValue("[word]/docs/part.doc[/word]");
        assertEquals(1, writer.openDataRegion("Doc").openTable(1).getIndex());
    }
}
