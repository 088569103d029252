/*
 * Pins down the JSON that JBTagesXml2Json builds from archive XML through its string, stream and
 * file overloads. The root's name becomes the only key. Each child element becomes an object with
 * a title, its text under ObjectDatas keyed by tag name, and its children under SubNodes.
 */
package com.dorvador.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.DocumentException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JBTagesXml2JsonTest {

    /**
     * Element b precedes a, so the expected JSON lists b1 first: output follows document order,
     * not tag order.
     */
    private static final String NESTED = "<root name=\"r\"><b name=\"b1\"><c name=\"c1\">x</c></b>"
            + "<a tltle=\"a1\">y</a></root>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertsNestedDocumentKeepingDocumentOrder() throws Exception {
        assertEquals("{\"r\":[{\"title\":\"b1\",\"SubNodes\":[{\"title\":\"c1\",\"ObjectDatas\":{\"c\":\"x\"}}]},"
                + "{\"title\":\"a1\",\"ObjectDatas\":{\"a\":\"y\"}}]}", JBTagesXml2Json.jbArchivesXmlToJson(NESTED));
    }

    @Test
    public void nameWinsOverTltleBlankTextIsSkippedNewlinesAndRootTextDropped() throws Exception {
        // Element e has both name n and tltle t and gets title n. Its text a\nb becomes ab.
        // Element w holds only whitespace, so it gets no ObjectDatas. The root's own text is
        // absent from the output.
        String xml = "<root name=\"r\">root text<e name=\"n\" tltle=\"t\">a\nb</e><w tltle=\"w\"> \n </w></root>";
        assertEquals("{\"r\":[{\"title\":\"n\",\"ObjectDatas\":{\"e\":\"ab\"}},{\"title\":\"w\"}]}",
                JBTagesXml2Json.jbArchivesXmlToJson(xml));
    }

    @Test
    public void streamAndFileGiveTheSameJsonAsString() throws Exception {
        String expected = JBTagesXml2Json.jbArchivesXmlToJson(NESTED);
        byte[] bytes = NESTED.getBytes(StandardCharsets.UTF_8);
        File file = tmp.newFile("archive.xml");
        Files.write(file.toPath(), bytes);
        // Stream and file carry the same UTF-8 bytes, so only the input route differs.
        assertEquals(expected, JBTagesXml2Json.jbArchivesXmlToJson(new ByteArrayInputStream(bytes)));
        assertEquals(expected, JBTagesXml2Json.jbArchivesXmlToJson(file));
    }

    @Test(expected = NullPointerException.class)
    public void elementWithoutNameOrTltleThrows() throws Exception {
        // Element e has neither name nor tltle.
        JBTagesXml2Json.jbArchivesXmlToJson("<root name=\"r\"><e>x</e></root>");
    }

    @Test
    public void externalEntityIsNotExpanded() throws Exception {
        File secret = tmp.newFile("secret.txt");
        Files.write(secret.toPath(), "SECRET".getBytes(StandardCharsets.UTF_8));
        // The DOCTYPE points entity x at the temporary file, and the test passes only if that
        // file's text never reaches the output.
        String xml = "<!DOCTYPE root [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]>"
                + "<root name=\"r\"><e name=\"e\">a&x;</e></root>";
        assertFalse(JBTagesXml2Json.jbArchivesXmlToJson(xml).contains("SECRET"));
    }

    @Test(expected = DocumentException.class)
    public void malformedXmlThrowsDocumentException() throws Exception {
        // Element e is never closed before root ends, so parsing fails.
        JBTagesXml2Json.jbArchivesXmlToJson("<root name=\"r\"><e name=\"e\"></root>");
    }
}
