/*
 * Keeps a static registry of RMI servers keyed by interface simple name, created through
 * getInstance. getInstance checks that the class is an interface, that the instance is a
 * StandardServerObject, that the name is unused and that no registered entry already uses the same
 * port. startServer then creates an RMI registry on that port and binds the instance there, and
 * closeServer unexports it and frees its name. getServiceObject is the client side: it builds the
 * same URL from a host, port and interface class and looks up the stub.
 */
package com.taltatro.rmi;

import com.taltatro.exception.RMIException;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RMIUtil<T extends StandardRMIInterface> {

	/**
	 * Shared by every instance: getInstance adds an entry and closeServer removes one, so a name
	 * and its port can be reused after a successful close.
	 */
	private static Map<String, RMIUtil> rmiServerPool = new HashMap<String, RMIUtil>();

	private String localIP;

	private Integer rmiPort;

	private T t;

	private String rmiServiceName;

	public String getRmiServiceName() {
		return rmiServiceName;
	}

	public String getLocalIP() {
		return localIP;
	}

	public Integer getRmiPort() {
		return rmiPort;
	}

	/**
	 * 单例模式
	 * 一个 RMIUtil 类对应一个接口
	 * @param serverIP
	 * @param rmiPort
	 * @param serverInstance
	 * @param serverInterfaceClass
	 * @throws RMIException
	 */
	public static synchronized <T>  RMIUtil getInstance(String serverIP, Integer rmiPort, T serverInstance, Class<T> serverInterfaceClass) throws RMIException {
		if(!serverInterfaceClass.isInterface()){
			StringBuffer error = new StringBuffer(RMIUtil.class.getName()).append(".getInstance throw RMIException： Create RMIUtil Object fail becase the parameter <serverInterfaceClass> isn't interface!");
			throw new RMIException(error.toString());
		}
		// StandardServerObject extends UnicastRemoteObject, so the instance is exported when it is
		// constructed and can be unexported later in closeServer.
		if(!(serverInstance instanceof StandardServerObject)){
			StringBuffer error = new StringBuffer(RMIUtil.class.getName()).append(".getInstance throw RMIException： Create RMIUtil Object fail becase the parameter t isn't instance Remote!");
			throw new RMIException(error.toString());
		}
		// Only the simple name is compared, so two interfaces with the same simple name in
		// different packages are treated as the same service.
		if(rmiServerPool.get(serverInterfaceClass.getSimpleName()) != null){
			StringBuffer error = new StringBuffer(RMIUtil.class.getName()).append(".getInstance throw RMIException： Create RMIUtil Object fail becase service object already existence!");
			throw new RMIException(error.toString());
		}
		RMIUtil rmiUtil = null;
		// Each port may host one service, because startServer creates a new registry on that port.
		Set<String> key = rmiServerPool.keySet();
		Iterator<String> it = key.iterator();
		while(it.hasNext()){
			String serviceName = it.next();
			rmiUtil = rmiServerPool.get(serviceName);
			if(rmiUtil.getRmiPort().equals(rmiPort)){
				StringBuffer error = new StringBuffer(RMIUtil.class.getName()).append(".getInstance throw RMIException： Create RMIUtil Object fail becase init port already occupied!");
				throw new RMIException(error.toString());
			}
		}
		// The entry is stored before startServer runs, so the name and port stay reserved even if
		// the server is never started.
		rmiUtil = new RMIUtil(serverIP, rmiPort, serverInstance, serverInterfaceClass);
		rmiServerPool.put(serverInterfaceClass.getSimpleName(), rmiUtil);
		return rmiUtil;
	}

	/**
	 * 私有化构造器，不允许外部进行实例化
	 * @param serverIP
	 * @param rmiPort
	 * @param t
	 * @param serverInterface
	 */
	private RMIUtil(String serverIP, Integer rmiPort, Object t, Class<T> serverInterface) {
		this.t = (T) t;
		this.localIP = serverIP;
		this.rmiPort = rmiPort;
		this.rmiServiceName = serverInterface.getSimpleName();
	}

	/**
	 * 开启服务
	 * @throws RMIException 
	 */
	public void startServer() throws RMIException{
		synchronized (RMIUtil.class){
			try{
				// A RemoteException here, such as a port that is already taken, is reported as the
				// port registration error below.
				LocateRegistry.createRegistry(rmiPort);
				StringBuffer rmiName = new StringBuffer("rmi://").append(localIP).append(":").append(rmiPort).append("/").append(rmiServiceName);
				// rebind replaces any existing binding under this name instead of failing.
				Naming.rebind(rmiName.toString(), t);
			}catch (RemoteException e){
				StringBuffer error = new StringBuffer(getClass().getName()).append(".startServer throw RMIException： Registry rmi port fail!");
				throw new RMIException(error.toString() + "\n" + e.getMessage());
			}catch(MalformedURLException e){
				StringBuffer error = new StringBuffer(getClass().getName()).append(".startServer throw RMIException： Open remote server fail!");
				throw new RMIException(error.toString() + "\n" + e.getMessage());
			}catch(Exception e){
				StringBuffer error = new StringBuffer(getClass().getName()).append(".startServer throw Exception： Start rmi service fail!");
				throw new RMIException(error.toString() + "\n" + e.getMessage());
			}
		}
	}

	/**
	 * 关闭服务
	 * @throws RMIException
	 */
	public boolean closeServer() throws RMIException{
		if(t != null){
			try {
				// Passing true unexports the object even while calls are still in progress.
				UnicastRemoteObject.unexportObject(t, true);
				// The entry is removed only after the unexport succeeds, so a failed close keeps
				// the name and port reserved.
				rmiServerPool.remove(rmiServiceName);
			} catch (NoSuchObjectException e) {
				StringBuffer error = new StringBuffer(getClass().getName()).append(".closeServer throw RMIException： Not found object");
				throw new RMIException(error.toString() + "\n" + e.getMessage());
			}
		}
		// true is also returned when there is no server object; failures arrive as an RMIException
		// instead.
		return true;
	}

	/**
	 * 获取RMI 远程对象 若获取对象失败，抛出 RMIException
	 * @param serverIP
	 * @param serverPort
	 * @param serverClass
	 * @throws RMIException 
	 */
	public static <T>T getServiceObject(String serverIP, Integer serverPort, Class<? extends StandardRMIInterface> serverClass) throws RMIException{
		Object obj = null;
		boolean flag = false;
		// Same URL shape as startServer, so the caller must pass the host, port and interface
		// simple name that the server used.
		StringBuffer url = new StringBuffer("rmi://").append(serverIP).append(":").append(serverPort).append("/").append(serverClass.getSimpleName());
		try{
			obj = Naming.lookup(url.toString());
		}catch(MalformedURLException e){
			e.printStackTrace();
			flag = true;
		}catch(RemoteException e){
			e.printStackTrace();
			flag = true;
		}catch(NotBoundException e){
			e.printStackTrace();
			flag = true;
		}
		// All three lookup failures print their stack trace and end here as one RMIException whose
		// message does not include the cause.
		if(flag){
			StringBuffer error = new StringBuffer(RMIUtil.class.getName()).append(".getServiceObject throw RMIException： Get remote service object fail!");
			throw new RMIException(error.toString());
		}
		// This is an unchecked cast, so a wrong T only fails as a ClassCastException where the
		// caller assigns the result.
		return (T) obj;
	}

}
