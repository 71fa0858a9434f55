/*
 * Tests the server controls by rendering their HTML and reading back the scrambled hidden fields.
 * state parses __VIEWSTATEOFXCTRL into a Document that at() queries with XPath, type decodes
 * __VIEWSTATEOFXTYPE, and idParams unpacks the id of a server.ace link. Most tests build a control
 * on the mocked page request, call its setters and open methods, then render it and check the XML.
 * Names without a leading slash resolve against the page's directory, so "doc/a.doc" becomes
 * "/pages/doc/a.doc".
 */
package com.dradavan.aceoffix;

import static com.dradavan.aceoffix.Pages.at;
import static com.dradavan.aceoffix.Pages.b64;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.dradavan.aceoffix.excel.DataCodec;
import com.dradavan.aceoffix.excel.WorkbookWriter;
import com.dradavan.aceoffix.word.WordDocumentWriter;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

class ControlsTest {

    static HttpServletRequest page() {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getScheme()).thenReturn("http");
        when(request.getServerName()).thenReturn("localhost");
        when(request.getServerPort()).thenReturn(8080);
        when(request.getContextPath()).thenReturn("/app");
        when(request.getServletPath()).thenReturn("/pages/edit.jsp");
        when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("sid", "s1")});
        return request;
    }

    /**
     * Pages.state is given the hidden field's name and decodeScrambled as its decoder.
     */
    static Document state(String html) throws Exception {
        return Pages.state(html, "__VIEWSTATEOFXCTRL", DataCodec::decodeScrambled);
    }

    static String type(String html) {
        return DataCodec.decodeScrambled(Pages.hiddenValue(html, "__VIEWSTATEOFXTYPE"));
    }

    /** The parameters inside a /server.ace id, decoded as Server decodes them. */
    static String idParams(String fileName) {
        // Adding 4 skips "&id=" itself; the id runs to the end of the link.
        String id = fileName.substring(fileName.indexOf("&id=") + 4);
        // Undoes the substitutions made when the id was built. Base64 has no '-', so each "-A",
        // "-S" or "-X" pair came from a '+', '/' or '='; for example, "ab-Xcd" becomes "ab=cd"
        // before decoding.
        return DataCodec.decodeScrambled(id.replace("-A", "+").replace("-S", "/").replace("-X", "="));
    }

    @Test
    void editorPrintsItsOptionsAndTheWriterState() throws Exception {
        AceoffixCtrl ctrl = new AceoffixCtrl(page());
        ctrl.setBorderStyle(BorderStyleType.BorderThin);
        ctrl.setBorderColor(Color.BLUE);
        ctrl.setTheme(ThemeType.Office2010);
        ctrl.setTitlebar(false);
        ctrl.setAllowCopy(false);
        ctrl.setCaption("Report");
        ctrl.setSaveFilePage("save.jsp");
        ctrl.setSaveDataPage("/data/save.jsp");
        ctrl.setSaveFileMaxSize(1024);
        ctrl.setHTTPBasic_UserName("zoë");
        ctrl.setTimeSpan(30);
        ctrl.setJsFunction_AfterDocumentSaved("saved()");
        ctrl.setEnableUserProtection(true);
        ctrl.addCustomToolButton("Save", "save()", 1);
        WordDocumentWriter writer = new WordDocumentWriter();
        writer.openDataRegion("Title").setValue("Q1");
        ctrl.setWriter(writer);
        ctrl.webOpen("doc/a.doc", OpenModeType.docAdmin, "Ada");

        String html = ctrl.getHtml();
        Document doc = state(html);
        // BorderThin is written as the code "2", and booleans become "1" or "0".
        assertEquals("2", at(doc, "/AceoffixCtrl/BorderStyle"));
        // Colors are stored with red in the low byte and blue in the high byte, so blue's 255
        // shifted left 16 bits gives 16711680.
        assertEquals("16711680", at(doc, "/AceoffixCtrl/BorderColor"));
        assertEquals("2", at(doc, "/AceoffixCtrl/Theme"));
        assertEquals("0", at(doc, "/AceoffixCtrl/Titlebar"));
        assertEquals("0", at(doc, "/AceoffixCtrl/AllowCopy"));
        // The caption is Base64, but the HTTP user name below stays plain text, including its
        // non-ASCII letter.
        assertEquals(b64("Report"), at(doc, "/AceoffixCtrl/Caption"));
        assertEquals("http://localhost:8080/app/server.ace", at(doc, "/AceoffixCtrl/ServerPage"));
        // The relative save page gains the page's /pages/ directory but not the /app context,
        // while the absolute data page is kept as given.
        assertEquals("/pages/save.jsp", at(doc, "/AceoffixCtrl/SaveFilePage"));
        assertEquals("/data/save.jsp", at(doc, "/AceoffixCtrl/SaveDataPage"));
        assertEquals("1024", at(doc, "/AceoffixCtrl/SaveFileMaxSize"));
        assertEquals("zoë", at(doc, "/AceoffixCtrl/HTTPBasic_UserName"));
        // The value given to setTimeSpan lands under TimeSlice.
        assertEquals("30", at(doc, "/AceoffixCtrl/TimeSlice"));
        assertEquals("saved()", at(doc, "/AceoffixCtrl/JsFunction_AfterDocumentSaved"));
        assertEquals("1", at(doc, "/AceoffixCtrl/EnableUserProtection"));
        assertEquals(b64("Save"), at(doc, "/AceoffixCtrl/CustomToolButtons/ButtonItem/@Caption"));
        // The cookie string "sid=s1;" is Base64 encoded behind the $UTF8$ prefix.
        assertEquals("$UTF8$" + b64("sid=s1;"), at(doc, "/AceoffixCtrl/CookiesHttpOnly"));
        assertEquals("/pages/doc/a.doc", at(doc, "/AceoffixCtrl/WebOpen/@FileName"));
        assertEquals("docAdmin", at(doc, "/AceoffixCtrl/WebOpen/@OpenMode"));
        assertEquals(b64("Ada"), at(doc, "/AceoffixCtrl/WebOpen/@UserName"));
        // The writer's state goes into its own __VIEWSTATEPODOC field, and a .doc file gives the
        // type x-wps.
        assertTrue(html.contains("name=\"__VIEWSTATEPODOC\""));
        assertEquals("x-wps", type(html));
        assertTrue(html.contains("<p>Server-Version=" + PoSysInfo.getServerVersion() + "</p>"));
    }

    @Test
    void documentsOpenFromDiskTemplatesAndComparisons(@TempDir Path dir) throws Exception {
        // A disk file is not linked by its path. It is copied, and FileName becomes a server.ace
        // link whose id names the copy: ~pos, then eight word characters, then .tmp.
        Path sheet = Files.write(dir.resolve("plan.xlsx"), new byte[] {5});
        AceoffixCtrl disk = new AceoffixCtrl(page());
        disk.webOpen("file://" + sheet, OpenModeType.xlsReadOnly, "Ada");
        String html = disk.getHtml();
        String params = idParams(at(state(html), "/AceoffixCtrl/WebOpen/@FileName"));
        assertTrue(params.matches("file=~pos\\w{8}\\.tmp&contenttype=application/octet-stream&filename=plan\\.xlsx"), params);
        // substring(5, ...) drops "file=" and leaves the copy's name. The copy under ~acetemp in
        // the system temp directory must hold the same single byte.
        Path copy = Path.of(System.getProperty("java.io.tmpdir"), "~acetemp", params.substring(5, params.indexOf('&')));
        assertArrayEquals(new byte[] {5}, Files.readAllBytes(copy));
        assertEquals("x-et", type(html));

        AceoffixCtrl created = new AceoffixCtrl(page());
        // A new PowerPoint 2007 document is served through createnewdoc from file006.pptx, with
        // type x-wpp.
        created.webCreateNew("Ada", DocumentVersion.PowerPoint2007);
        html = created.getHtml();
        String fileName = at(state(html), "/AceoffixCtrl/WebOpen/@FileName");
        assertTrue(fileName.startsWith("/server.ace?aceop=createnewdoc&id="), fileName);
        assertTrue(idParams(fileName).startsWith("file=file006.pptx&"), idParams(fileName));
        assertEquals("x-wpp", type(html));

        Path original = Files.write(dir.resolve("v1.docx"), new byte[] {1});
        AceoffixCtrl compare = new AceoffixCtrl(page());
        // Only the first path is on disk, so only it becomes an id link; the second resolves like
        // any relative name.
        compare.wordCompare("file://" + original, "v2.docx", OpenModeType.docReadOnly, "Ada");
        Document doc = state(compare.getHtml());
        assertTrue(idParams(at(doc, "/AceoffixCtrl/WordCompare/@FileName")).endsWith("filename=v1.docx"));
        assertEquals("/pages/v2.docx", at(doc, "/AceoffixCtrl/WordCompare/@FileName2"));
    }

    @Test
    void writersAreHandedOnByTheirClass() throws Exception {
        for (Object writer : new Object[] {new WordDocumentWriter(), new com.dradavan.aceoffix.wordwriter.WordDocument(),
                new WorkbookWriter(), new com.dradavan.aceoffix.excelwriter.Workbook()}) {
            AceoffixCtrl ctrl = new AceoffixCtrl(page());
            ctrl.setWriter(writer);
            // Writers from both the word and wordwriter packages go to __VIEWSTATEPODOC, and both
            // excel packages go to __VIEWSTATEPOXLS.
            String name = writer.getClass().getPackageName().contains("excel") ? "__VIEWSTATEPOXLS" : "__VIEWSTATEPODOC";
            assertFalse(Pages.hiddenValue(ctrl.getHtml(), name).isEmpty(), writer.getClass().getName());
        }
        // Anything that is not one of these writers throws, for either control.
        assertThrows(Exception.class, () -> new AceoffixCtrl(page()).setWriter("text"));
        assertThrows(Exception.class, () -> new FileMakerCtrl(page()).setWriter(new Object()));
    }

    @Test
    void fileMakerFillsAndCreatesDocumentsWithoutUI() throws Exception {
        FileMakerCtrl fill = new FileMakerCtrl(page());
        fill.setWriter(new WordDocumentWriter());
        // FileMaker keeps an absolute source path unchanged, even with a non-ASCII name, and
        // writes ACEFileMaker as the user.
        fill.fillDocumentAsPDF("/docs/März.doc", DocumentOpenType.Word, "a.pdf");
        String html = fill.getHtml();
        Document doc = state(html);
        assertEquals("1", at(doc, "/FileMakerCtrl/FileMaker"));
        assertEquals("/docs/März.doc", at(doc, "/FileMakerCtrl/WebOpen/@FileName"));
        assertEquals("PDF", at(doc, "/FileMakerCtrl/WebOpen/@MakeType"));
        assertEquals("a.pdf", at(doc, "/FileMakerCtrl/WebOpen/@DestFileName"));
        assertEquals(b64("ACEFileMaker"), at(doc, "/FileMakerCtrl/WebOpen/@UserName"));
        assertTrue(html.contains("__VIEWSTATEPODOC"));

        FileMakerCtrl create = new FileMakerCtrl(page());
        // Creating an Office file writes MakeType Office and takes its content from newppt.pptx.
        create.createDocumentAs(DocumentVersion.PowerPoint2007, "deck.pptx");
        doc = state(create.getHtml());
        assertEquals("Office", at(doc, "/FileMakerCtrl/WebOpen/@MakeType"));
        assertTrue(idParams(at(doc, "/FileMakerCtrl/WebOpen/@FileName")).endsWith("&filename=newppt.pptx"));

        // A PowerPoint document cannot be created as PDF.
        assertThrows(Exception.class, () -> new FileMakerCtrl(page()).createDocumentAsPDF(DocumentOpenType.PowerPoint, "x.pdf"));
        FileMakerCtrl excel = new FileMakerCtrl(page());
        // Without a destination name, the source's short name plan.xls is used.
        excel.fillDocument("/docs/plan.xls", DocumentOpenType.Excel);
        assertEquals("plan.xls", at(state(excel.getHtml()), "/FileMakerCtrl/WebOpen/@DestFileName"));
    }

    @Test
    void phpControlsDoTheSameForPhpPages() throws Exception {
        AceoffixCtrlPHP ctrl = new AceoffixCtrlPHP();
        ctrl.setPHP_SCRIPT_NAME("/pages/edit.php");
        // The port is read from the host value after the colon.
        ctrl.setPHP_HTTP_HOST("localhost:8080");
        ctrl.setWriter(new WorkbookWriter());
        ctrl.webCreateNew("Ada", DocumentVersion.Excel2003);
        String html = ctrl.getHtml();
        Document doc = state(html);
        assertEquals("1", at(doc, "/AceoffixCtrl/ServerPagePHP"));
        assertEquals("8080", at(doc, "/AceoffixCtrl/PHP_ServerPort"));
        // Excel 2003 maps to file002.xls and, like xlsx, to the type x-et.
        assertTrue(idParams(at(doc, "/AceoffixCtrl/WebOpen/@FileName")).startsWith("file=file002.xls&"));
        assertTrue(html.contains("__VIEWSTATEPOXLS"));
        assertEquals("x-et", type(html));

        FileMakerCtrlPHP maker = new FileMakerCtrlPHP();
        maker.setPHP_SCRIPT_NAME("/pages/make.php");
        maker.setPHP_HTTP_HOST("localhost:8080");
        maker.fillDocumentAs("doc/Größe.docx", DocumentOpenType.Word, "out.docx");
        // Here getDocumentView is read in place of getHtml; it carries the same state field.
        doc = state(maker.getDocumentView());
        assertEquals("1", at(doc, "/FileMakerCtrl/FileMaker"));
        assertEquals("/pages/doc/Größe.docx", at(doc, "/FileMakerCtrl/WebOpen/@FileName"));
        assertEquals("out.docx", at(doc, "/FileMakerCtrl/WebOpen/@DestFileName"));
    }

    @Test
    void openingRefusesBadInput(@TempDir Path dir) throws Exception {
        AceoffixCtrl ctrl = new AceoffixCtrl(page());
        // An empty name, a spreadsheet name in a Word edit mode, a missing disk file and a .txt
        // file each throw when opened.
        assertThrows(Exception.class, () -> ctrl.webOpen("", OpenModeType.docNormalEdit, "Ada"));
        assertThrows(Exception.class, () -> ctrl.webOpen("a.xls", OpenModeType.docNormalEdit, "Ada"));
        assertThrows(Exception.class, () -> ctrl.webOpen("file://" + dir.resolve("none.doc"), OpenModeType.docNormalEdit, "Ada"));
        Path text = Files.write(dir.resolve("notes.txt"), new byte[] {1});
        assertThrows(Exception.class, () -> ctrl.webOpen("file://" + text, OpenModeType.docNormalEdit, "Ada"));
        // wordCompare throws in docNormalEdit, though docReadOnly worked earlier.
        assertThrows(Exception.class, () -> ctrl.wordCompare("a.doc", "b.doc", OpenModeType.docNormalEdit, "Ada"));
        ctrl.setSaveFilePage("http://other/save.jsp");
        // The setter accepts a save page on another host; only building the HTML throws.
        assertThrows(Exception.class, ctrl::getHtml);

        AceoffixCtrl twice = new AceoffixCtrl(page());
        twice.webOpen("a.doc", OpenModeType.docNormalEdit, "Ada");
        twice.webOpen("b.xls", OpenModeType.xlsNormalEdit, "Ada");
        String html = twice.getHtml();
        // A second webOpen is dropped: one WebOpen remains, and it still names a.doc.
        assertEquals("1", at(state(html), "count(/AceoffixCtrl/WebOpen)"));
        assertEquals("/pages/a.doc", at(state(html), "/AceoffixCtrl/WebOpen/@FileName"));

        AceoffixCtrlPHP php = new AceoffixCtrlPHP();
        // Opening throws while the PHP script name and host are unset.
        assertThrows(Exception.class, () -> php.webOpen("a.doc", OpenModeType.docNormalEdit, "Ada"));
        assertThrows(Exception.class, () -> new FileMakerCtrl(page()).fillDocument("", DocumentOpenType.Word));
    }
}
