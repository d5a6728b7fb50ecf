import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

class Aspira$14 extends Thread {

	private final Aspira this$0;

	Aspira$14(final Aspira this$0) {
		this.this$0 = this$0;
	}

	public void run() {
		try {
			// Target is built from the applet's own code-base host plus strPort, so strPort is
			// expected to carry its own leading colon or be empty.
			URL url = new URL(new StringBuffer().append("http://")
					.append(this$0.getCodeBase().getHost()).append(
							this$0.strPort).append("/cgi-bin/aspira_save.cgi")
					.toString());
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
			System.err.println(new StringBuffer().append("Save error: ").append(
					e).toString());
		}
		// Runs even when the request fails, so local saving and closing the wait window never
		// depend on the server.
		this$0.saveAll();
		this$0.waitWindow2.setVisible(false);
		this$0.actionPerformed(new ActionEvent(this, 1001,
				new StringBuffer().append("operParam").append(
						this$0.lastEngineWorking).toString()));
	}
}
