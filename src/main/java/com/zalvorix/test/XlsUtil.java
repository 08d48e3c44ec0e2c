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
	
}
