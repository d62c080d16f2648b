/*
 * Standalone check of the subflow XML loading. main builds a Digester from subflows-rules.xml on
 * the class path and pushes an empty list as the root object. It then parses config/data.xml from
 * the working directory and prints the list to standard output. The steps repeat those of
 * LoadDigester.digest, with the file names written inline.
 */
package com.norrifen.flow.controller;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.xml.sax.SAXException;

public class TestDigester {
    public static void main(String args[]) throws IOException,SAXException{
    	
  
    TestDigester testDigester = new TestDigester() ;
    
    	testDigester.digest();
    	
    }

    public void digest() throws IOException, SAXException{
    	
    	//**************************************
    	//URL
        URL rulesURL = this.getClass().getResource("subflows-rules.xml");
		
        Digester digester = DigesterLoader.createDigester(rulesURL);
		
        //Have the object under construction pushed on to the stack
        List list = new ArrayList();
        digester.push(list);
		
        // Load in the subflows data
        InputStream urlInputStream = new FileInputStream("config/data.xml");
		
        try {
            digester.parse(urlInputStream);
        } finally {
            // Closes the file even when parsing throws.
            urlInputStream.close();
        }
		
        System.out.println("\n \n \n \n \n " + list);
    }

}
