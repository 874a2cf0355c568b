package com.zalrenex.psr.test.utils;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

public class DBUtils {
	
	public static String constructDBURL(String host, String serviceName, String port) {
		return "jdbc:oracle:thin:@"
				+ host + ":"
				+ port + "/"
				+ serviceName;
	}
	
	/**
	 * Get connection to the Oracle DB
	 * @param host
	 * @param serviceName
	 * @param port
	 * @param uid
	 * @param pwd
	 * @return
	 * @throws SQLException
	 */
	public static Connection getDBConnection(String host, String serviceName, String port, String uid, String pwd) throws SQLException{
		OracleDataSource ods = new OracleDataSource();
		ods.setURL(constructDBURL(host, serviceName, port));
		ods.setUser(uid);
		ods.setPassword(pwd);
		// The caller owns the returned connection and must close it.
		return ods.getConnection();
	}
	
}
