package hydra.launcher;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Bound as "HydraRegistry" in the local RMI registry by ResourceRegister.main.
 */
public interface HydraRegistry extends Remote {
	// Register hostname to the registry server
	boolean register(String hostname, Integer cores) throws RemoteException;
}
