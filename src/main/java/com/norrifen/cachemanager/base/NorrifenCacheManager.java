package com.norrifen.cachemanager.base;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Process-wide static key/value cache filled from resource bundles; when keys collide, the bundle
 * loaded last wins.
 */
public class NorrifenCacheManager{
    
	private static Hashtable p_Settings = new Hashtable();
    private static ArrayList fileNames = null;
    
    /**
 	 * Initializes the caching manager
 	 * @param files ArrayList contains the files that will be loaded
 	 */
 	public static void init(ArrayList files) {
    	// The first call keeps the caller's own list, so later init calls append into that
    	// caller-owned list.
    	if (fileNames == null) {
    		fileNames = files;
    	} else {
    		fileNames.addAll(files);
    	}
    	
    	Hashtable newItems;
    	String fileName;
        // Iterates files, not fileNames, so only the bundles just passed in are read.
        for(Iterator iter = files.iterator(); iter.hasNext();){
            fileName = (String)iter.next();
    		newItems = readProperties(fileName);
            p_Settings.putAll(newItems);
        }
    }
    
    /**
	 * Initialize the Caching Manager
	 * It reads the properties file for the
	 * application to get the application 
	 * specific properties.
	 * @return boolean
	 */
	public static boolean init(String fileName){

		boolean l_retVal = true;

   		if (fileNames == null) {
    		fileNames = new ArrayList();
    	} 
   		fileNames.add(fileName);
   		
   		// Returns false only when the bundle has no keys, but the name is still recorded and will
   		// be read on refresh.
   		Hashtable newItems = readProperties(fileName);
   		if(newItems.isEmpty()){
   			l_retVal=false;
   		} else {
			p_Settings.putAll(newItems);
   		}
		return l_retVal;

	}    
    
    private static Hashtable readProperties(String fileName){
    	Hashtable l_returnHash=new Hashtable();
        ResourceBundle l_rsVIBundle = ResourceBundle.getBundle(fileName);
        	
        Enumeration l_enumProperties = l_rsVIBundle.getKeys();
        String l_szKey;
    	String l_szValue;
    	
    	while(l_enumProperties.hasMoreElements()){
    		l_szKey = (String)l_enumProperties.nextElement();
			l_szValue = l_rsVIBundle.getString(l_szKey);
			l_returnHash.put(l_szKey, l_szValue);
		}
    	return l_returnHash;
    }
    
	/**
	 * Get the cached value according to a key
	 * @param p_szKey
	 * @return Object
	 */
	public static Object getCachedValue(String p_szKey){
		try{
			// Hashtable.get throws NullPointerException on a null key, and that case returns null
			// here.
			return p_Settings.get(p_szKey);
		}catch(Exception e){
			System.out.println(" Error getting cached value of :" + p_szKey);
			return null;
		}		
	}

    
	/**
	 * @return the map of all cached settings
	 */
	public static Hashtable getCachedMap() {
		// Returns the live table; refreshCache replaces it, so a reference kept from before a
		// refresh goes stale.
		return p_Settings;
	}
    
    /**
     * This method refreshes the caching database
     * to reload the properties from the file.
     */
    public static void refreshCache(){
    	// Between the clear and the reload, lookups find an empty table.
    	clearCacheManager();
    	// ResourceBundle keeps bundles it has loaded; drop them so the files are read again.
    	ResourceBundle.clearCache();
    	if(fileNames!=null){
    		// Reset the list so init does not append it to itself
    		ArrayList files = fileNames;
    		fileNames = null;
    		init(files);
    	}
    }
	/**
	 * Clears the CachinManager
	 */
	public static void clearCacheManager() {
		p_Settings = null ;
		System.gc();
		p_Settings = new Hashtable();
	}    
}
