package com.norrifen.datalookup;

import com.norrifen.datalookup.to.FunctionTO;

import java.util.Iterator;
import java.util.List;

/**
 * Static lookups over the function list cached by DataLookupInitializer. Nothing here reads the
 * database, and initializeDataLookup must have run first.
 */
public class FunctionSelector {

    /**
     * Get all function list from memory If Faliure happen it will be null
     * 
     * @return List of FunctionTO Object
     */
    public static List selectAllFunctions() {

        return DataLookupInitializer.instance().getFunctions();

    }

    /**
     * Get function information using specific Id
     * 
     * @param functionId
     *            the function Id
     * @return the query function TO or null if failure
     */
    public static FunctionTO selectFunction(int functionId) {

        FunctionTO returningFunction = null;

        // The scan is linear. A null function list, as an empty function table loads, finds
        // nothing.
        List functions = DataLookupInitializer.instance().getFunctions();
        if (functions == null) {
            return returningFunction;
        }
        Iterator ite = functions.iterator();

        while (ite.hasNext()) {

            FunctionTO function = (FunctionTO) ite.next();

            // The first entry with this code wins.
            if (function.getCode() == functionId) {
                returningFunction = function;
                break;
            }

        }

        return returningFunction;

    }// end select function information using id

    public static FunctionTO selectFunction(String functionName) {

        FunctionTO returningFunction = null;

        List functions = DataLookupInitializer.instance().getFunctions();
        if (functions == null) {
            return returningFunction;
        }
        Iterator ite = functions.iterator();

        while (ite.hasNext()) {

            FunctionTO function = (FunctionTO) ite.next();

            // Matching ignores case and the first match is returned. A null functionName matches
            // nothing.
            if (function.getName().equalsIgnoreCase(functionName)) {
                returningFunction = function;
                break;
            }

        }

        return returningFunction;

    }// end select function information using name

}
