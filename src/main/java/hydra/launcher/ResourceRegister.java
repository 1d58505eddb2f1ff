/*
 * Collects host registrations over RMI into the static hosts map and sums their cores until the
 * total reaches the count given at startup, then starts one Launcher thread with the output
 * filename. main exports the object and binds it as HydraRegistry in the local RMI registry, and
 * the Launcher later calls shutDown to unbind and unexport it. register is synchronized, so the
 * core sum and the launched flag change together.
 */
package hydra.launcher;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceRegister implements HydraRegistry {
	public static Map<String, Integer> hosts = new ConcurrentHashMap<>();
	private int expectedCores = Integer.MAX_VALUE;
	private int registeredCores = 0;
	private boolean launched = false;
	private String filename;

	private ResourceRegister(String totalCores, String filename) {
		// A non-numeric argument throws here and is printed by main, so nothing is bound.
		expectedCores = Integer.valueOf(totalCores);
		this.filename = filename;
	}

	/************
	 * REMOTE METHOD IMPLEMENTATIONS
	 ************/

	@Override
	public synchronized boolean register(String hostname, Integer cores) throws RemoteException {
		boolean ret = false;
		// A duplicate or invalid hostname returns false and adds no cores.
		if (isValidHostname(hostname) && !hosts.containsKey(hostname)) {
			hosts.put(hostname, cores);
			registeredCores += cores.intValue();
			ret = true;

			System.out.println(hostname + " registered. Registered Cores: " + registeredCores + ". Required: " + expectedCores);
		}
		// This check also runs for rejected calls, and launched limits it to one Launcher. For
		// example, with 8 cores expected, hosts with 4 and 4 cores trigger the launch on the
		// second registration.
		if (!launched && registeredCores >= expectedCores) {
			// All hostnames collected
			launched = true;
			Launcher launcher = new Launcher(this, filename);
			new Thread(launcher).start();
		}
		return ret;
	}

	private static boolean isValidHostname(String hostname) {
		if (hostname == null || hostname.isEmpty()) {
			return false;
		}
		for (int i = 0; i < hostname.length(); i++) {
			char c = hostname.charAt(i);
			// '@' separates fields in the machines file lines, and whitespace or control
			// characters would break those lines apart.
			if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '@') {
				return false;
			}
		}
		return true;
	}

	/************
	 * MAIN
	 ************/

	public static void main(String[] args) {
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager());
		}
		try {
			String name = "HydraRegistry";
			HydraRegistry engine = new ResourceRegister(args[0], args[1]);
			HydraRegistry stub = (HydraRegistry) UnicastRemoteObject.exportObject(engine, 0);
			Registry registry = LocateRegistry.getRegistry();
			registry.rebind(name, stub);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shutDown() throws RemoteException, NotBoundException {
		Registry registry = LocateRegistry.getRegistry();
		registry.unbind("HydraRegistry");
		UnicastRemoteObject.unexportObject(this, true);
	}
}
