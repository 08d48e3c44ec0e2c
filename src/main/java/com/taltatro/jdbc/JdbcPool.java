package com.taltatro.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 自定义数据库连接池
 * 
 */
public class JdbcPool {
  /**
   * Holds idle connections only. getConnection takes one out and addProxyConnection puts it back.
   */
  private List<ProxyConnection> pool;

  private int minPoolSize;
  private int maxPoolSize;

  private Class<?> jdbcDriver;
  private String url;

  private String userName;

  private String password;

  protected String site;

  /**
   * <p>
   * 初始化数据库连接池
   * </p>
   * <p>
   * 线程加锁
   * </p>
   * 
   * @param driverClass 驱动
   * @param minPoolSize 最小连接数
   * @param maxPoolSize 最大连接数
   * @param url 连接地址
   * @param userName 用户名
   * @param password 密码
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   * @throws SQLException
   */
  public JdbcPool(Class<?> driverClass, int minPoolSize, int maxPoolSize, String url,
      String userName, String password) throws InstantiationException, IllegalAccessException,
      ClassNotFoundException, SQLException {
    // Locks on the class, so construction of every pool is serialized.
    synchronized (JdbcPool.class) {
      this.minPoolSize = minPoolSize;
      this.maxPoolSize = maxPoolSize;
      this.jdbcDriver = driverClass;
      this.url = url;
      this.userName = userName;
      this.password = password;
      // Key of the form url + "_" + userName.
      this.site = new StringBuffer(url).append("_").append(userName).toString();
      getJdbcDriver(driverClass);
      pool = new LinkedList<ProxyConnection>();
      // minPoolSize connections open eagerly. Any failure throws out of the constructor.
      for (int i = 0; i < minPoolSize; i++) {
        Connection connection = DriverManager.getConnection(url, userName, password);
        pool.add(new ProxyConnection(this, connection));
      }
    }
  }

  /**
   * 加载数据库驱动
   * 
   * @param driverClass
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   */
  private void getJdbcDriver(Class<?> driverClass) throws InstantiationException,
      IllegalAccessException, ClassNotFoundException {
    Class.forName(driverClass.getName()).newInstance();
  }

  /**
   * 从连接池中获取连接
   * 
   * @return {@link ProxyConnection}
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   * @throws SQLException
   */
  public synchronized ProxyConnection getConnection() throws InstantiationException, IllegalAccessException,
      ClassNotFoundException, SQLException {
    // Closed connections are skipped and stay in the pool. Removing during iteration is fine
    // because the method returns straight after.
    Iterator<ProxyConnection> iterator = pool.iterator();
    ProxyConnection proxyConnection;
    while (iterator.hasNext()) {
      proxyConnection = iterator.next();
      if (!proxyConnection.getConnection().isClosed()) {
        pool.remove(proxyConnection);
        return proxyConnection;
      }
    }
    // When no idle open connection exists, a new one is made. The count is not capped by
    // maxPoolSize.
    return createNewConnetion();
  }

  /**
   * 将 connection 加入连接池
   * 
   * @param connection
   */
  protected synchronized void addProxyConnection(ProxyConnection connection) {
    pool.add(connection);
  }

  /**
   * 创建新的连接 当连接池无可用连接的时候调用该方法创建
   *
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   * @throws SQLException
   */
  public ProxyConnection createNewConnetion() throws InstantiationException,
      IllegalAccessException, ClassNotFoundException, SQLException {
    // Not synchronized, so connections open outside the pool lock.
    getJdbcDriver(jdbcDriver);
    Connection connection = DriverManager.getConnection(url, userName, password);
    return new ProxyConnection(this, connection);
  }

  /**
   * Counts idle entries, closed ones included.
   */
  public synchronized int freeSize() {
    return pool.size();
  }

  public int getPoolMinSize() {
    return minPoolSize;
  }

  public int getPoolMaxSize() {
    return maxPoolSize;
  }
}
