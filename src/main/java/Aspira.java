/*
 * Runs a Swing applet that loads utility classes, devices and up to four saved engine settings
 * from aspira_load.cgi on the code base's host, then builds a main dialog and one parameter dialog
 * per engine. actionPerformed is the single dispatcher: each command either shows a window, or
 * shows waitWindow2 and starts a thread that posts to a CGI script and hides the wait dialog when
 * it ends. The threads share the applet's fields: LastResultsThread sets the devData table flags,
 * lastEngineWorking and sTime, which the graph window and GraphThread then read, so a graph can
 * only follow a shown result. The save threads call saveAll, which reads every engine's widgets,
 * then reopen the engine dialog through actionPerformed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The applet of the suction-pressure engine: reads the supervisor's classes, devices and saved
 * engine parameters, shows the main window and one parameter window per engine, and handles the
 * commands of its windows. The threads at its end do the server work.
 */
public class Aspira extends JApplet implements ActionListener {

	/**
	 * Sizes every per-engine array, the row of engine buttons and the saved-lines array; an engine
	 * line numbered 4 or more throws during loading.
	 */
	public final int MAX_ASPIRAS = 4;
	/**
	 * Row capacity of the second results table, whose rows are filled by LastResultsThread.
	 */
	public final int AMAXCANCPRESSIONE = 24;
	/**
	 * Cap on how many devices GraphThread fetches; each fetched device takes one row of graphData.
	 */
	public final int MAX_DISP_GRAPH = 25;
	/**
	 * Points read per device; graphData rows have one slot more.
	 */
	public final int MAX_DATA_GRAPH = 3500;
	public final int MAX_SPDATA_GRAPH = 3500;

	// applet parameters: strPort is ":port" or empty, permissions 1 may reset the engine
	public String strPort;
	/**
	 * The value 500 makes GraphThread add engine ids to its device queries and ask viewLog.cgi for
	 * the set point.
	 */
	public int model;
	/**
	 * Only the value 1 puts the reset button in the results window.
	 */
	public int permissions;
	/**
	 * Time zone id used by createMyDate; TimeZone.getTimeZone gives GMT for an id it does not
	 * know.
	 */
	public String timeZone;

	/**
	 * Filled by loadStrings, so each string sits at the index that was its numeric key.
	 */
	public String[] langStrings;
	public String[] langStrings_due;

	/** A class of utilities, kept at its class number in devClasses. */
	public static class DevClass {
		/**
		 * Shown in the class choosers; LastResultsThread and GraphThread match engines to classes
		 * by comparing this text.
		 */
		public String className;
	}

	/** A device of the supervisor, and its place in the last results shown. */
	public static class DevData {
		/**
		 * Shown zero-padded to three digits in each engine's device chooser, and parsed back from
		 * those three characters when saving and graphing.
		 */
		public int uid;
		/**
		 * The id the server uses: result lines are matched against it and graph queries send it.
		 */
		public int realuid;
		public String nomeDisp_orig;
		/**
		 * onoff_id, defrost_id and cooling_id are sent only when model is 500.
		 */
		public String onoff_id;
		public String defrost_id;
		public String cooling_id;
		/**
		 * Two set-point masks; the engine's canccomp index chooses which one GraphThread sends.
		 */
		public String[] sp_graph = new String[2];
		/**
		 * Set by LastResultsThread when the device appears in a result line with a value other
		 * than "0.00"; only such devices get a check box in the graph window.
		 */
		public boolean wasInTable;
		/**
		 * Set only for devices of the first result line; their check boxes start checked.
		 */
		public boolean wasInTable_first3;
		/**
		 * Slot 0..2 of the device in the first result line; actionPerformed resets it to 10 before
		 * each result, and GraphThread orders its fetches by it.
		 */
		public int wasInTable_pos;
	}

	// class numbers 0..99; device uids have three digits
	public DevClass[] devClasses = new DevClass[100];
	/**
	 * Filled in the order of the DEV lines; a 1001st DEV line throws and ends the load.
	 */
	public DevData[] devData = new DevData[1000];
	/**
	 * Count of filled devData entries; the items of every classesList4b share these indexes, which
	 * lets init preselect a saved device by index.
	 */
	public int devDatanr = 0;

	/**
	 * Class chosen in the main dialog for the results; its index goes through getClassNR.
	 */
	public JComboBox classesList3;
	/**
	 * Per engine: its class, its set-point device, and a two-way choice whose index is saved and
	 * picks sp_graph's mask.
	 */
	public JComboBox[] classesList4 = new JComboBox[MAX_ASPIRAS];
	public JComboBox[] classesList4b = new JComboBox[MAX_ASPIRAS];
	public JComboBox[] canccomp = new JComboBox[MAX_ASPIRAS];
	// minutes for the intervals and the run time
	public JTextField[] defCHKInterval = new JTextField[MAX_ASPIRAS];
	public JTextField[] runInterval = new JTextField[MAX_ASPIRAS];
	public JTextField[] runTime = new JTextField[MAX_ASPIRAS];
	/**
	 * Pressure limits passed to GraphApplet.init as floats.
	 */
	public JTextField[] inp_minpress = new JTextField[MAX_ASPIRAS];
	public JTextField[] inp_maxpress = new JTextField[MAX_ASPIRAS];
	// the text fields in the order that aspira_save.cgi gets them
	private JTextField[][] textFields = {defCHKInterval, runInterval, runTime, inp_minpress, inp_maxpress};

	/**
	 * Owner of the parameter, wait and results dialogs.
	 */
	public JDialog mainJDialog;
	public JDialog[] paramWindow = new JDialog[MAX_ASPIRAS];
	/**
	 * Shown before each background task and hidden by the task when it ends.
	 */
	public JDialog waitWindow2;
	/**
	 * Built anew by each LastResultsThread run.
	 */
	public JDialog resWindow;
	/**
	 * Rebuilt on every graphRes command from the devices of the last result.
	 */
	public JDialog devicesWin;

	// the devices window of the graph: a check box per device of the results
	public JCheckBox[] windowCBS;
	/**
	 * Check box number to devData index; only the first totalIndexes entries of both arrays are
	 * used.
	 */
	public int[] windowIndexes;
	public int totalIndexes;

