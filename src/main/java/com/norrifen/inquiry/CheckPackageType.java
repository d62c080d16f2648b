package com.norrifen.inquiry;

import com.norrifen.datalookup.dao.PackageTypeDataDAO;
import com.norrifen.exception.common.PackageCasheNotInitializedException;

import java.sql.Connection;
import java.util.Hashtable;

//==============================================================
public class CheckPackageType implements IPackageType{

	// <summary>
	// this class contains all the validations needed for the SIM packages name and (or)
	// id, each package has its own id and name.
	// 
	// this class provide the user a handy and quick way to check any given package
	// data type by just providing the data as a parameter
	// </summary>
	//------------------------------------------
	
	//valuse that will be returned by the method	
	private int output = 0;
	/**
	 * Per-call results are kept in fields and reset near the start of each lookup.
	 */
	private int packageType = 0;
	private boolean valid = false;
	private boolean result = false;	
	private String packageId = null;
	private String packageName = null;
	
	//hashtables to hold the package id and name
	private static Hashtable packagesId = null;		
	/**
	 * Both tables are fetched again from the DAO on each lookup. Keys are package names or ids,
	 * and values parse as int type codes.
	 */
	private static Hashtable packagesName = null;
	
	//current instance of the class
	private static CheckPackageType reference = null;		
    /**
     * Static, so the lookup data is shared by every CheckPackageType object.
     */
    private static PackageTypeDataDAO packagesTypeDataObject = null;
    
	//----------------------------------------------------------

	private CheckPackageType()
	{		
		
	}
	//----------------------------------------------------------

	public static CheckPackageType instance()
	{
		if(reference == null)
		{
			return new CheckPackageType();
		}
		return reference;
	}
	//----------------------------------------------------------
	
	public void initialize(Connection dbConnection)
	{
		// Only the first call loads data; later calls keep the existing DAO and ignore their
		// connection.
		cashPackageTypeData(dbConnection);
	}
		
	//----------------------------------------------------------
	//**********************************************************
	//cash the Package Type Data into a hashtable
	private void cashPackageTypeData(Connection dbConnection)
	{
		if(packagesTypeDataObject == null )
		{
			packagesTypeDataObject = new PackageTypeDataDAO(dbConnection);
			// Loads all lookup rows once, and the lookups below read the DAO's tables on each
			// call.
			packagesTypeDataObject.selectAllLookupItems();				
		}
	}
	
	//Validate the hashtable to make sure it is not empty 
	private boolean validateCash(Hashtable PackagesData)
	{
		valid = false;		
		
		// An empty table counts as not loaded, so lookups fall back to false or UNKNOWN_TYPE.
		if(!PackagesData.isEmpty())
		{
			valid = true;	
		}
				
		return valid;
	}
	//==============Inquiry===========================================
	
	//----------------------------------------------------------
	//----------------------------------------------------------

	//SIM Types Checking From MetaData
	//***********************************************************
	
	//take a package name as String and check if is belong to the 
	//Data SIM or not
	//------------------------------------------------
	//----------------------------------------------------------
	public boolean isDataSIMPackageName(String packageName)throws PackageCasheNotInitializedException
	{
		result = false;

		// Lookups need initialize first, and this check runs before any table access.
		if(packagesTypeDataObject == null )
		{
		throw new PackageCasheNotInitializedException("Please, initialize the cashe package before use.");
		}
		packagesName = packagesTypeDataObject.getCashPackageName();
		
		// The null or empty name check is inside this block, so with an empty table such names
		// also just return false.
		if(validateCash(packagesName))
		{				
		//a null or empty package name is not a Data SIM package
		if(packageName == null || packageName.equals(""))
			return false;
			
			
		if(packagesName.containsKey(packageName))
		{
			// The stored value goes through toString and parseInt, e.g. "1" becomes DATASIM_TYPE.
			// A non-numeric value throws NumberFormatException.
			packageType =  Integer.parseInt(packagesName.get(packageName).toString());
			if(packageType == DATASIM_TYPE)
			{
				result = true;
			}
		}
			
		}//if
	
		return result;
	}
	//----------------------------------------------------------
	
