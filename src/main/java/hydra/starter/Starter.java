/*
 * Advertises this machine to a remote registry over RMI and stays reachable so it can be stopped
 * remotely.
 */
package hydra.starter;

import hydra.launcher.HydraRegistry;

import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

public class Starter implements Trigger {

	/************
	 * REMOTE METHOD IMPLEMENTATIONS
	 ************/

	@Override
	public void shutDown() throws RemoteException {
		try {
			LocateRegistry.getRegistry().unbind("Trigger");
		} catch (NotBoundException e) {
			e.printStackTrace();
		}
		// Passing true unexports the object even if calls, including this one, are still in
		// progress.
		UnicastRemoteObject.unexportObject(this, true);
	}

	/************
	 * MAIN
	 ************/

	public static void main(String[] args) {
		try {
			// Port 0 lets RMI pick any free port, and the stub is what gets bound, so remote
			// callers reach this instance.
			Trigger stub = (Trigger) UnicastRemoteObject.exportObject(new Starter(), 0);
			LocateRegistry.getRegistry().rebind("Trigger", stub);
			// The args[0] host holds HydraRegistry, which receives this hostname and processor
			// count.
			HydraRegistry registry = (HydraRegistry) LocateRegistry.getRegistry(args[0]).lookup("HydraRegistry");
			String hostname = InetAddress.getLocalHost().getHostName();
			boolean registered = registry.register(hostname, Runtime.getRuntime().availableProcessors());
			System.out.println(hostname + (registered ? " registered" : " refused"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
