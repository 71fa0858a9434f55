package com.dradavan.aceoffix;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/** What a page test needs: a posted request, a response that keeps its text, and the state inside a hidden input. */
public final class Pages {

    private Pages() {
    }

    /** A request whose body is the given text, as the client control posts it. */
    public static HttpServletRequest post(String body) throws Exception {
        ByteArrayInputStream bytes = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        ServletInputStream in = new ServletInputStream() {
            public int read() { return bytes.read(); }
            public boolean isFinished() { return bytes.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener listener) { }
        };
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getInputStream()).thenReturn(in);
        return request;
    }

    /** A response whose writer prints into the given buffer. */
    public static HttpServletResponse response(StringWriter text) throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        when(response.getWriter()).thenReturn(new PrintWriter(text, true));
        return response;
    }

    /** The value of the hidden input with this name in the page HTML. */
    public static String hiddenValue(String html, String name) {
        String start = "name=\"" + name + "\" id=\"" + name + "\" value=\"";
        int i = html.indexOf(start);
        if (i < 0) throw new AssertionError("no hidden input " + name + " in " + html);
        i += start.length();
        return html.substring(i, html.indexOf('"', i));
    }

    /** Decodes the named hidden input with the given rule and parses the XML inside. */
    public static Document state(String html, String name, UnaryOperator<String> decode) throws Exception {
        return parse(decode.apply(hiddenValue(html, name)));
    }

    public static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The text that an XPath expression selects in the document. */
    public static String at(Document document, String xpath) throws Exception {
        return javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate(xpath, document);
    }

    public static String b64(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
