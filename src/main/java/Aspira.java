import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The applet of the suction-pressure engine: reads the supervisor's classes, devices and saved
 * engine parameters, shows the main window and one parameter window per engine, and handles the
 * commands of its windows. The threads Aspira$11..$15 do the server work.
 */
public class Aspira extends JApplet implements ActionListener {

	public final int MAX_ASPIRAS = 4;
	public final int AMAXCANCPRESSIONE = 24;
	public final int MAX_DISP_GRAPH = 25;
	public final int MAX_DATA_GRAPH = 3500;
	public final int MAX_SPDATA_GRAPH = 3500;

	// applet parameters: strPort is ":port" or empty, permissions 1 may reset the engine
	public String strPort;
	public int model;
	public int permissions;
	public String timeZone;

	public String[] langStrings;
	public String[] langStrings_due;

	/** A class of utilities, kept at its class number in devClasses. */
	public static class DevClass {
		public String className;
	}

	/** A device of the supervisor, and its place in the last results shown. */
	public static class DevData {
		public int uid;
		public int realuid;
		public String nomeDisp_orig;
		public String onoff_id;
		public String defrost_id;
		public String cooling_id;
		public String[] sp_graph = new String[2];
		public boolean wasInTable;
		public boolean wasInTable_first3;
		public int wasInTable_pos;
	}

	// class numbers 0..99; device uids have three digits
	public DevClass[] devClasses = new DevClass[100];
	public DevData[] devData = new DevData[1000];
	public int devDatanr = 0;

	public JComboBox classesList3;
	public JComboBox[] classesList4 = new JComboBox[MAX_ASPIRAS];
	public JComboBox[] classesList4b = new JComboBox[MAX_ASPIRAS];
	public JComboBox[] canccomp = new JComboBox[MAX_ASPIRAS];
	// minutes for the intervals and the run time
	public JTextField[] defCHKInterval = new JTextField[MAX_ASPIRAS];
	public JTextField[] runInterval = new JTextField[MAX_ASPIRAS];
	public JTextField[] runTime = new JTextField[MAX_ASPIRAS];
	public JTextField[] inp_minpress = new JTextField[MAX_ASPIRAS];
	public JTextField[] inp_maxpress = new JTextField[MAX_ASPIRAS];
	// the text fields in the order that aspira_save.cgi gets them
	private JTextField[][] textFields = {defCHKInterval, runInterval, runTime, inp_minpress, inp_maxpress};

	public JDialog mainJDialog;
	public JDialog[] paramWindow = new JDialog[MAX_ASPIRAS];
	public JDialog waitWindow2;
	public JDialog resWindow;
	public JDialog devicesWin;

	// the devices window of the graph: a check box per device of the results
	public JCheckBox[] windowCBS;
	public int[] windowIndexes;
	public int totalIndexes;

	public int lastEngineWorking = -1;
	public String sTime;
	public String[][] graphData;
	public String[] spData;
	public int graphedDevs;
	public GraphApplet myGraph;

	public Dimension screenSize;
	public Font appFont = new Font("Dialog", Font.PLAIN, 12);
	public Color aspira_bg = new Color(0xDDE4EC);
	public Aspira buttonListener = this;
	public JTextField from_e;

	public void init() {
		int i, k;
		strPort = param("port", "");
		model = Integer.parseInt(param("model", "0"));
		permissions = Integer.parseInt(param("permissions", "0"));
		timeZone = param("timezone", TimeZone.getDefault().getID());
		langStrings = loadStrings("/langStrings.properties");
		langStrings_due = loadStrings("/langStrings_due.properties");
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// CLASS|nr|name, DEV|uid|realuid|name|onoff_id|defrost_id|cooling_id|spmask1|spmask2,
		// engine<i>|classNr|spUid|canccompIndex|chkInterval|runInterval|runTime|minPress|maxPress
		String[][] saved = new String[MAX_ASPIRAS][];
		try {
			BufferedReader in = post("aspira_load.cgi", "");
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\\|");
				if (f[0].equals("CLASS")) {
					devClasses[Integer.parseInt(f[1])] = new DevClass();
					devClasses[Integer.parseInt(f[1])].className = f[2];
				} else if (f[0].equals("DEV")) {
					DevData dev = new DevData();
					dev.uid = Integer.parseInt(f[1]);
					dev.realuid = Integer.parseInt(f[2]);
					dev.nomeDisp_orig = f[3];
					dev.onoff_id = f[4];
					dev.defrost_id = f[5];
					dev.cooling_id = f[6];
					dev.sp_graph[0] = f[7];
					dev.sp_graph[1] = f[8];
					devData[devDatanr++] = dev;
				} else if (f[0].startsWith("engine")) saved[Integer.parseInt(f[0].substring(6))] = f;
			}
			in.close();
		} catch (Exception err) {System.err.println("Load error: " + err);}

