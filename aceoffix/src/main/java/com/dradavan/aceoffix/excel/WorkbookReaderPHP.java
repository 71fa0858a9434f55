/*
 * Parses the XML a client posts back after editing a workbook and gives access to its sheets, form
 * field values and a closing acknowledgement. load must run first. It checks that the outer
 * document has an ExcelReader element, unscrambles the text of the root's first child with
 * DataCodec.decodeScrambled, and parses the result into the document that getSheets, openSheet and
 * getFormField read. Those lookups compare Base64 text against the Name or Id attributes, so
 * requested names are encoded before matching. getSheets and openSheet share one cached list of
 * SheetReader objects. close builds marker comments, including any result stored by
 * setCustomSaveResult.
 */
package com.dradavan.aceoffix.excel;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads workbook data posted back from the client.
 *
 */
public class WorkbookReaderPHP
{
    /**
     * The decoded state document, which is null until load succeeds.
     */
    private Document document;
    /**
     * A cache of SheetReader objects, filled in bulk by getSheets and one at a time by openSheet.
     */
    private ArrayList sheets = new ArrayList();
    private NodeList formFields;
    /**
     * Width and height for the ShowSelf marker in close. The marker is written only while the
     * width is positive.
     */
    private int showSelfWidth = -1;
    private int showSelfHeight = -1;
    /**
     * Holds Base64 text from setCustomSaveResult, and load resets it to "".
     */
    private String customSaveResult;
    private int sheetCount;

    /**
     * Loads data.
     *
     * @param input Data input
     */
    @SneakyThrows
    public void load( String input )
    {
        // result
        customSaveResult = "";
        // document file steam
        InputStream is = new ByteArrayInputStream( input.getBytes() );
        // xml document
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = null;
        factory = DocumentBuilderFactory.newInstance();
        //disallow building document from DTD
        factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        // A document that carries a DOCTYPE makes parse throw, for the outer posting here and for
        // the inner state below.
        builder = factory.newDocumentBuilder();
        // The outer posting was turned into bytes with the platform default charset, while the
        // inner state below uses UTF-8.
        Document postedDoc = builder.parse( is );
        is.close();
        // check document name
        NodeList nodeList = postedDoc.getElementsByTagName( "ExcelReader" );
        // A posting meant for the Word reader or the file saver is recognised by its element name
        // and rejected with a message naming the class to use instead.
        if ( nodeList.getLength() == 0 )
        {
            if ( postedDoc.getElementsByTagName( "WordReader" ).getLength() > 0 )
            {
                throw new Exception( "You should create com.dradavan.aceoffix.word.WordDocumentReader object to get your data." );
            }
            else if ( postedDoc.getElementsByTagName( "File1" ).getLength() > 0 )
            {
                throw new Exception( "You should create com.dradavan.aceoffix.FileSaver object to get your file." );
            }
            throw new Exception( "An unexpected error occurred." );
        }
        // get data
        Node stateNode = postedDoc.getDocumentElement().getFirstChild();
        String stateXml = DataCodec.decodeScrambled( stateNode.getNodeValue() );
        // load workbook
        try
        {
            is = new ByteArrayInputStream( stateXml.getBytes( StandardCharsets.UTF_8 ) );
            factory = DocumentBuilderFactory.newInstance();
            // disallow DTD in document
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            builder = factory.newDocumentBuilder();
            // After a successful parse, the HTMLFields elements and the number of Sheet elements
            // are captured for getFormField and getSheets.
            document = builder.parse( is );
            // forms
            formFields = document.getDocumentElement().getElementsByTagName( "HTMLFields" );
            // get sheet count
            sheetCount = document.getDocumentElement().getElementsByTagName( "Sheet" ).getLength();
        }
        catch ( Exception err )
        {
            // Any failure in the unscramble-and-parse step, including malformed state, surfaces
            // only as this message.
            throw new Exception( "Failed to decode data from Workbook object." );
        }
    }

    /**
     * Gets sheet array.
     */
    public ArrayList getSheets()
    {
        String sheetName;
        // The cache is rebuilt from every Sheet element whenever it holds fewer entries than load
        // counted. This clears and replaces readers added earlier by openSheet. Once the cache is
        // full it is returned as is.
        if ( sheets.size() < sheetCount )
        {
            sheets.clear();
            //read sheets
            NodeList sheetNodes = document.getDocumentElement().getElementsByTagName( "Sheet" );
            for ( int i = 0; i < sheetNodes.getLength(); i++ )
            {
                Element el = (Element)sheetNodes.item( i );
                sheetName = el.getAttribute( "Name" );
                SheetReader sheet = new SheetReader( el, sheetName );
                // add sheet
                sheets.add( sheet );
            }
        }
        return sheets;
    }

