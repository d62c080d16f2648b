/*
 * Loads the package type table into two lookups, one from package id and one from package name,
 * each mapping to the package type number as a String. selectAllLookupItems must run before the
 * getters return anything but null, and each run replaces both tables. Errors are logged and not
 * thrown, so a failed or partial load looks the same to callers as a short table.
 */
package com.norrifen.datalookup.dao;

import com.norrifen.datalookup.to.PackageTypeDataTO;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PackageTypeDataDAO {

	private Connection dbConnection = null;
	private static final Logger log = NorrifenLoggerInterface.log;

	private Hashtable cashPackageId = null;
	private Hashtable cashPackageName = null;

	public PackageTypeDataDAO(Connection dbConnection) {
		log.debug("Initializing Data Lookup from DB");
		this.dbConnection = dbConnection;
	}

	public void selectAllLookupItems() {		
		Statement stmt = null;
		cashPackageId = new Hashtable();
		cashPackageName = new Hashtable();

		try {
			stmt = dbConnection.createStatement();
			ResultSet rs = stmt.executeQuery("select * from SR_PACKAGE_TYPE_TBL");
			while (rs.next()) {
				PackageTypeDataTO packageTypeData = new PackageTypeDataTO();

				// A null or non-numeric PACKAGE_TYPE throws here. The catch only logs it, which
				// leaves both tables holding just the rows read before it.
				int packageType = Integer.parseInt(rs.getString("PACKAGE_TYPE"));
				packageTypeData.setPackageType(packageType);

				String packageId = rs.getString("PACKAGE_ID");
				// The empty check runs before trimming, so a value of only spaces ends up under
				// the empty key.
				if (packageId != null && !packageId.equals("")) {
					packageId = packageId.trim();
					packageTypeData.setPackageID(packageId);
					cashPackageId.put(packageId, String.valueOf(packageType));
				}

				String packageName = rs.getString("PACKAGE_NAME");
				if (packageName != null && !packageName.equals("")) {
					packageName = packageName.trim();
					packageTypeData.setPackageName(packageName);
					cashPackageName.put(packageName, String.valueOf(packageType));
				}
			}
			rs.close();
			stmt.close();

		} catch (Exception ex) {
			log.error("DB Error ", ex);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error("Can't close the statment", e);
				}
		}
	}

	/**
	 * Returns the live table itself, so later loads and caller changes are seen through the same
	 * reference.
	 */
	public Hashtable getCashPackageId() {
		return cashPackageId;
	}

	public Hashtable getCashPackageName() {
		return cashPackageName;
	}
}
