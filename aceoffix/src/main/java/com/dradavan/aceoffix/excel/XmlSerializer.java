/*
 * Writes a DOM tree as XML text through a UTF-8 writer wrapped around a caller's stream.
 * WorkbookWriter uses it to turn its document into bytes before scrambling. writeNode recurses
 * from a document or element, writes attributes in name order, skips empty attributes and
 * whitespace-only text, and escapes text and attribute values with escapeXml. Node types other
 * than element, text, CDATA, entity reference and processing instruction produce no output, so
 * comments are dropped. The writer is flushed after each node, so the stream holds the full text
 * as soon as writeNode returns.
 */
package com.dradavan.aceoffix.excel;

import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Write document to stream
 * 
 *
 */
public final class XmlSerializer 
{
    /**
     * This class never closes the writer. writeNode flushes it instead, so the wrapped stream
     * stays open for the caller.
     */
    private PrintWriter out;

	/**
	 * Creates XML to output stream.
	 * 
	 * @param out Output stream.
	 */
    public XmlSerializer( OutputStream out )
    {
        // UTF-8 matches the encoding named in the declaration that writeNode writes for a
        // document.
        this.out = new PrintWriter( new OutputStreamWriter( out, StandardCharsets.UTF_8 ) );
    }

    /**
	 * Writes a DOM node to output stream.
	 * 
	 * @param node Source.
     * @param namespaceURI Not used.
     * @param indent Indent.
	 */
	public final void writeNode( Node node, String namespaceURI, int indent )
	{
        // is there anything to do?
        if ( node == null ) 
        {
            return;
        }
        // indent
        String s = "";
        // Appending empty strings leaves s empty at every depth, so no whitespace is written and
        // indent only passes through the recursion.
        for (int i = 0; i < indent; i++) s += "";
        // print element
        short type = node.getNodeType();
        switch ( type ) 
        {
            // print document
            case Node.DOCUMENT_NODE: 
            {
                // Only the declaration and the root element are written. Siblings of the root,
                // such as a leading processing instruction, are not visited.
                this.out.print( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
                this.writeNode( ((Document)node).getDocumentElement(), null, 0 );
                this.out.flush();
                break;
            }
            // print element with attributes
            case Node.ELEMENT_NODE: 
            {
                this.out.print( s + "<" );
                this.out.print( node.getNodeName() );
                // Sorting gives a fixed attribute order, so Value, Name, Id come out as Id, Name,
                // Value.
                Attr[] attrs = sortAttributes( node.getAttributes() );
                for ( int i = 0; i < attrs.length; i++ ) 
                {
                    Attr attr = attrs[i];
                    // skip empty attribute
                    if ( attr.getNodeValue().length() <= 0 )
                    {
                        continue;
                    }
                    this.out.print( ' ' );
                    this.out.print( attr.getNodeName() );
                    this.out.print( "=\"" );
                    this.out.print( escapeXml( attr.getNodeValue() ) );
                    this.out.print( '\"' );
                }
                this.out.print( '>' );
                NodeList children = node.getChildNodes();
                if ( children != null ) 
                {
                    int len = children.getLength();
                    for ( int i = 0; i < len; i++ ) 
                    {
                        this.writeNode( children.item( i ), null, indent + 2 );
                    }
                }
                break;
            }
            // handle entity reference nodes
            case Node.ENTITY_REFERENCE_NODE: 
            {
                // The entity is written by name and not expanded.
                this.out.print( '&' );
                this.out.print( node.getNodeName() );
                this.out.print( ';' );
                break;
            }
            // handle cdata section nodes
            case Node.CDATA_SECTION_NODE: 
            {
                this.out.print( s + "<![CDATA[" );
                // CDATA content is written unescaped, inside its section markers.
                this.out.print( node.getNodeValue() );
                this.out.print( "]]>" );
                break;
            }
            // print text
            case Node.TEXT_NODE: 
            {
                // Whitespace-only text, such as line breaks between elements, is dropped. Other
                // text keeps its surrounding spaces.
                if( node.getNodeValue().trim().length() > 0 )
                {
                    this.out.print( s + escapeXml( node.getNodeValue() ) );
                }
                break;
            }
            // print processing instruction
            case Node.PROCESSING_INSTRUCTION_NODE: 
            {
                this.out.print( s + "<?" );
                this.out.print( node.getNodeName() );
                String text = node.getNodeValue();
                if ( text != null && text.length() > 0 ) 
                {
                    this.out.print( ' ' );
                    this.out.print( text );
                }
                this.out.print( "?>" );
                break;
            }
        }
        // print end element tag
        if ( type == Node.ELEMENT_NODE ) 
        {
            // Every element gets an explicit end tag, even with no children, as in <Cell
            // Value="x"></Cell>.
            this.out.print( s + "</" );
            this.out.print( node.getNodeName() );
            this.out.print( '>' );
        }
        // Flushing after every node pushes the text through the OutputStreamWriter, so a
        // ByteArrayOutputStream read right after writeNode holds all of it.
        this.out.flush();
    
	}

    /** Sorts attributes. */
	private static Attr[] sortAttributes( NamedNodeMap attrs ) 
	{
        // A null map yields an empty array. Otherwise this is a selection sort by attribute name,
        // moving the smallest remaining name into position i on each pass.
        int len = attrs != null ? attrs.getLength() : 0;
        Attr[] array = new Attr[len];
        for ( int i = 0; i < len; i++ ) 
        {
            array[i] = (Attr)attrs.item( i );
        }
        for ( int i = 0; i < len - 1; i++ ) 
        {
            String name = array[i].getNodeName();
            int index = i;
            for ( int j = i + 1; j < len; j++ ) 
            {
                String curName = array[j].getNodeName();
                // String.compareTo orders by UTF-16 code unit, so uppercase names sort before
                // lowercase ones and "Value" comes before "id".
                if ( curName.compareTo( name ) < 0 ) 
                {
                    name = curName;
                    index = j;
                }
            }
            if ( index != i ) 
            {
                Attr temp = array[i];
                array[i] = array[index];
                array[index] = temp;
            }
        }
        return array;
    }


    /* Escape XML */
    private static String escapeXml( String s ) 
    {
        StringBuffer sb = new StringBuffer();
        // A null input gives "". Apostrophes are left as they are, and writeNode wraps attribute
        // values in double quotes.
        int len = s != null ? s.length() : 0;
        for ( int i = 0; i < len; i++ ) 
        {
            char c = s.charAt( i );
            switch ( c ) 
            {
                case '>': 
                {
                    sb.append( "&gt;" );
                    break;
                }
                case '<': 
                {
                    sb.append( "&lt;" );
                    break;
                }
                case '&': 
                {
                    sb.append( "&amp;" );
                    break;
                }
                case '"': 
                {
                    sb.append( "&quot;" );
                    break;
                }
                default: 
                {
                    sb.append( c );
                }
            }
        }
        return sb.toString();
    }
}
