/*
 * Marks service interfaces as both remote-callable and serializable for RMIUtil.
 */
package com.taltatro.rmi;

import java.io.Serializable;
import java.rmi.Remote;

public interface StandardRMIInterface extends Remote,Serializable {
}
