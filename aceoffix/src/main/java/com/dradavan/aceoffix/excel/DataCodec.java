/*
 * Static helpers for the text formats exchanged with the client. They cover UTF-8 Base64 for
 * single values, a reversible byte scramble wrapped in Base64 for whole XML payloads, and pulling
 * the address out of [image], [word] and [excel] cell tags. A further helper copies a file into a
 * shared temporary folder. WorkbookWriter scrambles its serialized document with encodeScrambled
 * and WorkbookReaderPHP undoes it with decodeScrambled, so the two byte rules must stay exact
 * inverses.
 */
package com.dradavan.aceoffix.excel;

import java.nio.charset.StandardCharsets;
import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.security.SecureRandom;
import java.time.Instant;

/**
 * Data codec - method for encoding and decoding cell value.
 * 
 */
public final class DataCodec
{

    /**
     * Encodes Base64 data.
     */
    public static String encodeBase64( String str )
    {
        String result = "";
        // Any failure, including a null argument, yields "" instead of an exception.
        try
        {
            // string to data
            byte[] data = str.getBytes( "UTF-8" );
            result = Base64.encodeBase64String( data );
        }
        catch ( Exception e )
        {
            result = "";
        }
        return result;
    }

    /**
     * Decodes Base64 data.
     */
    public static String decodeBase64( String str )
    {
        String result = "";
        // Failures also yield "", so callers cannot tell an empty value from undecodable input.
        try
        {
            // data to string
            byte[] data = Base64.decodeBase64( str );
            result = new String( data, 0, data.length, "UTF-8" );
        }
        catch ( Exception err )
        {
            result = "";
        }
        return result;
    }

    /**
     * Encodes data (scrambled data).
     */
    public static String encodeScrambled( String str )
    {
        String result = "";
        // data to string
        byte[] srcs = str.getBytes( StandardCharsets.UTF_8 );
        // encode method
        byte[] dest = new byte[srcs.length];
        // Bytes at odd positions drop by 2. Bytes at even positions drop by 3 and are then XORed
        // with 'I' (0x49), so 0x41 at position 0 becomes 0x3E and then 0x3E^0x49 = 0x77. The casts
        // wrap around, so each byte value maps to exactly one output.
        for ( int i = 0; i < srcs.length; i++ )
        {
            if ( i % 2 != 0 )
            {
                dest[i] = (byte)( srcs[i] - 2 );
            }
            else
            {
                dest[i] = (byte)( ( srcs[i] - 3 ) ^ 'I' );
            }
        }
        result = Base64.encodeBase64String( dest );
        return result;
    }

    /**
     * Decodes data (scrambled data).
     */
    public static String decodeScrambled( String str )
    {
        String result = "";
        // data to string
        byte[] srcs = null;
        try
        {
            srcs = Base64.decodeBase64( str );
        }
        catch ( Exception err )
        {
            return "";
        }
        // decode method
        byte[] dest = new byte[srcs.length];
        // Reverses encodeScrambled with the even-position steps in the opposite order: XOR first,
        // then add 3. So 0x77 gives 0x3E and then 0x41, and odd positions get 2 added back.
        for ( int i = 0; i < srcs.length; i++ )
        {
            if ( i % 2 != 0 )
            {
                dest[i] = (byte)( srcs[i] + 2 );
            }
            else
            {
                dest[i] = (byte)( ( srcs[i] ^ 'I' ) + 3 );
            }

        }
        result = new String( dest, StandardCharsets.UTF_8 );
        return result;
    }

    /**
     * Extracts the URL embedded in an [image], [word] or [excel] tag.
     */
    static String extractEmbeddedContent( String value )
    {
        String content = "";
        // Tag names are matched case-insensitively on a lowercased copy. The result is cut from
        // the original value, so the address keeps its case.
        String lowerValue = value.toLowerCase();
        // The image tag may carry attributes, as in "[image w=10]pic.png[/image]", so its content
        // starts after the first ']' at or after index 6. [word] and [excel] content starts at
        // fixed offsets 6 and 7. A value that matches no tag returns "".
        if ( ( ( lowerValue.indexOf( "[image]" ) == 0 ) || ( lowerValue.indexOf( "[image " ) == 0 ) ) && lowerValue.indexOf( "[/image]" ) > 7 )
        {
            content = value.substring( lowerValue.indexOf( ']', 6 ) + 1, lowerValue.indexOf( "[/image]" ) );
        }
        else if ( lowerValue.indexOf( "[word]" ) == 0 && lowerValue.indexOf( "[/word]" ) > 6 )
        {
            content = value.substring( 6, lowerValue.indexOf( "[/word]" ) );
        }
        else if ( lowerValue.indexOf( "[excel]" ) == 0 && lowerValue.indexOf( "[/excel]" ) > 7 )
        {
            content = value.substring( 7, lowerValue.indexOf( "[/excel]" ) );
        }
        return content;
    }

    /**
     * Copy file to temp dir.
     *
     * @return Name of the temp file
     */
    public static String copyToTempFile( final String inputFile ) throws IOException
    {
        int nameLength = 8;
        // Every copy goes into one ~acetemp folder under the JVM temp directory.
        String tempPath = System.getProperty( "java.io.tmpdir" ) + File.separator + "~acetemp";
        File tempDirFile = new File( tempPath );
        if ( !tempDirFile.exists() )
        {
            tempDirFile.mkdir();
        }
        //clear tempDir
        File[] files = tempDirFile.listFiles();
        if ( files != null )
        {
            // Each call first removes files last modified more than two days (172800 seconds) ago,
            // then writes the new copy.
            Instant cutoff = Instant.now().minusSeconds( 2 * 24 * 3600 );
            for ( File f : files )
            {
                FileTime modifiedTime = FileTime.fromMillis( f.lastModified() );
                if ( modifiedTime.toInstant().isBefore( cutoff ) )
                {
                    f.delete();
                }
            }
        }
        // file
        String tempFileName = "~pos";
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom rand = new SecureRandom();
        StringBuilder sb = new StringBuilder( nameLength );
        // Eight characters drawn from 62 letters and digits go between "~pos" and ".tmp".
        for ( int i = 0; i < nameLength; i++ )
        {
            sb.append( alphabet.charAt( rand.nextInt( alphabet.length() ) ) );
        }
        tempFileName = tempFileName + sb.toString() + ".tmp";
        File tempFile = new File( tempDirFile, tempFileName );
        // copy file
        try ( FileOutputStream out = new FileOutputStream( tempFile ) )
        {
            Files.copy( Paths.get( inputFile ), out );
        }
        // Only the bare file name is returned, so callers must resolve it against the ~acetemp
        // folder.
        return tempFile.getName();
    }

}