    /**
     * Opens the sheet
     */
    @SneakyThrows
    public SheetReader openSheet( String sheetName )
    {
        // A null or empty name is rejected before encoding.
        if ( sheetName == null || sheetName.length() <= 0 )
        {
            throw new Exception( "The parameter SheetName cannot be empty." );
        }
        SheetReader sheet;
        // set sheet name
        String encodedName = DataCodec.encodeBase64( sheetName );
        // read sheets first
        for ( int i = sheets.size() - 1; i >= 0; i-- )
        {
            // Cached readers are matched against the Base64 form of the requested name, starting
            // with the most recently added.
            sheet = (SheetReader)sheets.get( i );
            if ( encodedName.equals( sheet.name ) )
            {
                return sheet;
            }
        }
        Node n;
        // Unlike getSheets, this scan looks only at direct children of the root, of any tag, whose
        // Name attribute equals the encoded name. A match is cached and returned.
        for ( n = document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if ( n.getNodeType() != Node.ELEMENT_NODE )
            {
                continue;
            }
            Element el = (Element)n;
            String str = el.getAttribute( "Name" );
            if ( encodedName.equals( str ) )
            {
                sheet = new SheetReader( el, encodedName );
                sheets.add( sheet );
                return sheet;
            }
        }
        // if n is null, throw the exception
        if ( n == null )
        {
            // The loop only ends with n null when nothing matched, so an unknown name throws here.
            throw new Exception( "The sheet SheetName=\"" + sheetName + "\" does not exist." );
        }
        return null;
    }

    /**
     * Close the object
     */
    public String close()
    {
        // The result is a string of fixed HTML comment markers. SaveOK is always present, ShowSelf
        // appears only for a positive width, and the custom result appears only when it is
        // non-empty.
        String s = "";
        if ( showSelfWidth > 0 )
        {
            s += "<!--Aceoffix_ServerPage_ShowSelf_8EA6_" + String.valueOf( showSelfWidth ) + "_" + String.valueOf( showSelfHeight ) + "-->";
        }
        // success
        s += "<!--Aceoffix_ServerPage_SaveOK_6E93-->";
        // custom save result
        if ( customSaveResult.length() > 0 )
        {
            s += "<!--Aceoffix_CustomSaveResult_F03E" + customSaveResult + "-->";
        }
        return s;
    }

    /**
     * Sets result of the user processing.
     */
    public void setCustomSaveResult( String value )
    {
        // The value is stored Base64-encoded, and that alphabet has no '-' or '>', so arbitrary
        // text such as "-->" cannot end the marker comment in close.
        customSaveResult = DataCodec.encodeBase64( value );
    }

    /**
     * Get form field value
     */
    public String getFormField( String fieldName )
    {
        // Field ids are matched as Base64 of the upper-cased name, so "email" and "EMAIL" find the
        // same field.
        String id = DataCodec.encodeBase64( fieldName.toUpperCase() );
        boolean found = false;
        if ( formFields == null )
        {
            // Before load, or when there is no HTMLFields element, the result is null.
            return null;
        }
        if ( formFields.getLength() > 0 )
        {
            // Only the first HTMLFields element is searched, over its direct element children,
            // matching on either the Id or the Name attribute.
            NodeList nodes = formFields;
            String value;
            // find the value
            for ( Node n = nodes.item( 0 ).getFirstChild(); n != null; n = n.getNextSibling() )
            {
                if ( n.getNodeType() != Node.ELEMENT_NODE )
                {
                    continue;
                }
                if ( id.equals( ((Element)n).getAttribute( "Id" ) ) || id.equals( ((Element)n).getAttribute( "Name" ) ) )
                {
                    try
                    {
                        found = true;
                        value = ((Element)n).getFirstChild().getNodeValue();
                        // Values are Base64 of URL-encoded text. They are Base64-decoded first and
                        // then URL-decoded, so "+" becomes a space.
                        return URLDecoder.decode( DataCodec.decodeBase64( value ), "UTF-8" );
                    }
                    catch ( Exception err )
                    {
                        // If a matched field has no text child or undecodable content, the loop
                        // breaks with found already set, so the method returns "" rather than
                        // null.
                        break;
                    }
                }
            }
        }
        if ( !found )
        {
            return null;
        }
        return "";
    }
}
