/*
 * Loads an XML bundle file into a DOM document held in a static field, then answers queries about
 * controller elements tagged BC4, BC2 and BC1 and their MAC and NAME children. parseFile must
 * succeed before any query runs, since every query reads that document. Because the field is
 * static, one parse is shared by all instances, and a later parse replaces it for all of them.
 * Lookups by MAC scan the MAC elements in document order and act on the first one whose text
 * matches.
 */
package com.seldarel.bitwiselib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BundleXMLClient {
	/**
	 * Set to the filename as soon as the file is found to exist and before parsing, so it holds
	 * that path even if the parse then fails.
	 */
	String workingPath = "";


	public int parseFile(String filename)
	{
		// Returns 0 on success. It returns -1 when the file is missing or any step throws, and in
		// that case the stored document is left as it was.
		int res = -1;
		try
		{
			File fl = new File(filename);
		
			if (fl.exists())
			{
				this.workingPath = filename;
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// keep external entities out of the bundle parse where the parser supports it
				try
				{
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (ParserConfigurationException pce)
				{
					// parser does not support these features
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(fl);
				doc.getDocumentElement().normalize();
				System.out.println("Root element " + doc.getDocumentElement().getNodeName());
				res = 0;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}
	
	public Element getRootNode()
	{
		return doc.getDocumentElement();
	}

	public int getNumBC4s()
	{
		NodeList nodeLst = doc.getElementsByTagName("BC4");

		return nodeLst.getLength();
	}
	public int getNumBC2s()
	{
		NodeList nodeLst = doc.getElementsByTagName("BC2");

		return nodeLst.getLength();
	}
	public int getNumBC1s()
	{
		NodeList nodeLst = doc.getElementsByTagName("BC1");

		return nodeLst.getLength();
	}
	public int getNumGUIGroups(String path)
	{
		int numGroups = 0;

		File top = new File(path);
		File[] files = top.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			String nm = files[i].toString();
			// Lowercasing first lets x.ZIP count as well as x.zip. Subdirectories are not
			// searched.
			if (nm.toLowerCase().endsWith(".zip"))
			{
				numGroups++;
			}
		}
		
		return numGroups;
	}


	/**
	 * Collects the text of the first MAC descendant of each controller: all BC4 elements first,
	 * then BC2, then BC1, each group in document order.
	 */
	public List<String> getControllerMacs()
	{
		List<String> macs = new ArrayList<String>();
		
		NodeList bc4Lst = doc.getElementsByTagName("BC4");
		int numBC4s = bc4Lst.getLength();
		for (int i = 0; i < numBC4s; i++)
		{
			String val = "";
			Node bc4 = bc4Lst.item(i);
			NodeList lMac = ((Element) bc4).getElementsByTagName("MAC");
			Node mc = lMac.item(0);
			val = mc.getTextContent();
			macs.add(val);
		}
		
		bc4Lst = doc.getElementsByTagName("BC2");
		numBC4s = bc4Lst.getLength();
		for (int i = 0; i < numBC4s; i++)
		{
			String val = "";
			Node bc4 = bc4Lst.item(i);
			NodeList lMac = ((Element) bc4).getElementsByTagName("MAC");
			Node mc = lMac.item(0);
			val = mc.getTextContent();
			macs.add(val);
		}
		
		bc4Lst = doc.getElementsByTagName("BC1");
		numBC4s = bc4Lst.getLength();
		for (int i = 0; i < numBC4s; i++)
		{
			String val = "";
			Node bc4 = bc4Lst.item(i);
			NodeList lMac = ((Element) bc4).getElementsByTagName("MAC");
			Node mc = lMac.item(0);
			val = mc.getTextContent();
			macs.add(val);
		}
		
		return macs;
	}
	/**
	 * Only the first MAC whose text equals cmac is checked, and its parent must be a BC1 element.
	 * No match gives false.
	 */
	public Boolean isBC1(String cmac)
	{
		Boolean b = false;
		NodeList macLst = doc.getElementsByTagName("MAC");
		for (int i = 0; i < macLst.getLength(); i++)
		{
			String val = macLst.item(i).getTextContent();
			if (val.equals(cmac))
			{   
				Node parent = macLst.item(i).getParentNode();
				b = parent.getNodeName().equals("BC1");
				break;
			}
		}
		return b;
	}
	
	/**
	 * Same rule as isBC1, with BC2 as the required parent name.
	 */
	public Boolean isBC2(String cmac)
	{
		Boolean b = false;
		NodeList macLst = doc.getElementsByTagName("MAC");
		for (int i = 0; i < macLst.getLength(); i++)
		{
			String val = macLst.item(i).getTextContent();
			if (val.equals(cmac))
			{
				Node parent = macLst.item(i).getParentNode();
				b = parent.getNodeName().equals("BC2");
				break;
			}
		}
		return b;
	}
	/**
	 * Returns the text of the first NAME descendant under the matching MAC's parent, or an empty
	 * string when no MAC matches.
	 */
	public String getControllerNameByMac(String cmac)
	{
		String name = "";
		NodeList macLst = doc.getElementsByTagName("MAC");
		for (int i = 0; i < macLst.getLength(); i++)
		{
			String val = macLst.item(i).getTextContent();
			if (val.equals(cmac))
			{
				Node parent = macLst.item(i).getParentNode();
				Node nmnode = ((Element) parent).getElementsByTagName("NAME").item(0);
				name = nmnode.getTextContent();
				break;
			}
		}
		return name;
	}
	
	/**
	 * Walks a slash-separated path, taking at each step the first descendant at any depth with
	 * that tag. For prop NET/IP it finds the first NET under obj, then the first IP under that
	 * NET, and returns its text.
	 */
	public String getChildProperty(Node obj, String prop)
	{
		Node nd = obj;
		String val = "";
		String[] parts = prop.split("/");
		int depth = parts.length;
		for (int i = 0; i < depth; i++)
		{
			nd = ((Element) nd).getElementsByTagName(parts[i]).item(0);
		}
		val = nd.getTextContent();
		return val;
	}
	
	/**
	 * Returns the parent element of the first matching MAC, or null when none matches.
	 */
	public Node getControllerNodeByMac(String cmac)
	{
		Node ctrl = null;
		
		NodeList macLst = doc.getElementsByTagName("MAC");
		for (int i = 0; i < macLst.getLength(); i++)
		{
			String val = macLst.item(i).getTextContent();
			if (val.equals(cmac))
			{
				ctrl = macLst.item(i).getParentNode();
				break;
			}
		}
		return ctrl;
		
	}
	public void getNodeWithNameNode()
	{}

	static Document doc ;
}
