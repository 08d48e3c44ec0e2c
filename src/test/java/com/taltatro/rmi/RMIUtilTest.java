/*
 * Checks RMIUtil on a free local port. It must refuse a second server for the same interface and
 * refuse a class in place of an interface. After startServer, a looked-up stub must call through,
 * and after closeServer calls must fail.
 */
package com.taltatro.rmi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.exception.RMIException;
import com.zalvorix.test.RMITestObject;
import com.zalvorix.test.RMITestObjectImp;

import java.net.ServerSocket;
import java.rmi.RemoteException;

import org.junit.Test;

public class RMIUtilTest {

	@Test
	public void publishesCallsAndClosesOneServerPerInterface() throws Exception {
		// Opening and closing a ServerSocket on port 0 picks a port that was free at that moment.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		RMIUtil rmiUtil = RMIUtil.getInstance("localhost", port, new RMITestObjectImp(), RMITestObject.class);
		try {
			// The refusal holds even on a different port, so at most one server exists per
			// interface.
			RMIUtil.getInstance("localhost", port + 1, new RMITestObjectImp(), RMITestObject.class);
			fail("second server for one interface made");
		} catch (RMIException e) {
		}
		try {
			RMIUtil.getInstance("localhost", port + 1, new RMITestObjectImp(), RMITestObjectImp.class);
			fail("server for a class made");
		} catch (RMIException e) {
		}
		// The stub is looked up only after startServer has published the object.
		rmiUtil.startServer();
		RMITestObject remote = RMIUtil.getServiceObject("localhost", port, RMITestObject.class);
		remote.test();
		assertTrue(rmiUtil.closeServer());
		try {
			// Once closeServer has returned true, the stub obtained earlier must fail with
			// RemoteException.
			remote.test();
			fail("closed server called");
		} catch (RemoteException e) {
		}
	}
}
