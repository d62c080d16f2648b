/*
 * Creates commons-dbcp connection pools over an Oracle JDBC URL, registers each one by name with
 * the dbcp PoolingDriver, and hands out connections from them through DriverManager. One of the
 * setupConnectionPool overloads must run first for a pool name: it loads the drivers, builds a
 * GenericObjectPool, attaches a PoolableConnectionFactory that opens the real connections, and
 * registers the pool. The getConnection methods then resolve DB_URL plus the pool name to that
 * pool, and printConnectionPoolStats and shutdownConnectionPool find it the same way.
 * reSetupConnectionPool registers a replacement pool after a shutdown and relies on the
 * PoolingDriver that an earlier setup already loaded.
 */
package com.norrifen.dao.factory;

import com.norrifen.cachemanager.base.NorrifenCacheManager;
import com.norrifen.exception.dao.DAOException;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class ConnectionPoolHelper {
	/**
	 * Defines logger for this class.
	 */
	private static final Logger log = NorrifenLoggerInterface.log;
	/**
	 * Prefix that the PoolingDriver answers to; appending a pool name such as "eg" gives
	 * "jdbc:apache:commons:dbcp:eg", which selects the pool registered as "eg".
	 */
	public static final String DB_URL = "jdbc:apache:commons:dbcp:";

	/**
	 * This method return a connection of the source
	 */
	public static java.sql.Connection getConnection(String poolName) {
		// Any SQLException, including a borrow that times out on an exhausted pool, is logged and
		// turned into a null return, so callers must check for null.
		try {
			log.debug("Getting connection ...");
			return DriverManager.getConnection(DB_URL + poolName);
		} catch (SQLException e) {
			log.error("Error getting new connection for"
					+ " the pool " + poolName + "\n" + e);
			return null;
		}
	}

	/**
	 * This method return a connection of the source
	 */
	public static java.sql.Connection getConnection(String poolName,
			Properties props) {
		try {
			log.debug("Getting connection ...");
			// The props go to DriverManager along with the pool URL; a failure ends in null, as in
			// the single-argument form.
			return DriverManager.getConnection(DB_URL + poolName, props);
		} catch (SQLException e) {
			log.error("Error getting new connection for"
					+ " the pool " + poolName + "\n" + e);
			return null;
		}
	}

	/**
	 * Uses the same lookup as getConnection, but a failure reaches the caller as a DAOException
	 * wrapping the SQLException instead of as null.
	 */
	public static java.sql.Connection getConnectionWithException(String poolName)
			throws DAOException {
		try {
			log.debug("Getting connection ...");
			return DriverManager.getConnection(DB_URL + poolName);
		} catch (SQLException e) {
			log.error("Error getting new connection for"
					+ " the pool " + poolName + "\n" + e);
			throw new DAOException("Exception", e);
		}
	}

	/**
	 * Setting Up DataBase
	 */
	public static void setupConnectionPool(String poolName,
			String connectURI, String userName, String password, int maxActive,
			byte whenExhaustedAction, long maxWait, int maxIdle)
			throws Exception {
		log.debug("Loading underlying JDBC driver ...");
		// A missing Oracle driver is only logged; the pool is still registered, and the failure
		// shows up when the pool first tries to open a connection.
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e1) {
			log.debug(e1);
		}
		log.debug("Driver loaded successfully");
		// The pool has no factory yet; the fixed settings are testOnBorrow true, testOnReturn
		// false, an eviction run every 60000 ms that checks 10 idle connections, eviction of
		// connections idle at least 180000 ms, and testWhileIdle false.
		GenericObjectPool connectionPool = new GenericObjectPool(null,
				maxActive, whenExhaustedAction, maxWait, maxIdle, true, false,
				60000, 10, 180000, false);

		Properties props = null;
		String serviceName = null;

		if (NorrifenCacheManager.getCachedValue("database.bsl.service.name") != null)
			// seting the service name from cache if exists
			serviceName = NorrifenCacheManager.getCachedValue(
					"database.bsl.service.name").toString();
		else {
			// use the caller class name to set as service name
			int caller = -1;
			// Probes caller depths 0, 1, 2 and on until getCallerClass returns null, then steps
			// back one; if depths 0 to 4 return classes and 5 returns null, caller ends at 4 and
			// that class's name is used.
			while (true) {
				caller++;
				if (Reflection.getCallerClass(caller) == null) {
					break;
				}
			}
			caller--;
			serviceName = Reflection.getCallerClass(caller).getName();
		}
		props = new Properties();
		props.setProperty("user", userName);
		props.setProperty("password", password);
		// The service name reaches the driver as the v$session.program connection property, next
		// to the credentials, for every connection the pool opens.
		props.setProperty("v$session.program", serviceName);

		// setup datasource to connectionpool
		org.apache.commons.dbcp.ConnectionFactory connectionFactory = new org.apache.commons.dbcp.DriverManagerConnectionFactory(
				connectURI, props);

		// the constructor registers itself as the pool's object factory
		new org.apache.commons.dbcp.PoolableConnectionFactory(
				connectionFactory, connectionPool, null,
				"SELECT 1 FROM DUAL", false, true);

		// set pooled driver
		Class.forName("org.apache.commons.dbcp.PoolingDriver");
		// Loading the PoolingDriver class above registers it with DriverManager, which lets
		// getDriver find it by the dbcp prefix; the factory above validates connections with
		// SELECT 1 FROM DUAL and hands them out with autocommit on.
		PoolingDriver driver = (PoolingDriver) DriverManager
				.getDriver(DB_URL);
		driver.registerPool(poolName, connectionPool);
		log.info("Register the Pool done successfully");
	}

	/*
	 * Setting Up DataBase
	 */
	public static void setupConnectionPool(String poolName,
			String connectURI, String UserName, String Password,
			int maxActive, byte whenExhaustedAction, long maxWait,
			int maxIdle, int minIdle, boolean testOnBorrow,
			boolean testOnReturn, long timeBetweenEviction,
			int numTestsPerEvictionRun, long minEvictableIdleTimeMillis,
			boolean testWhileIdle) throws Exception {
		log.debug("Loading underlying JDBC driver ...");
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e1) {
			log.debug(e1);
		}
		log.debug("Driver loaded successfully");
		// Differs from the first overload only in that minIdle and every validation and eviction
		// setting come from the caller.
		GenericObjectPool connectionPool = new GenericObjectPool(null,
				maxActive, whenExhaustedAction, maxWait, maxIdle, minIdle,
				testOnBorrow, testOnReturn, timeBetweenEviction,
				numTestsPerEvictionRun, minEvictableIdleTimeMillis,
				testWhileIdle);
		Properties props = null;
		String serviceName = null;
		if (NorrifenCacheManager.getCachedValue("database.bsl.service.name") != null)
			// seting the service name from cache if exists
			serviceName = NorrifenCacheManager.getCachedValue(
					"database.bsl.service.name").toString();
		else {
			// use the caller class name to set as service name
			int caller = -1;
			while (true) {
				caller++;
				if (Reflection.getCallerClass(caller) == null) {
					break;
				}
			}
			caller--;
			serviceName = Reflection.getCallerClass(caller).getName();
		}
		props = new Properties();
		props.setProperty("user", UserName);
		props.setProperty("password", Password);
		props.setProperty("v$session.program", serviceName);
		// setup datasource to connectionpool
		org.apache.commons.dbcp.ConnectionFactory connectionFactory = new org.apache.commons.dbcp.DriverManagerConnectionFactory(
				connectURI, props);

		// the constructor registers itself as the pool's object factory
		new org.apache.commons.dbcp.PoolableConnectionFactory(
				connectionFactory, connectionPool, null,
				"SELECT 1 FROM DUAL", false, true);
		// set pooled driver
		Class.forName("org.apache.commons.dbcp.PoolingDriver");
		// Validation with SELECT 1 FROM DUAL and autocommit on, as in the first overload.
		PoolingDriver driver = (PoolingDriver) DriverManager
				.getDriver(DB_URL);
		driver.registerPool(poolName, connectionPool);
		log.info("Register the Pool done successfully");
	}

	/**
	 * Setting Up DataBase
	 */
	public static void setupConnectionPool(String poolName,
			String connectURI, String UserName, String Password,
			int maxActive, byte whenExhaustedAction, long maxWait, int maxIdle,
			boolean testOnBorrow, boolean testOnReturn, long timeBetweenEviction,
			int numTestsPerEvictionRun, long minEvictableIdleTimeMillis,
			boolean testWhileIdle) throws Exception {
		log.debug("Loading underlying JDBC driver.");
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e1) {
			log.debug(e1);
		}
		log.debug(" Loading driver Done Successfully");
		// Takes the caller's validation and eviction settings but no minIdle, so the pool keeps
		// its default minimum of idle connections.
		GenericObjectPool connectionPool = new GenericObjectPool(null,
				maxActive, whenExhaustedAction, maxWait, maxIdle,
				testOnBorrow, testOnReturn, timeBetweenEviction,
				numTestsPerEvictionRun, minEvictableIdleTimeMillis,
				testWhileIdle);

		Properties props = null;
		String serviceName = null;
		if (NorrifenCacheManager.getCachedValue("database.bsl.service.name") != null)
			// seting the service name from cache if exists
			serviceName = NorrifenCacheManager.getCachedValue(
					"database.bsl.service.name").toString();
		else {
			// use the caller class name to set as service name
			int caller = -1;
			while (true) {
				caller++;
				if (Reflection.getCallerClass(caller) == null) {
					break;
				}
			}
			caller--;
			serviceName = Reflection.getCallerClass(caller).getName();
		}
		props = new Properties();
		props.setProperty("user", UserName);
		props.setProperty("password", Password);
		props.setProperty("v$session.program", serviceName);
		// Unlike the other overloads, connections from this pool validate with SELECT COUNT(*)
		// FROM DUAL and start with autocommit off, so callers must commit their own work.
		org.apache.commons.dbcp.ConnectionFactory connectionFactory = new org.apache.commons.dbcp.DriverManagerConnectionFactory(
				connectURI, props);
		// the constructor registers itself as the pool's object factory
		new org.apache.commons.dbcp.PoolableConnectionFactory(
				connectionFactory, connectionPool, null,
				"SELECT COUNT(*) FROM DUAL", false, false);

		// set pooled driver
		Class.forName("org.apache.commons.dbcp.PoolingDriver");
		PoolingDriver driver = (PoolingDriver) DriverManager
				.getDriver(DB_URL);
		driver.registerPool(poolName, connectionPool);
		log.info("Register the Pool done successfully");
	}

	public static void printConnectionPoolStats(String poolName)
			throws SQLException {
		// Requires a pool that a setup call has registered under poolName.
		PoolingDriver driver = (PoolingDriver) DriverManager
				.getDriver(DB_URL);
		ObjectPool connectionPool = driver.getConnectionPool(poolName);

		// The counts are logged only at debug level.
		log.debug("NumActive: " + connectionPool.getNumActive());
		log.debug("NumIdle: " + connectionPool.getNumIdle());
	}

	public static void shutdownConnectionPool(String poolName)
			throws Exception {
		log.debug("Closing connection");

		PoolingDriver driver = (PoolingDriver) DriverManager
				.getDriver(DB_URL);

		// Closes the pool registered under poolName; getConnection for that name no longer reaches
		// it until reSetupConnectionPool or a setup call registers a new one.
		driver.closePool(poolName);
	}

	// this methode used to resetup the connection pool if it is closed
	public static void reSetupConnectionPool(String poolName,
			String connectURI, String UserName, String Password,
			int maxActive, byte whenExhaustedAction, long maxWait, int maxIdle)
			throws Exception {
		// The five-argument constructor leaves all test and eviction settings at the pool
		// defaults; no driver is loaded here, no service name is set, the credentials go straight
		// to the connection factory, and the factory has no validation query.
		ObjectPool connectionPool = new GenericObjectPool(null,
				maxActive, whenExhaustedAction, maxWait, maxIdle);
		// setup datasource to connectionpool
		org.apache.commons.dbcp.ConnectionFactory connectionFactory = new org.apache.commons.dbcp.DriverManagerConnectionFactory(
				connectURI, UserName, Password);
		// the constructor registers itself as the pool's object factory
		new org.apache.commons.dbcp.PoolableConnectionFactory(
				connectionFactory, connectionPool, null, null, false, true);
		// Nothing here loads the PoolingDriver class, so an earlier setupConnectionPool must have
		// registered it, or getDriver fails with SQLException.
		PoolingDriver driver = (PoolingDriver) DriverManager
				.getDriver(DB_URL);
		driver.registerPool(poolName, connectionPool);
		log.info("Register the Pool done successfully");
	}
}
