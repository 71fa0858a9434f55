/*
 * Parses an Excel-style range such as "B3:AB12" into 1-based column and row numbers, checks them
 * against fixed limits, and writes them back as text. The constructor fills the four public fields
 * that isValid and toRangeString read, and the static checks repeat the same parse on plain
 * strings. Any part that fails to parse stays 0, which every check rejects.
 */
package com.dradavan.aceoffix.excelwriter;

/**
 * Location Range Object for Excel sheet.
 */
@Deprecated
final class CellRange {

	public int startColumn = 0;
	public int startRow = 0;
	public int endColumn = 0;
	public int endRow = 0;

	/**
	 * Any parse failure, such as "12x", yields 0 rather than an exception.
	 */
	private static int parseIndex(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Only a string with exactly one colon is parsed, so "A1" or "A1:B2:C3" leave all four fields
	 * at 0.
	 */
	public CellRange(String rangeRef) {
		String [] cells = rangeRef.split(":");
		if (cells.length == 2) {
			{
				String cellRef = cells[0];
				byte [] cellChars = cellRef.getBytes();
				if (cellRef.length() >= 2 && cellChars[0] >= 'A' && cellChars[0] <= 'Z') {
					int pos = 1;
					if (cellChars[1] >= 'A' && cellChars[1] <= 'Z') {
						// Two leading capitals form the column: "AB" gives 1*26 + 2 = 28, and the
						// digits start at index 2.
						startColumn = (cellChars[0] - 'A' + 1) * 26 + cellChars[1] - 'A' + 1;
						pos = 2;
					} else {
						startColumn = cellChars[0] - 'A' + 1;
					}
					String temp = cellRef.substring(pos);
					if (temp.length() > 0) {
						startRow = parseIndex(temp);
					}
				}
			}
			{
				String cellRef = cells[1];
				byte [] cellChars = cellRef.getBytes();
				if (cellRef.length() >= 2 && cellChars[0] >= 'A' && cellChars[0] <= 'Z') {
					int pos = 1;
					if (cellChars[1] >= 'A' && cellChars[1] <= 'Z') {
						endColumn = (cellChars[0] - 'A' + 1) * 26 + cellChars[1] - 'A' + 1;
						pos = 2;
					} else {
						endColumn = cellChars[0] - 'A' + 1;
					}
					String temp = cellRef.substring(pos);
					if (temp.length() > 0) {
						endRow = parseIndex(temp);
					}
				}
			}
		}
	}

	/**
	 * Columns may reach 676 (26*26, the value of "YZ") and rows 65536. "B2:A5" fails because
	 * endColumn 1 is below startColumn 2.
	 */
	public final boolean isValid() {
		if (startColumn != 0 && startRow != 0 && endColumn != 0 && endRow != 0) {
			if (startColumn <= 26 * 26 && endColumn <= 26 * 26) {
				if (startRow <= 65536 && endRow <= 65536) {
					if (endRow >= startRow && endColumn >= startColumn) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isValidCell(String cellRef) {
		int column = 0;
		int row = 0;
		if (cellRef.length() >= 2 && cellRef.charAt(0) >= 'A' && cellRef.charAt(0) <= 'Z') {
			int pos = 1;
			if (cellRef.charAt(1) >= 'A' && cellRef.charAt(1) <= 'Z') {
				column = ((byte)cellRef.charAt(0) - 'A' + 1) * 26 + (byte)cellRef.charAt(1) - 'A' + 1;
				pos = 2;
			} else {
				column = (byte)cellRef.charAt(0) - 'A' + 1;
			}
			String temp = cellRef.substring(pos);
			if (temp.length() > 0) {
				row = parseIndex(temp);
			}
		}
		if (column <= 0 || row <= 0 || column > 26 * 26 || row > 65536) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same parse as isValidCell but without the upper limits, so "ZZ70000" passes here and fails
	 * there.
	 */
	public static boolean isCellReference(String cellRef) {
		int column = 0, row = 0;
		if (cellRef.length() >= 2 && cellRef.charAt(0) >= 'A' && cellRef.charAt(0) <= 'Z') {
			int pos = 1;
			if (cellRef.charAt(1) >= 'A' && cellRef.charAt(1) <= 'Z') {
				column = ((byte)cellRef.charAt(0) - 'A' + 1) * 26 + (byte)cellRef.charAt(1) - 'A' + 1;
				pos = 2;
			} else {
				column = (byte)cellRef.charAt(0) - 'A' + 1;
			}
			String temp = cellRef.substring(pos);
			if (temp.length() > 0) {
				row = parseIndex(temp);
			}
		}
		if (column <= 0 || row <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The split limit of -1 keeps a trailing empty part, so "A1:" gives two parts and fails on the
	 * empty one.
	 */
	public static boolean isRangeReference(String rangeRef) {
		if (rangeRef.indexOf(":") > 0) {
			String [] cells = rangeRef.split(":", -1);
			if (cells.length == 2 && isCellReference(cells[0]) && isCellReference(cells[1])) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Inverts the constructor's column math for columns 1 to 702: 28 gives 27/26 - 1 = 0, so 'A',
	 * then 27 % 26 = 1, so 'B', making "AB".
	 */
	public final String toRangeString() {
		String column1, column2;
		if (startColumn > 26) {
			char prefix = (char)((char)('A') + ((startColumn - 1) / 26 - 1));
			char character = (char)((char)('A') + ((startColumn - 1) % 26));
			column1 = String.valueOf(prefix) + String.valueOf(character);
		} else {
			char character = (char)((char)('A') + ((startColumn - 1) % 26));
			column1 = String.valueOf(character);
		}
		if (endColumn > 26) {
			char prefix = (char)((char)('A') + ((endColumn - 1) / 26 - 1));
			char character = (char)((char)('A') + ((endColumn - 1) % 26));
			column2 = String.valueOf(prefix) + String.valueOf(character);
		} else {
			char character = (char)((char)('A') + ((endColumn - 1) % 26));
			column2 = String.valueOf(character);
		}
		return column1 + String.valueOf(startRow) + ":" + column2 + String.valueOf(endRow);
	}

}
