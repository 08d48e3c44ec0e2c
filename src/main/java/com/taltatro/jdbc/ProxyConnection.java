/*
 * Wraps a JDBC Connection owned by a JdbcPool and decides on close whether to recycle the wrapper
 * or close the connection.
 */
package com.taltatro.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 连接池中的数据库连接
 * 
 */
public class ProxyConnection {
  private JdbcPool pool;

  private Connection connection;

  public ProxyConnection(JdbcPool pool, Connection connection) {
    this.pool = pool;
    this.connection = connection;
  }

  public Connection getConnection() {
    return connection;
  }

  /**
   * 连接池空闲连接少于最大连接数时归还连接，否则关闭连接
   * 
   * @throws SQLException
   */
  public void close() throws SQLException {
    // E.g. with a maximum of 5, four free connections means it goes back to the pool, while five
    // means it is closed.
    if (pool.freeSize() < pool.getPoolMaxSize()) {
      pool.addProxyConnection(this);
    } else {
      connection.close();
    }
  }
}