	/**
	 * Set by the engine and save buttons, and by LastResultsThread to the engine matching the
	 * result's class or -1; the save threads reopen this engine's dialog.
	 */
	public int lastEngineWorking = -1;
	/**
	 * Taken from the first result line's first device; GraphThread sends it as START and as the
	 * set-point end time.
	 */
	public String sTime;
	/**
	 * graphData holds one row of reply lines per fetched device, spData the set-point lines; both
	 * are new for each graphDo.
	 */
	public String[][] graphData;
	public String[] spData;
	/**
	 * Devices fetched so far; also the next free row of graphData.
	 */
	public int graphedDevs;
	public GraphApplet myGraph;

	public Dimension screenSize;
	public Font appFont = new Font("Dialog", Font.PLAIN, 12);
	public Color aspira_bg = new Color(0xDDE4EC);
	/**
	 * Every button routes to actionPerformed through this; GraphThread also hands it to the graph
	 * as multiRef.
	 */
	public Aspira buttonListener = this;
	public JTextField from_e;

	/**
	 * Reads the applet parameters, loads the strings and the server data, then builds all dialogs;
	 * the engine dialogs need devClasses and devData already filled, so the load comes first.
	 */
	public void init() {
		int i, k;
		// A missing parameter gets the default; a model or permissions value that is not an
		// integer throws out of init.
		strPort = param("port", "");
		model = Integer.parseInt(param("model", "0"));
		permissions = Integer.parseInt(param("permissions", "0"));
		timeZone = param("timezone", TimeZone.getDefault().getID());
		langStrings = loadStrings("/langStrings.properties");
		langStrings_due = loadStrings("/langStrings_due.properties");
		// Used to centre the wait and results dialogs and to size the graph.
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// CLASS|nr|name, DEV|uid|realuid|name|onoff_id|defrost_id|cooling_id|spmask1|spmask2,
		// engine<i>|classNr|spUid|canccompIndex|chkInterval|runInterval|runTime|minPress|maxPress
		String[][] saved = new String[MAX_ASPIRAS][];
		// Any exception ends the reading at that line; what was read before it is kept and the
		// windows are built from it.
		try {
			BufferedReader in = post("aspira_load.cgi", "");
			String line;
			while ((line = in.readLine()) != null) {
				// Lines whose first field is none of the three kinds are skipped.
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
					// Stored before the count is increased, so devData[0..devDatanr-1] are always
					// filled.
					devData[devDatanr++] = dev;
				} else if (f[0].startsWith("engine")) saved[Integer.parseInt(f[0].substring(6))] = f;
			}
			in.close();
		} catch (Exception err) {System.err.println("Load error: " + err);}

		// The main dialog has no owner frame, so it stands on its own outside the applet.
		mainJDialog = new JDialog((Frame) null, langStrings[0]);
		Container main = mainJDialog.getContentPane();
		main.setLayout(new GridLayout(2, 1));
		JPanel row = new JPanel();
		// Commands operParam0 to operParam3, while the labels count from 1.
		for (i = 0; i < MAX_ASPIRAS; i++) row.add(button(langStrings[1] + " " + (i + 1), "operParam" + i));
		main.add(row);
		row = new JPanel();
		classesList3 = classCombo();
		row.add(classesList3);
		row.add(button(langStrings[2], "showRes"));
		main.add(row);
		mainJDialog.pack();
		mainJDialog.setLocationRelativeTo(null);

		// Builds one dialog per engine, filled from saved[i] when the load gave that engine a
		// line.
		for (i = 0; i < MAX_ASPIRAS; i++) {
			String[] s = saved[i];
			paramWindow[i] = new JDialog(mainJDialog, langStrings[1] + " " + (i + 1));
			Container c = paramWindow[i].getContentPane();
			// Two columns: each label is followed by its field.
			c.setLayout(new GridLayout(0, 2));
			classesList4[i] = classCombo();
			classesList4b[i] = new JComboBox();
			for (k = 0; k < devDatanr; k++) {
				// Adding 1000 and dropping the first digit pads to three digits: uid 7 gives
				// "1007", shown as "007".
				classesList4b[i].addItem(String.valueOf(1000 + devData[k].uid).substring(1) + " " + devData[k].nomeDisp_orig);
				// The saved uid is parsed, so "007" matches uid 7; with duplicates the last match
				// stays selected.
				if (s != null && devData[k].uid == Integer.parseInt(s[2])) classesList4b[i].setSelectedIndex(k);
			}
			// Its index, 0 or 1, indexes sp_graph.
			canccomp[i] = new JComboBox(new String[] {langStrings[15], langStrings[16]});
			if (s != null) {
				// The class is chosen by its name, since the chooser lists names and not numbers.
				classesList4[i].setSelectedItem(devClasses[Integer.parseInt(s[1])].className);
				canccomp[i].setSelectedIndex(Integer.parseInt(s[3]));
			}
			Component[] fields = {classesList4[i], classesList4b[i], canccomp[i]};
			// Eight rows with labels 3 to 10: rows 0-2 hold the choosers, rows 3-7 the text
			// fields, taken from s[k+1], so row 3 gets s[4] and row 7 gets s[8].
			for (k = 0; k < 8; k++) {
				c.add(new JLabel(langStrings[3 + k]));
				if (k < 3) c.add(fields[k]);
				else c.add(textFields[k - 3][i] = new JTextField(s == null ? "" : s[k + 1], 6));
			}
			// All four dialogs share these commands; actionPerformed finds the engine by the
			// dialog the button sits in.
			c.add(button(langStrings[11], "saveParam"));
			c.add(button(langStrings[12], "restartParam"));
			c.add(button(langStrings[48], "closeParam"));
			paramWindow[i].pack();
			paramWindow[i].setLocationRelativeTo(null);
		}

