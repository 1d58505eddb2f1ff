/*
 * Writes a machines file giving each registered host a fixed port and a rank. It then shuts down
 * each host's Trigger, looked up in that host's RMI registry, and finally the ResourceRegister
 * that started it.
 */
package hydra.launcher;

import hydra.starter.Trigger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class Launcher implements Runnable {
	ResourceRegister register;
	String mpjFilename;

	public Launcher(ResourceRegister register, String mpjFilename) {
		this.register = register;
		this.mpjFilename = mpjFilename;
	}

	@Override
	public void run() {
		try {
			try (FileWriter writer = new FileWriter(mpjFilename);
					BufferedWriter out = new BufferedWriter(writer)) {
				out.write("# Number of Processes\n");
				// The process count is the number of hosts, not their summed cores.
				out.write(ResourceRegister.hosts.size() + "\n");
				out.write("# Protocol switch limit\n");
				out.write("131072\n");
				out.write("# Entry in the form of machinename@port@rank\n");

				int rank = 0;
				for (String hostname : ResourceRegister.hosts.keySet()) {
					// Ranks start at 0 and follow the map's iteration order, e.g. three hosts get
					// 0, 1 and 2.
					out.write(hostname + "@" + 22000 + "@" + rank++ + "\n");
				}
			}
			
			// Shut down Trigger
			String name = "Trigger";
			for (String hostname : ResourceRegister.hosts.keySet()) {
				try {
					Registry triggerRegistry = LocateRegistry.getRegistry(hostname);
					Trigger trigger = (Trigger) triggerRegistry.lookup(name);
					trigger.shutDown();
				} catch (Exception ex) {
					// A failing host is only printed, so the remaining hosts and the register
					// still get shut down.
					ex.printStackTrace();
				}
			}
			
			register.shutDown();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