	//take a package id as String and check if is belong to the 
	//Data SIM or not
	//------------------------------------------------
	//----------------------------------------------------------
	public boolean isDataSIMPackageId(String packageId)throws PackageCasheNotInitializedException
	{
		result = false;
		
		if(packagesTypeDataObject == null )
		{
		throw new PackageCasheNotInitializedException("Please, initialize the cashe package before use.");
		}
		
		packagesId = packagesTypeDataObject.getCashPackageId();
		
		if(validateCash(packagesId))
		{				
		//a null or empty package id is not a Data SIM package
		if(packageId == null || packageId.equals(""))
			return false;
			
			
		// Same steps as the name check, but against the id table.
		if(packagesId.containsKey(packageId))
		{
			packageType =  Integer.parseInt(packagesId.get(packageId).toString());
			if(packageType == DATASIM_TYPE)
			{
				result = true;
			}
		}
			
		}//if
		return result;
	}
	//----------------------------------------------------------
	//----------------------------------------------------------	
	
	//take a package Name as String and check if is belong to the 
	//Voice SIM or not
	//------------------------------------------------
	//----------------------------------------------------------
	public boolean isVoiceSIMPackageName(String packageName)throws PackageCasheNotInitializedException
	{
		result = false;
		
		if(packagesTypeDataObject == null )
		{
		throw new PackageCasheNotInitializedException("Please, initialize the cashe package before use.");
		}
		packagesName = packagesTypeDataObject.getCashPackageName();
		
		if(validateCash(packagesName))
		{				
		//a null or empty package name is not a Voice SIM package
		if(packageName == null || packageName.equals(""))
			return false;
			
			
		if(packagesName.containsKey(packageName))
		{
			packageType =  Integer.parseInt(packagesName.get(packageName).toString());
			if(packageType == VOICESIM_TYPE)
			{
				result = true;
			}
		}
			
		}//if
		return result;
	}
	//----------------------------------------------------------
	//----------------------------------------------------------
	
	//take a package id as String and check if is belong to the 
	//Voice SIM or not
	//------------------------------------------------
	//----------------------------------------------------------
	public boolean isVoiceSIMPackageId(String packageId)throws PackageCasheNotInitializedException
	{
		if(packagesTypeDataObject == null )
		{
		throw new PackageCasheNotInitializedException("Please, initialize the cashe package before use.");
		}
		
		result = false;
		
		packagesId = packagesTypeDataObject.getCashPackageId();
		
		if(validateCash(packagesId))
		{				
		//a null or empty package id is not a Voice SIM package
		if(packageId == null || packageId.equals(""))
			return false;
			
			
		if(packagesId.containsKey(packageId))
		{
			packageType =  Integer.parseInt(packagesId.get(packageId).toString());
			if(packageType == VOICESIM_TYPE)
			{
				result = true;
			}
		}
			
		}//if
		return result;	
	}
	//----------------------------------------------------------
	//----------------------------------------------------------
	//----------------------------------------------------------


	//return the type of the given package name, to check 
	//if the package is  voice, data, or unknown package type
	public int getSIMPackageTypeByName(String packageName)throws PackageCasheNotInitializedException
	{
		if(packagesTypeDataObject == null )
		{
		throw new PackageCasheNotInitializedException("Please, initialize the cashe package before use.");
		}
		output = UNKNOWN_TYPE;
		packagesName = packagesTypeDataObject.getCashPackageName();
		
		if(validateCash(packagesName))
		{				
			// Unlike the is-methods, a null name is not checked first, and Hashtable throws
			// NullPointerException on a null key.
			if(packagesName.containsKey(packageName))
			{
				// The stored code is returned as is, so values other than the three constants pass
				// through unchanged.
				output =  Integer.parseInt(packagesName.get(packageName).toString());				
			}
			
		}//if
		
		return output;
	}
	//----------------------------------------------------------
	//----------------------------------------------------------
	
	//return the type of the given package id, to check 
	//if the package is voice, data, or unknown package type	    
	public int getSIMPackageTypeById(String packageId)throws PackageCasheNotInitializedException
	{
			
		if(packagesTypeDataObject == null )
		{
		throw new PackageCasheNotInitializedException("Please, initialize the cashe package before use.");
		}
		output = UNKNOWN_TYPE;
		packagesId = packagesTypeDataObject.getCashPackageId();
		
		if(validateCash(packagesId))
		{				
			// Same as the name version: a null id throws NullPointerException from Hashtable.
			if(packagesId.containsKey(packageId))
			{
				output =  Integer.parseInt(packagesId.get(packageId).toString());				
			}
			
		}//if
		
		return output;
	}
	//----------------------------------------------------------
	//----------------------------------------------------------

}
//==============================================================
