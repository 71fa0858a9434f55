package com.dradavan.aceoffix.example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.dradavan.aceoffix.AceoffixCtrlPHP;
import com.dradavan.aceoffix.DocumentVersion;
import com.dradavan.aceoffix.FileMakerCtrlPHP;
import com.dradavan.aceoffix.OpenModeType;
import com.dradavan.aceoffix.PoSysInfo;
import com.dradavan.aceoffix.aceserver.Server;
import com.dradavan.aceoffix.excel.DataCodec;
import com.dradavan.aceoffix.word.WordDocumentWriter;

/** The example web app, deployed from its web.xml in a jakarta container, driven over HTTP. */
class ExampleServerTest {

    static org.eclipse.jetty.server.Server jetty;
    static String base;
    /**
     * The temp folder given to the app as aceoffix-syspath; the log and installer tests read and
     * write files here.
     */
    static Path licenceFolder;
    static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        licenceFolder = Files.createTempDirectory("aceoffix-sys");
        jetty = new org.eclipse.jetty.server.Server();
        ServerConnector connector = new ServerConnector(jetty);
        // Bound to loopback only, with the port chosen at start and read back into base.
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/app");
        jetty.setHandler(webapp);
        jetty.start();
        // The setting that the build fills into web.xml, pointed at a folder of this test.
        webapp.setInitParameter("aceoffix-syspath", licenceFolder.toString());
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/app";
    }

    @AfterAll
    static void stop() throws Exception {
        jetty.stop();
    }

    /**
     * Every request sets User-Agent, since the client installer route chooses by operating system
     * from it.
     */
    static HttpResponse<byte[]> get(String path, String userAgent) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("User-Agent", userAgent).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    static String text(HttpResponse<byte[]> response) {
        return new String(response.body(), StandardCharsets.UTF_8);
    }

    static HttpResponse<String> post(String path, String contentType, String body) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The FileName of the control's WebOpen, from the page HTML that a control printed. */
    static String openedFile(String html, String root) throws Exception {
        // The value runs from just after this opening to the next quote. It is scrambled XML whose
        // root element names the control, such as AceoffixCtrl or FileMakerCtrl.
        String start = "id=\"__VIEWSTATEOFXCTRL\" value=\"";
        int i = html.indexOf(start) + start.length();
        String xml = DataCodec.decodeScrambled(html.substring(i, html.indexOf('"', i)));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return XPathFactory.newInstance().newXPath().evaluate("/" + root + "/WebOpen/@FileName", doc);
    }

    static byte[] template(String name) throws Exception {
        // Templates are loaded as resources beside the Server class, and the createnewdoc
        // responses must match them byte for byte.
        try (InputStream in = Server.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void examplePageOpensANewDocumentAndItsSavePageReadsThePost() throws Exception {
        String page = text(get("/edit", "Mozilla/5.0 (Windows NT 10.0)"));
        assertTrue(page.contains("<script src=\"aceoffix.js\">"));
        assertTrue(page.contains("__VIEWSTATEPODOC"));
        // The control's state holds a createnewdoc link on the server page. Fetching it returns
        // the Word template, named newword.docx.
        String fileName = openedFile(page, "AceoffixCtrl");
        assertTrue(fileName.startsWith("/server.ace?aceop=createnewdoc&id="), fileName);
        HttpResponse<byte[]> doc = get(fileName, "Mozilla/5.0 (Windows NT 10.0)");
        assertArrayEquals(template("file004.docx"), doc.body());
        assertTrue(doc.headers().firstValue("Content-Disposition").orElse("").contains("filename=newword.docx"));

        // The save post wraps scrambled inner XML whose region name and value are Base64.
        String inner = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordReader><DataRegion Name=\"" + b64("PO_Title")
                + "\" Value=\"" + b64("Q2 report") + "\"/></WordReader>";
        HttpResponse<String> saved = post("/savedata", "text/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordReader>" + DataCodec.encodeScrambled(inner) + "</WordReader>");
        // The reply is a save-OK marker followed by the custom result in Base64, so the page
        // receives "Saved: Q2 report".
        assertEquals("<!--Aceoffix_ServerPage_SaveOK_6E93--><!--Aceoffix_CustomSaveResult_F03E" + b64("Saved: Q2 report") + "-->",
                saved.body());
    }

    @Test
    void createNewDocServesTheTemplateOfEachMaker() throws Exception {
        FileMakerCtrlPHP maker = new FileMakerCtrlPHP();
        maker.setPHP_SCRIPT_NAME("/make.php");
        maker.setPHP_HTTP_HOST("127.0.0.1:80");
        // An Excel 2003 file maker links to the .xls template.
        maker.createDocumentAs(DocumentVersion.Excel2003, "plan.xls");
        assertArrayEquals(template("file002.xls"), get(openedFile(maker.getHtml(), "FileMakerCtrl"), "Java").body());

        // An id that names a file outside the templates is refused with a plain-text message. It
        // uses the same URL-safe swaps of +, / and = as the links.
        String unknown = DataCodec.encodeScrambled("file=file009.txt&contenttype=text/plain&filename=a.txt")
                .replace("+", "-A").replace("/", "-S").replace("=", "-X");
        HttpResponse<byte[]> refused = get("/server.ace?aceop=createnewdoc&id=" + unknown, "Java");
        assertTrue(text(refused).contains("The file cannot be downloaded"));
        assertEquals("text/plain;charset=utf-8", refused.headers().firstValue("Content-Type").orElse("").toLowerCase());
    }

    @Test
    void openDiskDocStreamsTheTempCopyOnceAndRefusesOtherFolders() throws Exception {
        // The space in the name checks that Content-Disposition URL-encodes it as a%20b.docx.
        Path doc = Files.write(Files.createTempDirectory("docs").resolve("a b.docx"), new byte[] {4, 2});
        AceoffixCtrlPHP ctrl = new AceoffixCtrlPHP();
        ctrl.setPHP_SCRIPT_NAME("/edit.php");
        ctrl.setPHP_HTTP_HOST("127.0.0.1:80");
        ctrl.webOpen("file://" + doc, OpenModeType.docReadOnly, "Ada");
        String fileName = openedFile(ctrl.getHtml(), "AceoffixCtrl");
        HttpResponse<byte[]> first = get(fileName, "Java");
        assertArrayEquals(new byte[] {4, 2}, first.body());
        assertTrue(first.headers().firstValue("Content-Disposition").orElse("").contains("filename=a%20b.docx"));
        String params = DataCodec.decodeScrambled(fileName.substring(fileName.indexOf("id=") + 3)
                .replace("-A", "+").replace("-S", "/").replace("-X", "="));
        // The copy's name is the file parameter, up to the first &.
        String copy = params.substring("file=".length(), params.indexOf('&'));
        // Server deletes the copy once the response is written, a moment after the client has it.
        Path copyPath = Path.of(System.getProperty("java.io.tmpdir"), "~acetemp", copy);
        // Waits at most fifty rounds of 100 ms for the copy to be deleted.
        for (int i = 0; i < 50 && Files.exists(copyPath); i++) {
            Thread.sleep(100);
        }
        assertFalse(Files.exists(copyPath), copy);

        // A watermark image from disk is served by the same opendiskdoc route once {AceServerPage}
        // is replaced with the server path.
        WordDocumentWriter writer = new WordDocumentWriter();
        writer.getWaterMark().setImage("file://" + doc);
        String html = writer.toString("3D44AFF7A708", "/edit.jsp");
        // The state is the last quoted value in the HTML. The Image attribute is pulled out with a
        // regex and Base64-decoded.
        String state = DataCodec.decodeScrambled(html.substring(html.indexOf("value=\"") + 7, html.lastIndexOf('"')));
        String image = DataCodec.decodeBase64(state.replaceAll("(?s).*Image=\"([^\"]*)\".*", "$1"));
        assertArrayEquals(new byte[] {4, 2}, get(image.replace("{AceServerPage}", "/server.ace"), "Java").body());

        // A file path that climbs out of the temp copy folder is refused even though its target
        // exists, with the same plain-text reply.
        String outside = DataCodec.encodeScrambled("file=../outside.tmp&contenttype=application/octet-stream&filename=x")
                .replace("+", "-A").replace("/", "-S").replace("=", "-X");
        Files.write(Path.of(System.getProperty("java.io.tmpdir"), "outside.tmp"), new byte[] {9});
        HttpResponse<byte[]> refused = get("/server.ace?aceop=opendiskdoc&id=" + outside, "Java");
        assertTrue(text(refused).contains("The file cannot be downloaded"));
        assertEquals("text/plain;charset=utf-8", refused.headers().firstValue("Content-Type").orElse("").toLowerCase());
        Files.delete(Path.of(System.getProperty("java.io.tmpdir"), "outside.tmp"));
    }

    @Test
    void serverPageWithoutIdLogsVersionAndRegistration() throws Exception {
        // Without an id, the server page answers with a notice pointing at the log file in the
        // syspath folder.
        String notice = text(get("/server.ace", "Mozilla/5.0 (Windows NT 10.0)"));
        assertTrue(notice.contains("aceserver_log.txt"), notice);
        // Server closes the response before it appends to the log, so the log may lag a moment.
        Path logFile = licenceFolder.resolve("aceserver_log.txt");
        String log = "";
        // Polls up to fifty times, sleeping 100 ms after each read, until the running information
        // appears.
        for (int i = 0; i < 50 && !log.contains("Aceoffix running information"); i++, Thread.sleep(100)) {
            log = Files.exists(logFile) ? Files.readString(logFile) : "";
        }
        assertTrue(log.contains("Aceoffix Server Version: " + PoSysInfo.getServerVersion()), log);
        assertTrue(log.contains("The product is not registered."), log);
    }

    @Test
    void clientInstallerIsServedByOperatingSystem() throws Exception {
        String windows = "Mozilla/5.0 (Windows NT 10.0; Win64; x64)";
        String installer = "aceclientsetup_" + PoSysInfo.getServerVersion();
        // Before the installer exists, the Windows route reports the missing name, which is built
        // from the server version.
        assertTrue(text(get("/aceclient", windows)).contains("installation file was not found: " + installer));
        Files.write(licenceFolder.resolve(installer), new byte[] {1, 2, 3});
        HttpResponse<byte[]> setup = get("/aceclient", windows);
        assertArrayEquals(new byte[] {1, 2, 3}, setup.body());
        assertEquals("application/x-msdownload", setup.headers().firstValue("Content-Type").orElse(""));

        // Linux agents get a chooser with uos and kylin links, and macOS is answered as
        // unsupported.
        String chooser = text(get("/aceclient", "Mozilla/5.0 (X11; Linux x86_64)"));
        assertTrue(chooser.contains("href='aceclient?os=uos'") && chooser.contains("href='aceclient?os=kylin'"), chooser);
        assertTrue(text(get("/aceclient?os=kylin", "Mozilla/5.0 (X11; Linux x86_64)")).contains("was not found: com.dradavan.aceoffix_"));
        assertTrue(text(get("/aceclient", "Mozilla/5.0 (Macintosh; Intel Mac OS X 14_0)")).contains("does not currently support"));
    }

    @Test
    void pageScriptAndClientLinkAreServed() throws Exception {
        HttpResponse<byte[]> script = get("/aceoffix.js", "Java");
        assertEquals(200, script.statusCode());
        assertTrue(text(script).contains("Info=AceoffixLink"));

        // The link request is form-encoded. The reply starts with the link scheme, the decoded
        // page URL and the options in lower case, and carries params in Base64.
        HttpResponse<String> link = post("/server.ace", "application/x-www-form-urlencoded",
                "Info=AceoffixLink&pageurl=http%3A%2F%2Fhost%2Fapp%2Fedit&options=ABC&params=p1");
        assertTrue(link.body().startsWith("Aceoffix7://|http://host/app/edit|abc"), link.body());
        assertTrue(link.body().contains(b64("p1")), link.body());
    }
}
