/*
 * Checks JdbcPool sizing against an in-memory H2 database. The pool starts with two free
 * connections and keeps at most three. Borrowing past the free ones opens new connections, and
 * returning more than the maximum closes the surplus.
 */
package com.taltatro.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.Test;

public class JdbcPoolTest {

	@Test
	public void poolsConnectionsUpToTheMaximum() throws Exception {
		// By the assertions below, 2 is the number opened up front and 3 the most kept free.
		JdbcPool pool = new JdbcPool(org.h2.Driver.class, 2, 3, "jdbc:h2:mem:pool", "sa", "");
		assertEquals(2, pool.freeSize());
		ProxyConnection first = pool.getConnection();
		ProxyConnection second = pool.getConnection();
		assertEquals(0, pool.freeSize());
		ProxyConnection third = pool.getConnection();
		// The fourth borrow exceeds the maximum of three but still gets its own working
		// connection.
		ProxyConnection fourth = pool.getConnection();
		assertNotSame(third.getConnection(), fourth.getConnection());
		ResultSet resultSet = third.getConnection().createStatement().executeQuery("SELECT 1");
		assertTrue(resultSet.next());
		first.close();
		second.close();
		third.close();
		assertEquals(3, pool.freeSize());
		// Three connections are already free, so this return closes the real connection and leaves
		// the free count at 3.
		fourth.close();
		assertEquals(3, pool.freeSize());
		assertTrue(fourth.getConnection().isClosed());
		assertFalse(third.getConnection().isClosed());
		// The earliest returned proxy is handed out first.
		assertSame(first, pool.getConnection());
	}
}
