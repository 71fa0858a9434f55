/*
 * Parses spreadsheet references such as "B3:AB12" into one-based column and row numbers, checks
 * them, and turns them back into text. The constructor fills the four public fields, and any part
 * it cannot read stays 0, which isValid then treats as unparsed. The static checkers run the same
 * letter-then-digits parse on a single cell without building an object. pickCell builds a one-cell
 * range to find an entry inside a block of tab-separated rows.
 */
package com.dradavan.aceoffix.excel;

/**
 * Cell range 
 * 
 */
public final class CellRange
{

    /**
     * One-based positions, where 0 means the part was missing or unreadable. Column letters map
     * A=1 through Z=26, then AA=27.
     */
    public int startColumn = 0;
    public int startRow = 0;
    public int endColumn = 0;
    public int endRow = 0;

    /**
     * Used for the row digits. Any text that Integer.parseInt rejects, such as "1C" left over
     * after a three-letter column, yields 0 instead of an exception.
     */
    private static int parseIntOrZero( String value )
    {
        try
        {
            return Integer.parseInt( value );
        }
        catch ( Exception err )
        {
            return 0;
        }
    }

    /**
     * Creates the cell range object.
     *
     * @param range Range
     */
    public CellRange( String range )
    {
        String s = "";
        String[] cellsRef = range.split( ":" );
        // Anything other than exactly one colon, such as a single cell "A1", leaves all four
        // fields at 0.
        if ( cellsRef.length != 2 )
        {
            return;
        }
        // get start cell
        s = cellsRef[0];
        byte[] b = s.getBytes();
        // Only an uppercase ASCII letter can start a reference, so "b3" or "$B$3" leave the start
        // fields at 0. The length check guarantees that b[1] exists.
        if ( s.length() >= 2 && b[0] >= 65 && b[0] <= 90 )
        {
            // Two leading letters are read in base 26 with A=1, so "AB7" gives (1)*26+2 = 28 and
            // leaves row text "7". A single letter gives its own position, so "C7" gives 3.
            int rowStart = 0;
            //get start column
            if ( b[1] >= 65 && b[1] <= 90 )
            {
                // type 2 char
                this.startColumn = ( b[0] - 65 + 1 ) * 26 + b[1] - 65 + 1;
                rowStart = 2;
            }
            else
            {
                // type 1 char
                this.startColumn = b[0] - 65 + 1;
                rowStart = 1;
            }
            // A reference made only of letters, such as "AB", leaves the row at 0.
            s = s.substring( rowStart );
            // get start row
            if ( s.length() > 0 )
            {
                this.startRow = CellRange.parseIntOrZero( s );
            }
        }
        // get end cell
        s = cellsRef[1];
        // The end cell goes through the same steps to fill endColumn and endRow.
        b = s.getBytes();
        if ( s.length() >= 2 && b[0] >= 65 && b[0] <= 90 )
        {
            int rowStart = 0;
            //get end column
            if ( b[1] >= 65 && b[1] <= 90 )
            {
                //type 2 char
                this.endColumn = ( b[0] - 65 + 1 ) * 26 + b[1] - 65 + 1;
                rowStart = 2;
            }
            else
            {
                // typ 1 char
                this.endColumn = b[0] - 65 + 1;
                rowStart = 1;
            }
            s = s.substring( rowStart );
            // get end row
            if ( s.length() > 0 )
            {
                this.endRow = CellRange.parseIntOrZero( s );
            }
        }
    }

    /**
     * Valid
     */
    public final boolean isValid()
    {
        // A zero in any field means that side failed to parse.
        if ( this.startColumn == 0 || this.startRow == 0 || this.endColumn == 0 || this.endRow == 0 )
        {
            return false;
        }
        // Columns are capped at 676 = 26*26, which the two-letter form reaches at YZ (25*26+26),
        // and rows are capped at 65536. The range must also run from top-left to bottom-right, so
        // "C5:A1" fails.
        if ( this.startColumn > 676 || this.endColumn > 676 || this.startRow > 65536 || this.endRow > 65536 || this.endRow < this.startRow || this.endColumn < this.startColumn )
        {
            return false;
        }
        return true;
    }

