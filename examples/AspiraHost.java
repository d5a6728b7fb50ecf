// Example host: does for Aspira what a browser's applet host does, and no more.
// java -cp target/classes examples/AspiraHost.java CODEBASE [name=value ...]
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

public class AspiraHost implements AppletStub {

	URL codeBase;
	Properties parameters = new Properties();

	public static void main(String[] args) throws Exception {
		start(args);
	}

	/** Opens the applet of the codebase URL with the name=value parameters. */
	public static Aspira start(String[] args) throws Exception {
		AspiraHost host = new AspiraHost();
		host.codeBase = new URL(args[0]);
		// Each argument is split at its first '=', so a value may itself contain '='. An argument
		// with no '=' makes indexOf return -1, and substring(0, -1) throws.
		for (int i = 1; i < args.length; i++) host.parameters.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		Aspira aspira = new Aspira();
		// The stub must be set before init, because init reads its parameters and code base
		// through it.
		aspira.setStub(host);
		JFrame frame = new JFrame("Aspira");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(aspira);
		frame.setSize(240, 80);
		frame.setVisible(true);
		aspira.init();
		aspira.start();
		return aspira;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		// The host has no page of its own, so the document base is the code base.
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.getProperty(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
