package com.dradavan.aceoffix.excel;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Workbook writer that builds the data sent to the client.
 *
 */
public class WorkbookWriter 
{
    private Document document;                  //document
    private ArrayList sheets = new ArrayList(); //sheets
    private boolean disableSheetDoubleClick = false;
    private boolean disableSheetRightClick = false;
    private boolean disableSheetSelection = false;

    /**
     * Creates new Workbook object
     */
    @SneakyThrows
    public WorkbookWriter()
    {
        // Fixed skeleton document; sheets and the root-level flags are added to its ExcelWriter
        // root.
        String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ExcelWriter></ExcelWriter>";
        ByteArrayInputStream is = new ByteArrayInputStream( s.getBytes() );
        DocumentBuilderFactory factory;
        try
        {
            factory = DocumentBuilderFactory.newInstance();
            //disallow document with DTD
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse( is );
        }
        catch ( Exception err )
        {
            throw new Exception( "Failed to create Workbook Object." );
        }
    }

    /**
     * Sets if disable double click.
     */
    public void setDisableSheetDoubleClick( boolean value )
    {
        disableSheetDoubleClick = value;
        // The flag is written straight to the root element, so the last call wins.
        document.getDocumentElement().setAttribute( "DisableSheetDoubleClick", disableSheetDoubleClick ? "true" : "false" );
    }

    /**
     * Sets if disable right click.
     */
    public void setDisableSheetRightClick( boolean value )
    {
        disableSheetRightClick = value;
        document.getDocumentElement().setAttribute( "DisableSheetRightClick", disableSheetRightClick ? "true" : "false" );
    }

    /**
     * Sets if disable range selection.
     */
    public void setDisableSheetSelection( boolean value )
    {
        disableSheetSelection = value;
        document.getDocumentElement().setAttribute( "DisableSheetSelection", disableSheetSelection ? "true" : "false" );
    }

    /**
     * Serializes the workbook into a hidden form field when the key matches,
     * otherwise returns the class name.
     */
    public String toString( String auth, String pageUrl )
    {
        // On any other key, no data is produced and only the class name is returned.
        if ( auth.equals( "3D44AFF7A708" ) )
        {
            // load all cell objects from document
            // set the url for new server page
            NodeList cellNodes = document.getElementsByTagName( "Cell" );
            String v;
            String content;
            String lowerContent;
            String realPageUrl = pageUrl;
            Element cellElement;
            // make relative URLs in cell values relative to the page
            for ( int i = 0; i < cellNodes.getLength(); i++ )
            {
                Node node = cellNodes.item( i );
                if ( node.getNodeType() != Node.ELEMENT_NODE )
                {
                    continue;
                }
                cellElement = (Element)node;
                v = cellElement.getAttribute( "Value" );
                if ( v == null || v.length() <= 0 )
                {
                    continue;
                }
                // Cell values are stored Base64-encoded, so they are decoded here for rewriting
                // and re-encoded below.
                v = DataCodec.decodeBase64( v );
                // URL embedded in an [image], [word] or [excel] tag
                content = DataCodec.extractEmbeddedContent( v );
                // Cells without an [image], [word] or [excel] tag are left unchanged.
                if ( content.equals( "" ) )
                {
                    continue;
                }
                // set the url
                lowerContent = content.toLowerCase();
                String url = content;
                // Values starting with {aceserverpage}, an absolute http/https URL or a
                // root-relative "/" path are kept as they are.
                if ( !lowerContent.startsWith( "{aceserverpage}" ) && !lowerContent.startsWith( "http://" ) && !lowerContent.startsWith( "https://" ) && !lowerContent.startsWith( "/" ) )
                {
                    // calculate the URL
                    String str = realPageUrl.substring( 0, realPageUrl.lastIndexOf( '/' ) + 1 );
                    str = str + content;
                    url = str;
                }
                // replace the url
                v = v.replace( content, url );
                cellElement.setAttribute( "Value", DataCodec.encodeBase64( v ) );
            }
            // convert to string
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            XmlSerializer serializer = new XmlSerializer( byteOutputStream );
            serializer.writeNode( document, null, 0 );
            content = byteOutputStream.toString( StandardCharsets.UTF_8 );
            // The serialized XML is scrambled and Base64-encoded; WorkbookReaderPHP.load()
            // reverses this with decodeScrambled().
            content = DataCodec.encodeScrambled( content );
            return "<input type=\"hidden\" name=\"__VIEWSTATEPOXLS\" id=\"__VIEWSTATEPOXLS\" value=\"" + content + "\" />";
        }
        return this.getClass().getName();
    }

    /**
     * Get the sheet object by the specified name.
     */
    @SneakyThrows
    public SheetWriter openSheet( String sheetName )
    {
        if ( sheetName == null || sheetName.length() <= 0 )
        {
            throw new Exception( "The parameter SheetName cannot be empty." );
        }
        SheetWriter sheet;
        // set sheet name
        sheetName = DataCodec.encodeBase64( sheetName );
        // read sheets first
        for ( int i = sheets.size() - 1; i >= 0; i-- )
        {
            sheet = (SheetWriter)sheets.get( i );
            if ( sheetName.equals( sheet.name ) )
            {
                return sheet;
            }
        }
        // create sheet
        sheet = new SheetWriter( document, sheetName );
        // add sheet
        sheets.add( sheet );
        return sheet;
    }

    /**
     * Create new sheet in the workbook.
     */
    @SneakyThrows
    public SheetWriter createSheet( String newSheetName, SheetInsertType insertType, String relativeSheetName )
    {
        if ( newSheetName == null || newSheetName.length() <= 0 )
        {
            throw new Exception( "The parameter NewSheetName cannot be empty." );
        }
        if ( relativeSheetName == null || relativeSheetName.length() <= 0 )
        {
            throw new Exception( "The parameter RelativeSheetName cannot be empty." );
        }
        // The two names are compared as given, before Base64 encoding.
        if ( newSheetName.equals( relativeSheetName ) )
        {
            throw new Exception( "The new sheet name cannot be the same as RelativeSheetName." );
        }

        SheetWriter sheet;
        // set sheet name
        newSheetName = DataCodec.encodeBase64( newSheetName );
        // read sheets first
        for ( int i = sheets.size() - 1; i >= 0; i-- )
        {
            sheet = (SheetWriter)sheets.get( i );
            // If the name is already open, the existing sheet is returned and insertType and
            // relativeSheetName are ignored.
            if ( newSheetName.equals( sheet.name ) )
            {
                return sheet;
            }
        }
        // create sheet
        sheet = new SheetWriter( document, newSheetName );
        // mark the the sheet
        sheet.markNewSheet( insertType, relativeSheetName );
        // add sheet
        sheets.add( sheet );
        return sheet;
    }
}