		mainJDialog = new JDialog((Frame) null, langStrings[0]);
		Container main = mainJDialog.getContentPane();
		main.setLayout(new GridLayout(2, 1));
		JPanel row = new JPanel();
		for (i = 0; i < MAX_ASPIRAS; i++) row.add(button(langStrings[1] + " " + (i + 1), "operParam" + i));
		main.add(row);
		row = new JPanel();
		classesList3 = classCombo();
		row.add(classesList3);
		row.add(button(langStrings[2], "showRes"));
		main.add(row);
		mainJDialog.pack();
		mainJDialog.setLocationRelativeTo(null);

		for (i = 0; i < MAX_ASPIRAS; i++) {
			String[] s = saved[i];
			paramWindow[i] = new JDialog(mainJDialog, langStrings[1] + " " + (i + 1));
			Container c = paramWindow[i].getContentPane();
			c.setLayout(new GridLayout(0, 2));
			classesList4[i] = classCombo();
			classesList4b[i] = new JComboBox();
			for (k = 0; k < devDatanr; k++) {
				classesList4b[i].addItem(String.valueOf(1000 + devData[k].uid).substring(1) + " " + devData[k].nomeDisp_orig);
				if (s != null && devData[k].uid == Integer.parseInt(s[2])) classesList4b[i].setSelectedIndex(k);
			}
			canccomp[i] = new JComboBox(new String[] {langStrings[15], langStrings[16]});
			if (s != null) {
				classesList4[i].setSelectedItem(devClasses[Integer.parseInt(s[1])].className);
				canccomp[i].setSelectedIndex(Integer.parseInt(s[3]));
			}
			Component[] fields = {classesList4[i], classesList4b[i], canccomp[i]};
			for (k = 0; k < 8; k++) {
				c.add(new JLabel(langStrings[3 + k]));
				if (k < 3) c.add(fields[k]);
				else c.add(textFields[k - 3][i] = new JTextField(s == null ? "" : s[k + 1], 6));
			}
			c.add(button(langStrings[11], "saveParam"));
			c.add(button(langStrings[12], "restartParam"));
			c.add(button(langStrings[48], "closeParam"));
			paramWindow[i].pack();
			paramWindow[i].setLocationRelativeTo(null);
		}