		// A 200 by 80 box centred on the screen.
		waitWindow2 = new JDialog(mainJDialog, langStrings[14]);
		waitWindow2.getContentPane().add(new JLabel(langStrings[14], JLabel.CENTER));
		waitWindow2.setBounds(screenSize.width / 2 - 100, screenSize.height / 2 - 40, 200, 80);
	}

	/**
	 * Only the main dialog is shown; the others open from its buttons.
	 */
	public void start() {
		mainJDialog.setVisible(true);
	}

	/**
	 * Runs for every button, and also runs on the save threads, which pass a made-up operParam
	 * event to reopen an engine's dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		int i;
		if (cmd.startsWith("operParam")) {
			// "operParam" has nine characters, so "operParam2" gives engine 2.
			lastEngineWorking = Integer.parseInt(cmd.substring(9));
			paramWindow[lastEngineWorking].setVisible(true);
		} else if (cmd.equals("saveParam") || cmd.equals("restartParam")) {
			// the thread opens this engine's window again when the save is done
			Window w = SwingUtilities.getWindowAncestor((Component) e.getSource());
			// The engine is found by comparing dialogs, since all engines send the same command.
			for (i = 0; i < MAX_ASPIRAS; i++) if (paramWindow[i] == w) lastEngineWorking = i;
			w.setVisible(false);
			waitWindow2.setVisible(true);
			// Each thread hides the wait box and reopens this engine's dialog when done.
			if (cmd.equals("saveParam")) new SaveThread(this).start();
			else new SaveRestartThread(this).start();
		} else if (cmd.equals("closeParam")) {
			SwingUtilities.getWindowAncestor((Component) e.getSource()).setVisible(false);
		} else if (cmd.equals("showRes")) {
			// Clears the marks of the previous result; 10 means not in the first line.
			for (i = 0; i < devDatanr; i++) {
				devData[i].wasInTable = false;
				devData[i].wasInTable_first3 = false;
				devData[i].wasInTable_pos = 10;
			}
			waitWindow2.setVisible(true);
			new LastResultsThread(this).start();
		} else if (cmd.equals("resetDo")) {
			waitWindow2.setVisible(true);
			new ResetThread(this).start();
		} else if (cmd.equals("closeRes")) {
			resWindow.setVisible(false);
		} else if (cmd.equals("graphRes")) {
			// the devices of the results, the first row's checked
			devicesWin = new JDialog(resWindow, langStrings[17]);
			devicesWin.getContentPane().setLayout(new GridLayout(0, 1));
			// Sized for every device, though only those marked wasInTable get a box.
			windowCBS = new JCheckBox[devDatanr];
			windowIndexes = new int[devDatanr];
			totalIndexes = 0;
			for (i = 0; i < devDatanr; i++) if (devData[i].wasInTable) {
				// Boxes of first-line devices start checked.
				windowCBS[totalIndexes] = new JCheckBox(devData[i].nomeDisp_orig, devData[i].wasInTable_first3);
				windowIndexes[totalIndexes] = i;
				devicesWin.getContentPane().add(windowCBS[totalIndexes++]);
			}
			devicesWin.getContentPane().add(button(langStrings[47], "graphDo"));
			devicesWin.pack();
			devicesWin.setLocationRelativeTo(resWindow);
			// Shown after this event is handled.
			SwingUtilities.invokeLater(new ShowDevicesWin(this));
		} else if (cmd.equals("graphDo")) {
			devicesWin.setVisible(false);
			// one slot more than the points read: GraphApplet reads until a null
			graphData = new String[MAX_DISP_GRAPH][MAX_DATA_GRAPH + 1];
			spData = new String[MAX_SPDATA_GRAPH + 1];
			waitWindow2.setVisible(true);
			new GraphThread(this).start();
		}
	}

	/** Sends every engine's parameters to aspira_save.cgi. */
	public void saveAll() {
		// For example engine 0 with class 3, device "007 name", choice 1 and fields 15, 30, 10, 2,
		// 5 gives "engine0\n3|007|1|15|30|10|2|5\n".
		String body = "";
		for (int i = 0; i < MAX_ASPIRAS; i++) {
			// getClassNR turns the chooser index into the class number; with nothing selected it
			// gives -1.
			body += "engine" + i + "\n" + getClassNR(classesList4[i].getSelectedIndex()) + "|"
					+ ((String) classesList4b[i].getSelectedItem()).substring(0, 3) + "|" + canccomp[i].getSelectedIndex();
			for (int k = 0; k < textFields.length; k++) body += "|" + textFields[k][i].getText();
			body += "\n";
		}
		try {
			// Only the request matters; the reply is closed unread.
			post("aspira_save.cgi", body).close();
		} catch (Exception err) {System.err.println("Save error: " + err);}
	}

	/** The class number of a class chooser's index: the choosers list the classes by number. */
	public int getClassNR(int index) {
		// Counts down the index at each defined class: with classes 2, 5 and 9, index 1 skips 2
		// and returns 5; an index of -1 or past the end returns -1.
		for (int nr = 0; nr < devClasses.length; nr++) if (devClasses[nr] != null && index-- == 0) return nr;
		return -1;
	}

	/** "hh:mm:ss dd/mm/yyyy" in the applet's time zone. */
	public String createMyDate(long millis) {
		// A new formatter on each call, set to the applet's zone, so millis 0 gives midnight of
		// the epoch in that zone.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return format.format(new Date(millis));
	}

	private String param(String name, String def) {
		// Only a missing parameter gets the default; an empty value is kept.
		String value = getParameter(name);
		return value == null ? def : value;
	}

	/** A resource's strings, at the indexes that are their keys. */
	private String[] loadStrings(String resource) {
		// Keys must be integers from 0 to 99; a missing resource leaves all 100 slots null.
		String[] strings = new String[100];
		Properties p = new Properties();
		try {
			p.load(getClass().getResourceAsStream(resource));
		} catch (Exception err) {System.err.println(resource + ": " + err);}
		for (Enumeration keys = p.propertyNames(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			// A key that is not an integer throws out of loadStrings, and so out of init.
			strings[Integer.parseInt(key)] = p.getProperty(key);
		}
		return strings;
	}

	/** Posts the body to a CGI script of the applet's host and returns its reply. */
	private BufferedReader post(String cgi, String body) throws Exception {
		URLConnection conn = new URL("http://" + getCodeBase().getHost() + strPort + "/cgi-bin/" + cgi).openConnection();
		// Writing a body makes the HTTP request a POST.
		conn.setDoOutput(true);
		PrintWriter out = new PrintWriter(conn.getOutputStream());
		out.print(body);
		// The body must be sent and closed before the reply is asked for.
		out.close();
		return new BufferedReader(new InputStreamReader(conn.getInputStream()));
	}

	private JButton button(String label, String command) {
		JButton b = new JButton(label);
		b.setActionCommand(command);
		// Every button reports to the applet's actionPerformed.
		b.addActionListener(buttonListener);
		return b;
	}

	/** A chooser of the class names, by class number. */
	private JComboBox classCombo() {
		// Lists the names by rising class number, the order getClassNR counts in.
		JComboBox combo = new JComboBox();
		for (int nr = 0; nr < devClasses.length; nr++) if (devClasses[nr] != null) combo.addItem(devClasses[nr].className);
		return combo;
	}

	/** Draws table cells and headers in the given colours. */
	public class MyRenderer extends DefaultTableCellRenderer {
		/**
		 * One renderer for a whole column; it centres the text.
		 */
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

	/**
	 * Shows the devices window later on the event thread.
	 */
	static class ShowDevicesWin implements Runnable {

		private final Aspira aspira;

		ShowDevicesWin(final Aspira aspira) {
			this.aspira = aspira;
		}

		public void run() {
			aspira.devicesWin.setVisible(true);
		}
	}

	/**
	 * Empties from_e's text when run.
	 */
	static class ClearFromE implements Runnable
	{
	 private final Aspira aspira;
	     ClearFromE (Aspira aspira) {this.aspira = aspira;}
		public void run() {
		aspira.from_e.setText("");
		}
	}

	/**
	 * Fetches the last results of the chosen class from aspira-lastdata.cgi and shows them in a
	 * new results dialog with two tables. Each reply line has a data part, a "/", and a last
	 * column; the data part is a time in seconds, up to three groups uid|value|sTime|stMan, then
	 * an optional device uid for the second table. Along the way it marks devices for the graph
	 * window, sets sTime and sets lastEngineWorking to the first engine showing the chosen class.
	 * Any exception shows langStrings[49] with the error and hides the wait box.
	 */
	static class LastResultsThread extends Thread
	{

	 private final Aspira aspira;
	     LastResultsThread (Aspira aspira) {this.aspira = aspira;}
	  public void run() {
	    int i,i2;
	    BufferedReader intxt=null;
	    try {
        
	       // Connection opened before the engine search so the class number is known for the body.
	       URL sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/aspira-lastdata.cgi");
	       URLConnection connSC = sURL.openConnection();
	       int clNR = aspira.getClassNR(aspira.classesList3.getSelectedIndex());
                                  
	     connSC.setDoOutput(true);
	     PrintWriter out = new PrintWriter(connSC.getOutputStream());
	     // The body is a single line such as "CLASS=5".
	     out.println("CLASS="+clNR );
	     out.close();

    
	    // Stays -1 when no engine shows this class.
	    aspira.lastEngineWorking=-1;
	    boolean done=false;
	    // The first engine whose class chooser shows the class's name wins.
	    if (aspira.devClasses[clNR] !=null) 
	    for(i=0;(done==false) && (i<aspira.MAX_ASPIRAS);i++) 
	     if (aspira.devClasses[clNR].className.equals(aspira.classesList4[i].getSelectedItem())){aspira.lastEngineWorking=i;done=true;}
     
	        intxt = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
	        String line;
	        // 24 lines at most; of the 14 columns, 13 are shown, matching colNames.
	        Object rowData[] [] = new Object[24] [14];
	        // Second table: time, device name, check interval.
	        Object rowData2[] [] = new Object[aspira.AMAXCANCPRESSIONE][3];//col=3
       
	        int col,row,row2,comp,uid;
	        // After the first row of the second table this turns false, so that table has at most
	        // one row.
	        boolean first_data=true;
	        row2=0;
	        row=0;
        
	        while ((line = intxt.readLine()) != null) { 
	           col=0;
	           StringTokenizer st = new StringTokenizer(line,"/");
	           String data = st.nextToken();
	           // The first token is seconds, times 1000 for createMyDate; then each of up to three
	           // groups fills a name, value and stMan column, with an empty spacer column after
	           // the first two groups, giving columns 1-3, 5-7 and 9-11.
	           StringTokenizer st2 = new StringTokenizer(data,"|");
	           //date
	           rowData[row][col++] = aspira.createMyDate((Long.parseLong(st2.nextToken()))*1000); 
          
	           //first 3 devflow_utils
	           for(i=0;(st2.hasMoreTokens()) && (i<3);i++) {
	             // Each group takes four tokens: uid, value, sTime, stMan.
	             uid = Integer.parseInt(st2.nextToken());
             
	             data = st2.nextToken();
             
	             //lookforit
	             for(i2=0;i2<aspira.devDatanr;i2++) 
	             if ((aspira.devData[i2].realuid == uid) && (data.equals("0.00")==false)) {
	                  // Every device with this realuid is marked; the last one's name stays in the
	                  // cell.
	                  aspira.devData[i2].wasInTable=true;
	                  // Only the first line sets the check box default and the slot used to order
	                  // graphs.
	                  if (row==0) 
	                  {aspira.devData[i2].wasInTable_first3=true; aspira.devData[i2].wasInTable_pos=i;}
	                  rowData[row][col]=aspira.devData[i2].nomeDisp_orig;
	                  }
             
	             // Skips the name column; a non-zero value with no matching device leaves it null.
	             col++; 
             
	             // "12.50" is shown as "12.50%"; a value of "0.00" blanks the name, value and
	             // stMan cells.
	             if (data.equals("0.00")==false) {           
	             rowData[row][col++]=data+"%";
	             data=st2.nextToken(); //sTime
	             // Only the first device of the first line sets sTime.
	             if ((row==0) && (i==0)) aspira.sTime=data;
	             //stMan
	             data=st2.nextToken();
	             rowData[row][col++]=data;
	             }
	             else {
	               // Undoes nothing set earlier but keeps the name cell blank for a "0.00" value.
	               rowData[row][col-1]="";
	               rowData[row][col]="";
	               col++;
	               //sTime
	               st2.nextToken(); 
	               //stMan
	               st2.nextToken();  
	               rowData[row][col++]="";
	               }
               
	             // Spacer columns 4 and 8 come after groups 0 and 1 only.
	             if (i<2) rowData[row][col++]="";
	             }
	             //cancpresso
	            if ((st2.hasMoreTokens()) && (row2<aspira.AMAXCANCPRESSIONE) && (first_data==true)) {
              
	              // The token left after the groups is the uid of the second table's device.
	              data = st2.nextToken();
	              // Copies the formatted time from column 0 of this line.
	              rowData2[row2][0]=rowData[row][0];
	              uid = Integer.parseInt(data);
	                          //lookforit
	             for(i2=0;i2<aspira.devDatanr;i2++) 
	             if (aspira.devData[i2].realuid == uid) {
	                  rowData2[row2][1]=aspira.devData[i2].nomeDisp_orig;
	                  }
	             comp = 0;
	       //use the engine's check interval, the first one if no engine matched
	             if (aspira.lastEngineWorking >=0) comp = aspira.lastEngineWorking;
	             // Shows that engine's check interval text as it stands in the dialog now.
	             rowData2[row2][2] = aspira.defCHKInterval[comp].getText(); 
	             row2++;
              
	             first_data=false;
              
	            }                      
	            // The text after "/" fills the next free column, which is 12 after three groups.
	            if (st.hasMoreTokens()) rowData[row][col++]=st.nextToken();
        
 
	          // Rows beyond the last line stay null and show empty.
	          row++;
           
	        }
        
	      //create 2nd table
      
	      String colNames2[] = {aspira.langStrings[41],  
	                           aspira.langStrings[42], 
	                           aspira.langStrings[43]};
 
	      //create 2nd table data
	      Object rowData3[] [] = new Object[row2][3];
	      // Copies only the filled rows, so the second table has row2 rows and no blank ones.
	      for (i=0;i<row2;i++) {
	      rowData3[i][0]=rowData2[i][0];
	      rowData3[i][1]=rowData2[i][1];
	      rowData3[i][2]=rowData2[i][2];
	      }
     
	      JTable table2 = new JTable(rowData3,colNames2);
	      table2.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	      // No cell is being edited, so this only makes sure no editor is left open.
	      table2.removeEditor();
     
	      // Disposes of any earlier results dialog, which is then replaced.
	      if (aspira.resWindow !=null) aspira.resWindow.dispose();
     
	      // Not modal, 1024 by 600 and centred.
	      aspira.resWindow=new JDialog(aspira.mainJDialog,aspira.langStrings[44],false);
	      aspira.resWindow.setBounds(aspira.screenSize.width/2-512,aspira.screenSize.height/2-300,1024,600);
	      aspira.resWindow.setResizable(false);
	      aspira.resWindow.getContentPane().setLayout(new GridBagLayout());
	      aspira.resWindow.setFont(aspira.appFont);
	      aspira.resWindow.getContentPane().setBackground(aspira.aspira_bg);
	      aspira.resWindow.getContentPane().setForeground(Color.black);
	      GridBagConstraints c = new GridBagConstraints();
     

    
    
	    // The first table sits in the top cell and takes all spare height (weighty 1).
	    c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth = 1;
	    c.gridheight = 1;
	    c.fill = GridBagConstraints.BOTH;
	    c.anchor=GridBagConstraints.CENTER;
	    c.weightx = 1.0;
	    c.weighty = 1.0;      
    
	    JScrollPane jtp = new  JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   
	    // The table goes into a panel rather than straight into the viewport, so its header is
	    // added here by hand at the top.
	    JPanel jtp_v = new JPanel();
	    jtp_v.setLayout(new BorderLayout());
      
    
	          //add headers
	        String colNames[] = {aspira.langStrings[34],
	                         aspira.langStrings[36]+" 1", 
	                         aspira.langStrings[38], 
	                         aspira.langStrings[39],
	                         "", 
	                         aspira.langStrings[36]+" 2", 
	                         aspira.langStrings[38], 
	                         aspira.langStrings[39],
	                         "", 
	                         aspira.langStrings[36]+" 3", 
	                         aspira.langStrings[38], 
	                         aspira.langStrings[39],
	                         aspira.langStrings[40]};
        
	        // Has 24 rows, counted from rowData, and 13 columns, counted from colNames.
	        JTable table = new JTable(rowData,colNames);
	        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	        table.removeEditor();
	        TableColumn column;
	        // Fixed widths: 120 for the time, 198 per name, 53 per value, 26 per stMan, 44 for the
	        // last column; columns 4 and 8 are 5-pixel spacers.
	        column = table.getColumnModel().getColumn(0);
	        column.setMinWidth(120); column.setResizable(false); column.setMaxWidth(120);
	        column = table.getColumnModel().getColumn(1);
	        column.setMinWidth(198); column.setResizable(false); column.setMaxWidth(198);
	        column = table.getColumnModel().getColumn(2);
	        column.setMinWidth(53); column.setResizable(false); column.setMaxWidth(53);
	        column = table.getColumnModel().getColumn(3);
	        column.setMinWidth(26); column.setResizable(false); column.setMaxWidth(26);
	        column = table.getColumnModel().getColumn(4);
	        column.setMinWidth(5); column.setResizable(false); column.setMaxWidth(5);
	        column = table.getColumnModel().getColumn(5);
	        column.setMinWidth(198); column.setResizable(false); column.setMaxWidth(198);
	        column = table.getColumnModel().getColumn(6);
	        column.setMinWidth(53); column.setResizable(false); column.setMaxWidth(53);
	        column = table.getColumnModel().getColumn(7);
	        column.setMinWidth(26); column.setResizable(false); column.setMaxWidth(26);
	        column = table.getColumnModel().getColumn(8);
	        column.setMinWidth(5); column.setResizable(false); column.setMaxWidth(5);
	        column = table.getColumnModel().getColumn(9);
	        column.setMinWidth(198); column.setResizable(false); column.setMaxWidth(198);
	        column = table.getColumnModel().getColumn(10);
	        column.setMinWidth(53); column.setResizable(false); column.setMaxWidth(53);
	        column = table.getColumnModel().getColumn(11);
	        column.setMinWidth(26); column.setMaxWidth(26);
	        column = table.getColumnModel().getColumn(12);
	        column.setMinWidth(44); column.setMaxWidth(44); column.setResizable(false);
        
	        // Header colours mark the three groups: red for the first, darker green for the
	        // second, blue for the third.
	        table.getColumnModel().getColumn(1).setHeaderRenderer(aspira.new MyRenderer(Color.RED,Color.WHITE));
	        table.getColumnModel().getColumn(2).setHeaderRenderer(aspira.new MyRenderer(Color.RED,Color.WHITE));
	        table.getColumnModel().getColumn(3).setHeaderRenderer(aspira.new MyRenderer(Color.RED,Color.WHITE));
	        table.getColumnModel().getColumn(5).setHeaderRenderer(aspira.new MyRenderer(Color.GREEN.darker(),Color.WHITE));
	        table.getColumnModel().getColumn(6).setHeaderRenderer(aspira.new MyRenderer(Color.GREEN.darker(),Color.WHITE));
	        table.getColumnModel().getColumn(7).setHeaderRenderer(aspira.new MyRenderer(Color.GREEN.darker(),Color.WHITE));
	        table.getColumnModel().getColumn(9).setHeaderRenderer(aspira.new MyRenderer(Color.BLUE,Color.WHITE));
	        table.getColumnModel().getColumn(10).setHeaderRenderer(aspira.new MyRenderer(Color.BLUE,Color.WHITE));
	        table.getColumnModel().getColumn(11).setHeaderRenderer(aspira.new MyRenderer(Color.BLUE,Color.WHITE));
        
	        // The time and last column get grey headers.
	        table.getColumnModel().getColumn(0).setHeaderRenderer(aspira.new MyRenderer_header());
	        table.getColumnModel().getColumn(12).setHeaderRenderer(aspira.new MyRenderer_header());
	        // All 13 columns draw white cells with centred text.
	        for (i=0;i<13;i++) table.getColumnModel().getColumn(i).setCellRenderer(aspira.new MyRenderer_cell());
        
	        jtp_v.add(table.getTableHeader(),BorderLayout.PAGE_START); 
	        jtp_v.add(table,BorderLayout.CENTER); 

	        jtp.getViewport().add(jtp_v);
        
	        aspira.resWindow.getContentPane().add(jtp,c);
        
         
	    //second area - cancpressioni
    
   
        
	      c.gridy=c.gridy+1;
	      // The title row gets no spare height.
	      c.weighty = 0;
	      c.anchor=GridBagConstraints.CENTER;
	      c.fill = GridBagConstraints.BOTH;
      
	      JPanel jtp_title = new JPanel();
	      JLabel jtl = new JLabel(aspira.langStrings[45],JLabel.CENTER);
	      jtp_title.add(jtl);
	      aspira.resWindow.getContentPane().add(jtp_title,c);
      
      
	      c.gridy=c.gridy+1;
	      // The second table takes a tenth of the weight the first table has.
	      c.weighty = 0.1;
	      JScrollPane jtp2 = new  JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
     
           
	      JPanel jtp_v2 = new JPanel();
	      jtp_v2.setLayout(new BorderLayout());
      
         
	        //set headers
        
	        jtp_v2.add(table2.getTableHeader(),BorderLayout.PAGE_START); 
	        jtp_v2.add(table2,BorderLayout.CENTER); 
    
	        table2.getColumnModel().getColumn(0).setHeaderRenderer(aspira.new MyRenderer_header());
	        table2.getColumnModel().getColumn(1).setHeaderRenderer(aspira.new MyRenderer_header());
	        table2.getColumnModel().getColumn(2).setHeaderRenderer(aspira.new MyRenderer_header());
	        table2.getColumnModel().getColumn(0).setCellRenderer(aspira.new MyRenderer_cell());
	        table2.getColumnModel().getColumn(1).setCellRenderer(aspira.new MyRenderer_cell());
	        table2.getColumnModel().getColumn(2).setCellRenderer(aspira.new MyRenderer_cell());
        
	        jtp2.getViewport().add(jtp_v2);
        
	        aspira.resWindow.getContentPane().add(jtp2,c);
        
	      // The button row goes in the last cell with no spare height.
	      c.gridy=c.gridy+1;
	      c.weighty = 0.0;
      
	      JPanel jtp3= new JPanel();
	      jtp3.setBackground(aspira.aspira_bg);
      
	      JButton jtb = new JButton(aspira.langStrings[46]);
	      jtb.setActionCommand("resetDo");
	      jtb.addActionListener(aspira.buttonListener); 
      
	      //check permissions
	      if (aspira.permissions==1) jtp3.add(jtb);
      
	      // Opens the devices window through the graphRes command.
	      jtb = new JButton(aspira.langStrings[47]);
	      jtb.setActionCommand("graphRes");
	      jtb.addActionListener(aspira.buttonListener); 
	       jtp3.add(jtb);
      
	      jtb = new JButton(aspira.langStrings[48]);
	      jtb.setActionCommand("closeRes");
	      jtb.addActionListener(aspira.buttonListener); 
	      jtp3.add(jtb);
      
      
	      aspira.resWindow.getContentPane().add(jtp3,c);
	      // Hidden before the results show; hidden again below for the error path.
	      aspira.waitWindow2.setVisible(false);
	      aspira.resWindow.setVisible(true);

	    } catch (Exception err){System.err.println(err); JOptionPane.showMessageDialog(aspira.mainJDialog, aspira.langStrings[49]+"\n"+err);}
	    // intxt is still null when the failure came before the reply; the exception is swallowed.
	    try {intxt.close();} catch (Exception err) {}
	    aspira.waitWindow2.setVisible(false);
	  }
	}

	/**
	 * Posts "restart-engine" and "1" to aspira_save.cgi, then saves every engine's parameters
	 * through saveAll in a second request, even when the first failed.
	 */
	static class ResetThread extends Thread
	{
	 private final Aspira aspira;
	     ResetThread (Aspira aspira) {this.aspira = aspira;}
	  public void run() {
	    try {
   
	    URL sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/aspira_save.cgi");
	    URLConnection connSC = sURL.openConnection();
	    connSC.setDoOutput(true);
	    PrintWriter out = new PrintWriter(connSC.getOutputStream());
	    out.println("restart-engine");
	    out.print("1\n");
	    //flush
	    out.close();
	    BufferedReader in = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
  
	    // Opening the reply completes the request; it is closed unread.
	    in.close();
	    }catch (Exception err){System.err.println("Save error: " + err);}
	    aspira.saveAll();
	    aspira.waitWindow2.setVisible(false);

	  }
	}

	/**
	 * Fetches the checked devices' data from aspira-getgraphdata.cgi, then the engine's set-point
	 * data, and opens a new GraphApplet with both. The engine is lastEngineWorking when above 0,
	 * else engine 0; its run interval and run time, set-point device and pressures shape the
	 * queries and the graph. A failed device is skipped and a failed set-point fetch leaves spData
	 * empty; the graph opens either way.
	 */
	static class GraphThread extends Thread
	{
	 private final Aspira aspira;
	     GraphThread (Aspira aspira) {this.aspira = aspira;}
		public void run() {
	        //graph part
	        int id=0;
	        //use the engine that matched the shown class, if any
	        if (aspira.lastEngineWorking >0) id=aspira.lastEngineWorking;
	        // Engine 0 and no match both give id 0, so the two cases act alike.
	        int i,i2,intervall,runtime, devitoopos;
        
	        aspira.graphedDevs=0;
	        // Minutes to seconds: "15" gives 900; text that does not parse gives 60.
	        try {intervall = Integer.parseInt(aspira.runInterval[id].getText())*60;} catch (Exception err) {intervall=60;}
	        try {runtime = Integer.parseInt(aspira.runTime[id].getText())*60;} catch (Exception err) {runtime=60;} 
	        String tmp = "";
	        // Three passes take the checked devices of first-line slots 0, 1, 2 in turn, so with A
	        // in slot 2, B in slot 0 and C not in the first line, the order is B, A, then C from
	        // the second loop.
	        String[] graphDname = new String[aspira.MAX_DISP_GRAPH];
      
	      //ordine come nei risultati che mostro
	        for (devitoopos=0;devitoopos<3;devitoopos++)
	        for (i=0;i<aspira.totalIndexes;i++) {
	          //check it its selected
	            if ((aspira.windowCBS[i].isSelected()) && (aspira.graphedDevs<aspira.MAX_DISP_GRAPH) && (aspira.devData[aspira.windowIndexes[i]].wasInTable_pos==devitoopos))  
	                try{
                  
	                    URL sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/aspira-getgraphdata.cgi");
	                    URLConnection connSC = sURL.openConnection();
	                    //spost uid=x
	                    connSC.setDoOutput(true);
	                    PrintWriter out = new PrintWriter(connSC.getOutputStream());
						// For example "UID=105&INTE=900&RTIME=600&START=" followed by sTime.
						tmp = 
	                  "UID="+aspira.devData[aspira.windowIndexes[i]].realuid+
	                  "&INTE="+intervall+
	                  "&RTIME="+runtime+                   
	                  "&START="+aspira.sTime;
						// Model 500 also sends the device's three engine ids.
						if (aspira.model==500) {
							//add engine values
							tmp = tmp + "&XWEB=500" + 
								"&ONOFFID="+aspira.devData[aspira.windowIndexes[i]].onoff_id + 
								"&DEFROSTID="+aspira.devData[aspira.windowIndexes[i]].defrost_id+ 
								"&COOLINGID="+aspira.devData[aspira.windowIndexes[i]].cooling_id;
						
						}
		  
	                    out.println(tmp);
	                    out.close();
	                    BufferedReader intxt = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
	                    i2=0;
	                    // Lines past MAX_DATA_GRAPH are left unread.
	                    while (((tmp = intxt.readLine()) != null) && (i2<aspira.MAX_DATA_GRAPH))   {
	                        aspira.graphData[aspira.graphedDevs][i2++]=tmp;
	                    }
	                    graphDname[aspira.graphedDevs]=aspira.devData[aspira.windowIndexes[i]].nomeDisp_orig;
	                    // Only counted when the whole fetch worked; a device that failed midway
	                    // has its row overwritten by the next one.
	                    aspira.graphedDevs++;
	                    intxt.close();
	            }catch (Exception err){System.err.println("nerr:"+err);}
	        }
	       //fill last
	        for (i=0;i<aspira.totalIndexes;i++) {
	          //check it its selected
	            if ((aspira.windowCBS[i].isSelected()) && (aspira.graphedDevs<aspira.MAX_DISP_GRAPH) && (aspira.devData[aspira.windowIndexes[i]].wasInTable_pos==10))  
	                try{
	                    // This loop takes the checked devices outside the first line, in devData
	                    // order, after the first three passes.
	                    URL sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/aspira-getgraphdata.cgi");
	                    URLConnection connSC = sURL.openConnection();
	                    //spost uid=x
	                    connSC.setDoOutput(true);
	                    PrintWriter out = new PrintWriter(connSC.getOutputStream());
	                    tmp = 
	                  "UID="+aspira.devData[aspira.windowIndexes[i]].realuid+
	                  "&INTE="+intervall+
	                  "&RTIME="+runtime+                   
	                  "&START="+aspira.sTime;
						if (aspira.model==500) {
							//add engine values
							tmp = tmp + 
							"&XWEB=500" + 
							"&ONOFFID="+aspira.devData[aspira.windowIndexes[i]].onoff_id + 
							"&DEFROSTID="+aspira.devData[aspira.windowIndexes[i]].defrost_id+ 
							"&COOLINGID="+aspira.devData[aspira.windowIndexes[i]].cooling_id;
					  }
          
	                    out.println(tmp);
	                    out.close();
	                    BufferedReader intxt = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
	                    i2=0;
	                    while (((tmp = intxt.readLine()) != null) && (i2<aspira.MAX_DATA_GRAPH))   {
	                        aspira.graphData[aspira.graphedDevs][i2++]=tmp;
	                    }
	                    graphDname[aspira.graphedDevs]=aspira.devData[aspira.windowIndexes[i]].nomeDisp_orig;
	                    aspira.graphedDevs++;
	                    intxt.close();
	            }catch (Exception err){System.err.println("nerr:"+err);}
	        }
	        // The set-point device's chooser text, passed to the graph as its name.
	        String spname="";
	        //leggi sp
	        try {
	            String sp_utente="";
	            int sp_dev=-1;
	            // The first three characters of the chooser item give the uid, as written by init.
	            i2=Integer.parseInt(((String)aspira.classesList4b[id].getSelectedItem()).substring(0,3));
	            spname=(String)aspira.classesList4b[id].getSelectedItem();
	            System.err.println(spname);
	            // Takes the realuid and the mask chosen by canccomp of the device whose uid
	            // matches.
	            for (int p=0;p<aspira.devDatanr;p++)
	            if (aspira.devData[p].uid==i2) {sp_dev=aspira.devData[p].realuid;sp_utente=aspira.devData[p].sp_graph[aspira.canccomp[id].getSelectedIndex()];}
	            String query="";
	            URL sURL;
	            if (aspira.model == 500) {
					// Starts 86400*2 seconds, that is 172800, before sTime and ends at sTime, so
					// sTime must be numeric seconds.
					String start_sp = ""+(Long.parseLong(aspira.sTime)-(86400*2));
					query = "pg=15&UID="+sp_dev+"&StartTime="+start_sp+"&EndTime="+aspira.sTime+"&Mask="+sp_utente+"&Density=60";
					// This URL is built without strPort.
					sURL = new URL("http://"+aspira.getCodeBase().getHost()+"/cgi-bin/viewLog.cgi");
				} else {
					// The other models post a command line to nph-graphdata.cgi that ends with the
					// point cap MAX_SPDATA_GRAPH.
					query="xjstat 61 2 "+sp_dev+" 0 6666666666 200 "+sp_utente+" - - - - "+aspira.MAX_SPDATA_GRAPH+" 1";
					sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/nph-graphdata.cgi");
				}
				System.err.println("Per il SP: " + query);
	                    URLConnection connSC = sURL.openConnection();
	                    //spost uid=x
	                    connSC.setDoOutput(true);
	                    PrintWriter out = new PrintWriter(connSC.getOutputStream());
                    
	                    out.println(query);
	                    out.close();
	                    BufferedReader intxt = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
	                    i2=0;
	                    // Non-500 replies carry header lines up to the first empty line; model 500
	                    // replies have one line to skip.
	                    if (aspira.model != 500) {
	                        while (intxt.readLine().equals("")==false)  {}
	                    } else {
							intxt.readLine();
						}
						// Reading stops at the end, at the cap, or at a "LOADOK" line.
						while (((tmp = intxt.readLine()) != null) && (i2<aspira.MAX_SPDATA_GRAPH) &&(!tmp.equals("LOADOK")))   {
	                        aspira.spData[i2++]=tmp;
	                    }
	                    intxt.close();
	        } catch (Exception err){System.err.println("nerr sp:"+err);}
            
	     // Hidden before the graph is built on this thread.
	     aspira.waitWindow2.setVisible(false);  
	     // A new graph window for each request.
	     aspira.myGraph = new GraphApplet();
	     aspira.myGraph.multiRef=aspira.buttonListener;
	     aspira.myGraph.setBounds(0,0,aspira.screenSize.width,aspira.screenSize.height);
	     // Title is langStrings[51] and the engine's class name.
	     aspira.myGraph.setTitle(aspira.langStrings[51]+" - "+aspira.devClasses[aspira.getClassNR(aspira.classesList4[id].getSelectedIndex())].className);
	     boolean color=false;
	     // Colour is on only when the engine's class is the one shown in the results and an engine
	     // matched that class.
	     if (aspira.classesList4[id].getSelectedItem().equals(aspira.classesList3.getSelectedItem())) color=true;
	     //NOSPECIAL
	     if (aspira.lastEngineWorking==-1) color=false;
	     // A pressure that does not parse is passed as 0.
	     float minpress, maxpress;
	     try {minpress = Float.parseFloat(aspira.inp_minpress[id].getText());} catch (Exception err) {minpress=0;}
	     try {maxpress = Float.parseFloat(aspira.inp_maxpress[id].getText());} catch (Exception err) {maxpress=0;}
	     // Passes the fetched rows, their count and names, the set-point lines and name, the
	     // pressure limits, the colour flag and the model.
	     aspira.myGraph.init(aspira.graphData , aspira.graphedDevs, graphDname, 1,aspira.spData,spname,minpress,maxpress,color,aspira.model);
    
	     // Bounds are set again after show so the window fills the screen once displayed.
	     aspira.myGraph.repaint();
	     aspira.myGraph.show();
	     aspira.myGraph.setBounds(0,0,aspira.screenSize.width,aspira.screenSize.height);
	     aspira.myGraph.repaint();
	  }
	}

	/**
	 * Sends the same restart request as ResetThread, saves all engines, then reopens the engine
	 * dialog that was hidden when the button was pressed.
	 */
	static class SaveRestartThread extends Thread {

		private final Aspira aspira;

		SaveRestartThread(final Aspira aspira) {
			this.aspira = aspira;
		}

		public void run() {
			try {
				URL url = new URL("http://" + aspira.getCodeBase().getHost()
						+ aspira.strPort + "/cgi-bin/aspira_save.cgi");
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.println("restart-engine");
				out.print("1\n");
				out.close();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
				in.close();
			} catch (Exception e) {
				System.err.println("Save error: " + e);
			}
			// Runs after the restart post whether or not it failed.
			aspira.saveAll();
			aspira.waitWindow2.setVisible(false);
			// Reuses the dispatcher from this thread to show the dialog of lastEngineWorking,
			// which actionPerformed set before starting the thread.
			aspira.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					"operParam" + aspira.lastEngineWorking));
		}
	}

	/**
	 * Saves all engines, hides the wait box, then reopens the dialog of the engine whose save
	 * button was pressed.
	 */
	static class SaveThread extends Thread {

		private final Aspira aspira;

		SaveThread(final Aspira aspira) {
			this.aspira = aspira;
		}

		public void run() {
			aspira.saveAll();
			aspira.waitWindow2.setVisible(false);
			aspira.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					"operParam" + aspira.lastEngineWorking));
		}
	}
}
