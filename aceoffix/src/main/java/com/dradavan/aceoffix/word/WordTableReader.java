/*
 * Reads one table node from the posted Word data. Its index and size come from attributes at
 * construction; its cells are wrapped in WordCellReader objects on first request and cached for
 * openCellRC.
 */
package com.dradavan.aceoffix.word;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WordTableReader {
	private Node node;
	private int columnsCount;
	private int rowsCount;
	private int index = 1;
	private ArrayList cells = null;

	/**
	 * Index, ColsCount and RowsCount must hold integers; a missing attribute reads as an empty
	 * string and parseInt throws NumberFormatException.
	 */
	WordTableReader(Node node) {
		this.node = node;
		this.index = Integer.parseInt(((Element)this.node).getAttribute("Index"));
		this.columnsCount = Integer.parseInt(((Element)this.node).getAttribute("ColsCount"));
		this.rowsCount = Integer.parseInt(((Element)this.node).getAttribute("RowsCount"));
	}

	public int getIndex() {
		return this.index;
	}

	public int getColumnsCount() {
		return this.columnsCount;
	}

	public int getRowsCount() {
		return this.rowsCount;
	}

	public ArrayList getCells() {
		if(this.cells == null) {
			this.cells = new ArrayList();
			NodeList cellNodes;
			// getElementsByTagName collects Cell elements at any depth under the table, in
			// document order.
			if((cellNodes = ((Element)this.node).getElementsByTagName("Cell")) != null) {
				for(int i = 0; i < cellNodes.getLength(); ++i) {
					Node cellNode = cellNodes.item(i);
					WordCellReader cell = new WordCellReader(cellNode);
					this.cells.add(cell);
				}
			}
		}

		return this.cells;
	}

	public WordCellReader openCellRC(int row, int col) {
		WordCellReader cell = null;

		try {
			// Rows and columns count from 1; zero or negative values go straight to the not-found
			// exception.
			if(row > 0 && col > 0) {
				int found = 0;

				int i;
				// getCells fills the cache before this.cells is read, and the search runs from the
				// last cell backwards.
				for(i = this.getCells().size() - 1; i >= 0; --i) {
					cell = (WordCellReader)this.cells.get(i);
					if(cell.rowIndex == row && cell.columnIndex == col) {
						found = 1;
						break;
					}
				}

				if(found != 0) {
					return (WordCellReader)this.cells.get(i);
				}
			}

			throw new Exception("The cell Row = \"" + row + "\", Col = \"" + col + "\" does not exist.");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
