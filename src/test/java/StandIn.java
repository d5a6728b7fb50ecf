/*
 * Runs the stub server as a separate Java process and drives the applet against it for tests. The
 * constructor starts that process and blocks until it prints its ready line, while a background
 * thread keeps collecting every line it prints into output. Tests can then open Aspira on the same
 * port, post CGI requests directly with ask, press buttons by action command, and must call close
 * to stop the process and dispose of all windows.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Test helper: runs stubs/AspiraServer.java on a port of this machine and opens Aspira on it as AspiraHost does. */
class StandIn {

	final int port;
	final Process process;
	/** what the stand-in printed: a line a request */
	final List<String> output = new Vector<String>();

	StandIn(int port) throws Exception {
		this.port = port;
		// Uses the java binary of the running JVM to launch the source file directly, passing the
		// port and data directory; stderr is merged so errors also end up in output.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AspiraServer.java", "" + port, "stubs/data")
				.redirectErrorStream(true).start();
		final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Output is read on its own thread so the child never blocks on a full pipe; the Vector
		// lets tests read it while this thread appends.
		new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) output.add(line);
			} catch (Exception e) {}
		}).start();
		waitFor(() -> output.contains("listening on " + port));
	}

	static StandIn onFreePort() throws Exception {
		// Port 0 makes the system choose an unused port, which is then released for the child to
		// bind.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return new StandIn(port);
	}

	Aspira openAspira(String model, String permissions) throws Exception {
		String host = "http://localhost" + (port == 80 ? "" : ":" + port) + "/";
		return AspiraHost.start(new String[] {host, "port=" + (port == 80 ? "" : ":" + port), "model=" + model, "permissions=" + permissions, "timezone=UTC"});
	}

	/** The stand-in's reply to a CGI script. */
	String ask(String cgi, String body) throws Exception {
		URLConnection conn = new URL("http://localhost:" + port + "/cgi-bin/" + cgi).openConnection();
		conn.setDoOutput(true);
		PrintWriter out = new PrintWriter(conn.getOutputStream());
		out.print(body);
		out.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String reply = "";
		// Every line gets a trailing newline, so an empty reply returns "".
		for (String line; (line = in.readLine()) != null;) reply += line + "\n";
		return reply;
	}

	void close() throws Exception {
		process.destroy();
		process.waitFor();
		for (Window w : Window.getWindows()) w.dispose();
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// 300 polls of 50 ms give about 15 seconds before failing.
			if (i == 300) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** Clicks the button of that command in the window, as a person would. */
	static void click(Container window, String command) throws Exception {
		AbstractButton button = find(window, command);
		if (button == null) throw new AssertionError("no button " + command);
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	static AbstractButton find(Container c, String command) {
		AbstractButton found = null;
		for (Component child : c.getComponents()) {
			// A matching direct child returns at once, so it wins over a match found deeper inside
			// an earlier sibling.
			if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand())) return (AbstractButton) child;
			if (found == null && child instanceof Container) found = find((Container) child, command);
		}
		return found;
	}
}
