package com.dradavan.aceoffix.word;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Characters and so on in a cell
 */
public class WordCellReader
{
	private Node node;
	
	int rowIndex;
	int columnIndex;
	private String value;
	
	private ArrayList shapes = null;
	
	/**
	 * Reads one cell element. R and C must be integers; if one is missing or not a number,
	 * parseInt throws.
	 */
	WordCellReader(Node node)
	{
		this.rowIndex = 1;
		this.columnIndex = 1;
		this.value = "";
		this.node = node;
		
		String row = ((Element)this.node).getAttribute("R");
		String col = ((Element)this.node).getAttribute("C");
		String svalue = ((Element)this.node).getAttribute("V");

		this.rowIndex = Integer.parseInt(row);
		this.columnIndex = Integer.parseInt(col);
		// The raw V text is kept here, and getValue passes it through a.b on every call.
		this.value = svalue;
	}
	
	/**
	 * Get the shape collection in a cell
	 */
	public ArrayList getShapes(){
		// Shapes are parsed once, on the first call, and then cached.
		if(shapes == null){
			shapes = new ArrayList();
			
			NodeList nd, ndd;
			nd=((Element)this.node).getElementsByTagName("Shapes");
			if(nd.getLength()>0)
			{
				ndd=nd.item(0).getChildNodes();
				if(ndd.getLength()>0)
				{
					for(int i=0;i<ndd.getLength();i++)
					{
						Node ndc = ndd.item(i);
						WordShapeReader dsrd = new WordShapeReader(ndc);
						shapes.add(dsrd);
					}
				}
			}
		    
		}
		
		return this.shapes;
	}
	/**
	 * Get the value in A cell
	 * @return
	 */
	public String getValue(){
		return a.b(value);
	}
	
    /**
     * Get the position of row in table
     * @return
     */
    public int getRowIndex(){
    	return rowIndex;
    }
    /**
     * Get the position of column in table
     * @return
     */
    public int getColumnIndex(){
    	return columnIndex;
    }
    
    /**
     * According to the index number to get the shape object in the cell, index value from 1
     * @param Index
     * @return
     */
    public WordShapeReader openShape(int Index){
    	// Index is 1-based; getShapes() runs first so shapes is filled before get.
    	if(Index>this.getShapes().size() || Index<=0) throw sneakyThrow(new Exception("The shape Index = \"" + String.valueOf(Index) + "\" does not exist."));
    	return (WordShapeReader)shapes.get(Index-1);
    }

    /**
     * Throws a checked exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
    	throw (T) t;
    }

}
