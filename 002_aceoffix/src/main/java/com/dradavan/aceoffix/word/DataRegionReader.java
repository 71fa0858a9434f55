package com.dradavan.aceoffix.word;

import org.apache.commons.codec.binary.Base64;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Read-only view of one DataRegion element. Tables and shapes are parsed on first request and then
 * cached.
 */
public class DataRegionReader
{
	String name;
	private String value;
	private Node node;

	private ArrayList tables = null;
	private ArrayList shapes = null;

	DataRegionReader(Node node, String name)
	{
		this.name = name;
		this.node = node;

		//得到数据区的值
		value = "";
		String svalue = ((Element)this.node).getAttribute("Value");
		if (svalue != null)
		{
			value = a.b(svalue);
		}
	}

	/**
	 * 数据列名称
	 * @return
	 */
	public String getName()
	{
		// Drops the first three characters of the name after a.b, so a name shorter than three
		// characters makes substring throw.
		String name = a.b(this.name);
		return name.substring(3);
	}

	/**
	 * 数据区的值
	 * @return
	 */
	public String getValue()
	{
		return value;
	}
	
	/**
	 * 获取文件的内容
	 * @return
	 */
	public byte[] getFileBytes(){
		try{
			// The content is the Base64 text of the element's first child; any failure, including
			// no child node, gives null instead of an exception.
			String base64 = ((Element)node).getFirstChild().getNodeValue();
			return Base64.decodeBase64(base64);
		}catch(Exception ex){
			return null;
		}
	}

	/**
	 * 所有表格对象
	 * @return
	 */
	public ArrayList getTables()
	{
		if (tables == null)
		{
			tables = new ArrayList();

			NodeList nd, ndd;
			nd=((Element)this.node).getElementsByTagName("Tables");
			if(nd.getLength()>0)
			{
				// Only the first Tables element is used, and each of its child nodes becomes one
				// reader, in document order.
				ndd=nd.item(0).getChildNodes();
				if(ndd.getLength()>0)
				{
					for(int i=0;i<ndd.getLength();i++)
					{
						Node ndc = ndd.item(i);
						WordTableReader dtrd = new WordTableReader(ndc);
						tables.add(dtrd);
					}
				}
			}
		}
		return tables;
	}
	
	/**
	 * 所有图形对象
	 * @return
	 */
	public ArrayList getShapes()
	{
		if (shapes == null)
		{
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
		return shapes;
	}
	
	/**
	 * 打开指定的表格。索引起始值为：1
	 * @param Index
	 * @return
	 */
	public WordTableReader openTable(int Index)
	{
		// Index is 1-based: 0, negatives and values past the count throw. getTables() runs first,
		// so tables is filled before get.
		if (Index>getTables().size() || Index<=0) throw sneakyThrow(new Exception("The table Index = \"" + String.valueOf(Index) + "\" does not exist."));
		return (WordTableReader) tables.get(Index - 1);
	}
	
	/**
	 * 打开指定的图形。索引起始值为：1
	 * @param Index
	 * @return
	 */
	public WordShapeReader openShape(int Index)
	{
		if (Index>getShapes().size() || Index<=0) throw sneakyThrow(new Exception("The shape Index = \"" + String.valueOf(Index) + "\" does not exist."));
		return (WordShapeReader) shapes.get(Index - 1);
	}

	/**
	 * 抛出受检异常而无需在方法签名中声明
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
}
