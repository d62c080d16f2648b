/*
 * Declares package type codes and the lookups that classify a SIM package by name or by id. The
 * name and id checks answer whether a package is of the data or the voice type. The two getters
 * return an int type code. Each lookup can throw PackageCasheNotInitializedException.
 */
package com.norrifen.inquiry;

import com.norrifen.exception.common.PackageCasheNotInitializedException;

//==============================================================
public interface IPackageType {

	
	//static constants to make it more readable and 
	//easy to understand por programmers.
	//------------------
	public final static int UNKNOWN_TYPE = 0;
	/**
	 * Lookups compare the stored type, parsed as an int, against these codes.
	 */
	public final static int DATASIM_TYPE = 1;
	public final static int VOICESIM_TYPE = 2;
	//==================
	
//-----------------------------------------	
	//Public Interface
//-----------------------------------------	
	public abstract boolean isDataSIMPackageName(String packageName)throws PackageCasheNotInitializedException;
	public abstract boolean isDataSIMPackageId(String packageId)throws PackageCasheNotInitializedException;
	public abstract boolean isVoiceSIMPackageName(String packageName)throws PackageCasheNotInitializedException;
	public abstract boolean isVoiceSIMPackageId(String packageId)throws PackageCasheNotInitializedException;
	public abstract int getSIMPackageTypeByName(String packageName)throws PackageCasheNotInitializedException;
	public abstract int getSIMPackageTypeById(String packageId)throws PackageCasheNotInitializedException;
//-----------------------------------------
}
//==============================================================