		waitWindow2 = new JDialog(mainJDialog, langStrings[14]);
		waitWindow2.getContentPane().add(new JLabel(langStrings[14], JLabel.CENTER));
		waitWindow2.setBounds(screenSize.width / 2 - 100, screenSize.height / 2 - 40, 200, 80);
	}

	public void start() {
		mainJDialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		int i;
		if (cmd.startsWith("operParam")) {
			lastEngineWorking = Integer.parseInt(cmd.substring(9));
			paramWindow[lastEngineWorking].setVisible(true);
		} else if (cmd.equals("saveParam") || cmd.equals("restartParam")) {
			// the thread opens this engine's window again when the save is done
			Window w = SwingUtilities.getWindowAncestor((Component) e.getSource());
			for (i = 0; i < MAX_ASPIRAS; i++) if (paramWindow[i] == w) lastEngineWorking = i;
			w.setVisible(false);
			waitWindow2.setVisible(true);
			if (cmd.equals("saveParam")) new Aspira$15(this).start();
			else new Aspira$14(this).start();
		} else if (cmd.equals("closeParam")) {
			SwingUtilities.getWindowAncestor((Component) e.getSource()).setVisible(false);
		} else if (cmd.equals("showRes")) {
			for (i = 0; i < devDatanr; i++) {
				devData[i].wasInTable = false;
				devData[i].wasInTable_first3 = false;
				devData[i].wasInTable_pos = 10;
			}
			waitWindow2.setVisible(true);
			new Aspira$11(this).start();
		} else if (cmd.equals("resetDo")) {
			waitWindow2.setVisible(true);
			new Aspira$12(this).start();
		} else if (cmd.equals("closeRes")) {
			resWindow.setVisible(false);
		} else if (cmd.equals("graphRes")) {
			// the devices of the results, the first row's checked
			devicesWin = new JDialog(resWindow, langStrings[17]);
			devicesWin.getContentPane().setLayout(new GridLayout(0, 1));
			windowCBS = new JCheckBox[devDatanr];
			windowIndexes = new int[devDatanr];
			totalIndexes = 0;
			for (i = 0; i < devDatanr; i++) if (devData[i].wasInTable) {
				windowCBS[totalIndexes] = new JCheckBox(devData[i].nomeDisp_orig, devData[i].wasInTable_first3);
				windowIndexes[totalIndexes] = i;
				devicesWin.getContentPane().add(windowCBS[totalIndexes++]);
			}
			devicesWin.getContentPane().add(button(langStrings[47], "graphDo"));
			devicesWin.pack();
			devicesWin.setLocationRelativeTo(resWindow);
			SwingUtilities.invokeLater(new Aspira$9(this));
		} else if (cmd.equals("graphDo")) {
			devicesWin.setVisible(false);
			// one slot more than the points read: GraphApplet reads until a null
			graphData = new String[MAX_DISP_GRAPH][MAX_DATA_GRAPH + 1];
			spData = new String[MAX_SPDATA_GRAPH + 1];
			waitWindow2.setVisible(true);
			new Aspira$13(this).start();
		}
	}

	/** Sends every engine's parameters to aspira_save.cgi. */
	public void saveAll() {
		String body = "";
		for (int i = 0; i < MAX_ASPIRAS; i++) {
			body += "engine" + i + "\n" + getClassNR(classesList4[i].getSelectedIndex()) + "|"
					+ ((String) classesList4b[i].getSelectedItem()).substring(0, 3) + "|" + canccomp[i].getSelectedIndex();
			for (int k = 0; k < textFields.length; k++) body += "|" + textFields[k][i].getText();
			body += "\n";
		}
		try {
			post("aspira_save.cgi", body).close();
		} catch (Exception err) {System.err.println("Save error: " + err);}
	}

	/** The class number of a class chooser's index: the choosers list the classes by number. */
	public int getClassNR(int index) {
		for (int nr = 0; nr < devClasses.length; nr++) if (devClasses[nr] != null && index-- == 0) return nr;
		return -1;
	}

	/** "hh:mm:ss dd/mm/yyyy" in the applet's time zone. */
	public String createMyDate(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return format.format(new Date(millis));
	}

	private String param(String name, String def) {
		String value = getParameter(name);
		return value == null ? def : value;
	}

	/** A resource's strings, at the indexes that are their keys. */
	private String[] loadStrings(String resource) {
		String[] strings = new String[100];
		Properties p = new Properties();
		try {
			p.load(getClass().getResourceAsStream(resource));
		} catch (Exception err) {System.err.println(resource + ": " + err);}
		for (Enumeration keys = p.propertyNames(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			strings[Integer.parseInt(key)] = p.getProperty(key);
		}
		return strings;
	}

	/** Posts the body to a CGI script of the applet's host and returns its reply. */
	private BufferedReader post(String cgi, String body) throws Exception {
		URLConnection conn = new URL("http://" + getCodeBase().getHost() + strPort + "/cgi-bin/" + cgi).openConnection();
		conn.setDoOutput(true);
		PrintWriter out = new PrintWriter(conn.getOutputStream());
		out.print(body);
		out.close();
		return new BufferedReader(new InputStreamReader(conn.getInputStream()));
	}

	private JButton button(String label, String command) {
		JButton b = new JButton(label);
		b.setActionCommand(command);
		b.addActionListener(buttonListener);
		return b;
	}

	/** A chooser of the class names, by class number. */
	private JComboBox classCombo() {
		JComboBox combo = new JComboBox();
		for (int nr = 0; nr < devClasses.length; nr++) if (devClasses[nr] != null) combo.addItem(devClasses[nr].className);
		return combo;
	}

	/** Draws table cells and headers in the given colours. */
	public class MyRenderer extends DefaultTableCellRenderer {
		public MyRenderer(Color bg, Color fg) {
			setBackground(bg);
			setForeground(fg);
			setHorizontalAlignment(CENTER);
		}
	}

	public class MyRenderer_header extends MyRenderer {
		public MyRenderer_header() {
			super(Color.LIGHT_GRAY, Color.BLACK);
		}
	}

	public class MyRenderer_cell extends MyRenderer {
		public MyRenderer_cell() {
			super(Color.WHITE, Color.BLACK);
		}
	}
}
