/*
 * Publishes an RMITestObjectImp through RMIUtil on a background thread, waits for that thread to
 * finish, then looks up the service by host and port, calls test, and closes the server.
 */
package com.zalvorix.test;

import com.taltatro.exception.RMIException;
import com.taltatro.rmi.RMIUtil;

public class XlsUtil extends Thread{

	private RMIUtil rmiUtil;
	
	public XlsUtil(RMIUtil rmiUtil){
		
		this.rmiUtil = rmiUtil;
		
	}

	@Override
	public void run() {
		
		try {
			System.out.println("初始化RMI服务");
			rmiUtil.startServer();
			System.out.println("RMI服务已停止");
		} catch (RMIException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 以参数中的地址和端口发布 RMITestObject，调用后关闭服务
	 * @param args 地址 端口，例如：localhost 1099
	 * @throws Exception 异常
	 */
	public static void main(String[] args) throws Exception {
		
		// args must hold host then port, e.g. localhost 1099; a missing argument throws
		// ArrayIndexOutOfBoundsException and a non-numeric port NumberFormatException.
		String host = args[0];
		Integer port = Integer.valueOf(args[1]);
		RMIUtil rmiUtil = RMIUtil.getInstance(host, port, new RMITestObjectImp(), RMITestObject.class);
		XlsUtil xlsUtil = new XlsUtil(rmiUtil);
		xlsUtil.start();
		// join waits for run to return, so the lookup below happens only after startServer has
		// returned.
		xlsUtil.join();
		RMITestObject rmiTestObject = RMIUtil.getServiceObject(host, port, RMITestObject.class);
		rmiTestObject.test();
		rmiUtil.closeServer();
		// RMI 注册表会使虚拟机一直运行
		System.exit(0);
		
	}
	
}