    /**
     * Runs the constructor's single-cell parse on the whole string and adds the 676-column and
     * 65536-row bounds. "A0" and "A" are rejected because their row is 0.
     */
    public static boolean isValidCellRef( String range )
    {
        int startColumn = 0;
        int startRow = 0;

        String s = range;
        if ( s.length() >= 2 && s.charAt( 0 ) >= 'A' && s.charAt( 0 ) <= 'Z' )
        {
            int rowStart = 0;
            if ( s.charAt( 1 ) >= 'A' && s.charAt( 1 ) <= 'Z' )
            {
                // type 2 char
                startColumn = ( (byte)s.charAt( 0 ) - 65 + 1 ) * 26 + (byte)s.charAt( 1 ) - 65 + 1;
                rowStart = 2;
            }
            else
            {
                // type 1 char
                startColumn = (byte)s.charAt( 0 ) - 65 + 1;
                rowStart = 1;
            }
            s = s.substring( rowStart );
            // get start row
            if ( s.length() > 0 )
            {
                startRow = CellRange.parseIntOrZero( s );
            }
        }
        if ( startColumn > 0 && startRow > 0 && startColumn <= 676 && startRow <= 65536 )
        {
            return true;
        }
        return false;
    }

    /**
     * Works like isValidCellRef but without the upper bounds, so "ZZ100000" passes here while
     * isValidCellRef rejects it.
     */
    public static boolean isCellRef( String range )
    {
        int startColumn = 0;
        int startRow = 0;

        String s = range;
        if ( s.length() >= 2 && s.charAt( 0 ) >= 'A' && s.charAt( 0 ) <= 'Z' )
        {
            int rowStart = 0;
            if ( s.charAt( 1 ) >= 'A' && s.charAt( 1 ) <= 'Z' )
            {
                // type 2 char
                startColumn = ( (byte)s.charAt( 0 ) - 65 + 1 ) * 26 + (byte)s.charAt( 1 ) - 65 + 1;
                rowStart = 2;
            }
            else
            {
                // type 1 char
                startColumn = (byte)s.charAt( 0 ) - 65 + 1;
                rowStart = 1;
            }
            s = s.substring( rowStart );
            // get start row
            if ( s.length() > 0 )
            {
                startRow = CellRange.parseIntOrZero( s );
            }
        }
        if ( startColumn > 0 && startRow > 0 )
        {
            return true;
        }
        return false;
    }

    public static boolean isRangeRef( String range )
    {
        // A string with no colon, or with a colon at position 0 such as ":B2", is rejected before
        // splitting.
        if ( range.indexOf( ":" ) <= 0 )
        {
            return false;
        }
        // The -1 limit keeps trailing empty pieces, so "A1:" splits into two parts and then fails
        // on the empty second cell. "A1:B2:C3" splits into three parts and fails the count.
        String[] refRange = range.split( ":", -1 );
        if ( refRange.length != 2 )
        {
            return false;
        }
        return CellRange.isCellRef( refRange[0] ) && CellRange.isCellRef( refRange[1] );
    }

    public final String toRangeString()
    {
        String startColumnName = "";
        // Reverses the constructor's column parse. Column 28 gives (27)/26 = 1, which is 'A', and
        // 27%26 = 1, which is 'B', so the result is "AB". Columns up to 26 produce one letter.
        if ( this.startColumn > 26 )
        {
            startColumnName += (char)( 'A' + ( this.startColumn - 1 ) / 26 - 1 ) + "" + (char)( 'A' + ( this.startColumn - 1 ) % 26 );
        }
        else
        {
            startColumnName += (char)( 'A' + ( this.startColumn - 1 ) % 26 );
        }
        // get second AB:
        String endColumnName = "";
        if ( this.endColumn > 26 )
        {
            endColumnName += (char)( 'A' + ( this.endColumn - 1 ) / 26 - 1 ) + "" + (char)( 'A' + ( this.endColumn - 1 ) % 26 );
        }
        else
        {
            endColumnName += (char)( 'A' + ( this.endColumn - 1 ) % 26 );
        }
        // With start column 28, start row 3, end column 2 and end row 5, the result is "AB3:B5".
        return startColumnName + "" + this.startRow + ":" + endColumnName + "" + this.endRow;
    }

    /**
     * The entry for one cell in a block of tab-separated rows, such as a sheet's posted
     * DataValues that start at blockRange; "" when there is no block or the cell lies outside it.
     */
    public static String pickCell( CellRange blockRange, String[] rows, String cellAddress )
    {
        // cellAddress must be a single cell like "C5". It is doubled into "C5:C5" so the
        // constructor can parse it.
        if ( blockRange == null || !isCellRef( cellAddress ) )
        {
            return "";
        }
        CellRange cell = new CellRange( cellAddress + ":" + cellAddress );
        // The offsets are measured from the block's top-left cell. With blockRange starting at B3,
        // cell C5 gives row 2 and column 1, which is the second tab-separated entry of rows[2].
        int row = cell.startRow - blockRange.startRow;
        int column = cell.startColumn - blockRange.startColumn;
        if ( row < 0 || row >= rows.length )
        {
            return "";
        }
        // The -1 limit keeps empty trailing entries, so a blank last column still counts as a
        // position.
        String[] cells = rows[row].split( "\t", -1 );
        return ( column >= 0 && column < cells.length ) ? cells[column] : "";
    }
}
