/*
 * Remote interface the Launcher looks up as Trigger on each host to stop it.
 */
package hydra.starter;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Trigger extends Remote {
	void shutDown() throws RemoteException;
}
