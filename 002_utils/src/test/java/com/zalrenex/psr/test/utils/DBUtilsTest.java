/*
 * Checks that DBUtils builds an Oracle thin JDBC URL as host:port/service and that connecting to a
 * port with no listener raises SQLException.
 */
package com.zalrenex.psr.test.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DBUtilsTest {

	@Test
	void buildsThinUrlAndFailsWhereNothingListens() throws Exception {
		assertEquals("jdbc:oracle:thin:@dbhost:1521/ORCL", DBUtils.constructDBURL("dbhost", "ORCL", "1521"));
		int port;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertThrows(SQLException.class, () -> DBUtils.getDBConnection("127.0.0.1", "ORCL", String.valueOf(port), "u", "p"));
	}
}
