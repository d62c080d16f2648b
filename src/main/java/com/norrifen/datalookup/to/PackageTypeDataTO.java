/*
 * Carries one package-type row field by field: the integer type code, the package id and the
 * package name, each written through its own setter.
 */
package com.norrifen.datalookup.to;

/**
 * One row of SR_PACKAGE_TYPE_TBL.
 */
public class PackageTypeDataTO {

    private int packageType;

    private String packageID;

    private String packageName;

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
