import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

class Aspira$14 extends Thread {

	private final Aspira aspira;

	Aspira$14(final Aspira aspira) {
		this.aspira = aspira;
	}

	public void run() {
		try {
			// Target is built from the applet's own code-base host plus strPort, so strPort is
			// expected to carry its own leading colon or be empty.
			URL url = new URL("http://" + aspira.getCodeBase().getHost()
					+ aspira.strPort + "/cgi-bin/aspira_save.cgi");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.println("restart-engine");
			out.print("1\n");
			out.close();
			// Response body is never read; opening the input stream is what sends the request and
			// waits for the script.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			in.close();
		} catch (Exception e) {
			System.err.println("Save error: " + e);
		}
		// Runs even when the request fails, so local saving and closing the wait window never
		// depend on the server.
		aspira.saveAll();
		aspira.waitWindow2.setVisible(false);
		aspira.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				"operParam" + aspira.lastEngineWorking));
	}
}
