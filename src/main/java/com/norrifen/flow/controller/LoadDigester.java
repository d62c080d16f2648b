package com.norrifen.flow.controller;

import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Builds the subflow rule list by running commons-digester rules from the class path over a data
 * file.
 */
public class LoadDigester {
	
	// log4j log set up
	private static final Logger log = NorrifenLoggerInterface.log;
	
	/**
	 * Parses the subflow data file with the digester rules and returns the loaded subflows. The
	 * rules name resolves beside this class on the class path, and the data file name against the
	 * working directory.
	 * @throws IOException
	 * @throws SAXException
	 */
	public List digest(String rules, String dataFileName) throws IOException,SAXException
	{

		// URL
		URL rulesURL = this.getClass().getResource(rules);

		Digester digester = DigesterLoader.createDigester(rulesURL);

		// Have the object under construction pushed on to the stack
		List list = new ArrayList();
		// The pushed list is the root object the rules act on, and it is what gets returned.
		digester.push(list);

		// Load in the subflows data
		InputStream urlInputStream = new FileInputStream(dataFileName);
		try {
			digester.parse(urlInputStream);
		} finally {
			urlInputStream.close();
		}

		log.info("\n \n \n \n \n " + list);
		
		return list;
	}
	//============================================================

}
