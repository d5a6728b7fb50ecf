/*
 * Exercises the graph window's zoom, drag, scroll, manual scale, save and load, grid and
 * crosshair. The GraphApplet is built directly from generated data rather than from the server.
 * One Aspira is shared by the whole class for multiRef and the array sizes. Each test gets a fresh
 * two-series graph and records its opening view in sx, ex, sy and ey, which every expected view is
 * measured from. Mouse and key input run on the event thread through invokeAndWait, so the view
 * has changed before the assertions run. Clicks that open dialogs use invokeLater and a wait
 * instead.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The graph window's jobs, through GraphApplet as Aspira's graph thread drives it. */
public class GraphWindowTest {

	static StandIn server;
	static Aspira aspira;
	/**
	 * Start of the generated data in seconds; the points fall at T0 + 60·i for i from 0 to 60,
	 * covering one hour.
	 */
	static final long T0 = 1796122800L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	GraphApplet graph;
	/**
	 * The view right after opening; assertView's tolerance and every expected view in the tests
	 * are derived from it.
	 */
	long sx, ex;
	float sy, ey;

	@BeforeClass
	public static void openAspira() throws Exception {
		server = StandIn.onFreePort();
		aspira = server.openAspira("300", "1");
	}

	@AfterClass
	public static void closeAspira() throws Exception {
		server.close();
	}

	/** A graph window as Aspira's graph thread opens it: two series of an hour, a point a minute, and a setpoint. */
	static GraphApplet open(int series) throws Exception {
		// Rows are sized by the Aspira limits, and unused cells stay null.
		String[][] data = new String[aspira.MAX_DISP_GRAPH][aspira.MAX_DATA_GRAPH + 1];
		for (int k = 0; k < series; k++)
			for (int i = 0; i <= 60; i++) data[k][i] = (T0 + 60 * i) + "/date/" + (20 + k * 30 + i / 2f);
		String[] sp = new String[aspira.MAX_SPDATA_GRAPH + 1];
		// Five setpoint points 15 minutes apart, from -12 up to -10 in steps of 0.5.
		for (int i = 0; i < 5; i++) sp[i] = (T0 + 900 * i) + "/date/" + (-12 + i / 2f);
		GraphApplet graph = new GraphApplet();
		graph.multiRef = aspira;
		graph.setBounds(0, 0, 900, 600);
		graph.setTitle("Cooling graph - Meat cabinets");
		graph.init(data, series, new String[] {"Meat cabinet 1", "Meat cabinet 2"}, 1, sp, "009 Suction rack", -30, -5, true, aspira.model);
		graph.repaint();
		graph.setVisible(true);
		// Waits until the plot panel has a width, then sleeps and repaints once more so that the
		// sizes and view the tests read are in place.
		StandIn.waitFor(() -> graph.thisGraph.getWidth() > 0);
		Thread.sleep(300);
		graph.repaint();
		return graph;
	}

	@Before
	public void openGraph() throws Exception {
		graph = open(2);
		sx = graph.disp_start_x;
		ex = graph.disp_end_x;
		sy = graph.disp_start_y;
		ey = graph.disp_end_y;
	}

	@After
	public void closeGraph() {
		graph.dispose();
	}

	MouseEvent mouse(int id, int x, int y, int modifiers) {
		return new MouseEvent(graph.thisGraph, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
				(modifiers & InputEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
	}

	/** Press, release and click, as a person's click. */
	void click(int x, int y, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			graph.thisGraph.dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers));
			graph.thisGraph.dispatchEvent(mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers));
			graph.thisGraph.dispatchEvent(mouse(MouseEvent.MOUSE_CLICKED, x, y, modifiers));
		});
	}

	void key(int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> graph.thisGraph.keyPressed(new KeyEvent(graph.thisGraph, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The view, to a pixel. */
	void assertView(long startX, long endX, float startY, float endY) {
		// The tolerance is one pixel's worth of the opening span: the span divided by the plot's
		// width or height in pixels, in integer division for x.
		assertEquals(startX, graph.disp_start_x, (ex - sx) / graph.x_end);
		assertEquals(endX, graph.disp_end_x, (ex - sx) / graph.x_end);
		assertEquals(startY, graph.disp_start_y, (ey - sy) / graph.y_end);
		assertEquals(endY, graph.disp_end_y, (ey - sy) / graph.y_end);
	}

	@Test
	public void drawsTheSeriesAndTheSetpointScale() {
		assertEquals(2, graph.valuesDisplayed);
		assertEquals(T0 * 1000, graph.min_x);
		assertEquals((T0 + 3600) * 1000, graph.max_x);
		// the setpoint's own scale: its range and 0.6 more on each side
		assertEquals(-12.6f, graph.min_sp_y, 0.001);
		assertEquals(-9.4f, graph.max_sp_y, 0.001);
		assertEquals("Meat cabinet 2", graph.dati_legenda[1].getText());
	}

	@Test
	public void zoomByZoneAndItsLimits() throws Exception {
		int w = graph.x_end, h = graph.y_end;
		long span = ex - sx;
		float ySpan = ey - sy;
		// left click, top left zone: in by 1%, the left and top sides stay
		click(w / 6, h / 6, InputEvent.BUTTON1_MASK);
		assertView(sx, ex - span / 100, sy + ySpan / 100, ey);
		// Ctrl, bottom right zone: in by 3%, the right and bottom sides stay
		graph.setExtremes(sx, ex, sy, ey);
		click(w - 5, h - 5, InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
		assertView(sx + span * 3 / 100, ex, sy, ey - ySpan * 3 / 100);
		// right click in the middle at the data's extremes: out on y only, x stays within the data
		graph.setExtremes(sx, ex, sy, ey);
		click(w / 2, h / 2, InputEvent.BUTTON3_MASK);
		// Zooming out steps by 1/90 of the span on each side, against 1/100 when zooming in; x
		// cannot widen because the view already covers all the data.
		assertView(sx, ex, sy - ySpan / 90, ey + ySpan / 90);
		// inside the data x goes out too
		graph.setExtremes(sx + span / 4, ex - span / 4, sy, ey);
		click(w / 2, h / 2, InputEvent.BUTTON3_MASK);
		// Inside the data x widens too, but by span/180 on each side, half of y's step.
		assertView(sx + span / 4 - span / 180, ex - span / 4 + span / 180, sy - ySpan / 90, ey + ySpan / 90);
	}

	@Test
	public void dragARectangleThenClickInsideIt() throws Exception {
		int w = graph.x_end, h = graph.y_end;
		SwingUtilities.invokeAndWait(() -> {
			graph.thisGraph.dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, w / 4, h / 4, InputEvent.BUTTON1_MASK));
			graph.thisGraph.dispatchEvent(mouse(MouseEvent.MOUSE_DRAGGED, w / 2, h / 2, InputEvent.BUTTON1_MASK));
			graph.thisGraph.dispatchEvent(mouse(MouseEvent.MOUSE_RELEASED, w / 2, h / 2, InputEvent.BUTTON1_MASK));
		});
		// A drag only marks the rectangle: the view stays the same, and the title shows <-> until
		// the rectangle is used.
		assertView(sx, ex, sy, ey);
		assertTrue(graph.getTitle().contains("<->"));
		click(w / 3, h / 3, InputEvent.BUTTON1_MASK);
		long span = ex - sx;
		float ySpan = ey - sy;
		// The rectangle from a quarter to a half of the width and height becomes the view; screen
		// y grows downward, so those rows map to values from half to three quarters of the y span.
		assertView(sx + span / 4, sx + span / 2, sy + ySpan / 2, sy + ySpan * 3 / 4);
		// md_draw is cleared once the rectangle has been used.
		assertFalse(graph.md_draw);
	}

	@Test
	public void arrowsScrollWithinTheDataOnXOnly() throws Exception {
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_RIGHT);
		// With the view already at the data's edges, left and right leave it unchanged.
		assertView(sx, ex, sy, ey);
		long span = (ex - sx) / 4;
		graph.setExtremes(sx + span, sx + 2 * span, sy, ey);
		for (int i = 0; i < 30; i++) key(KeyEvent.VK_RIGHT);
		// After 30 right steps from a quarter-span view, the end stops at or before ex and less
		// than span/10 short of it.
		assertTrue(graph.disp_end_x <= ex && graph.disp_end_x + span / 10 > ex);
		// Scrolling keeps the view's width, to within a millisecond.
		assertEquals(span, graph.disp_end_x - graph.disp_start_x, 1);
		for (int i = 0; i < 40; i++) key(KeyEvent.VK_LEFT);
		assertTrue(graph.disp_start_x >= sx && graph.disp_start_x - span / 10 < sx);
		float ySpan = ey - sy;
		for (int i = 0; i < 20; i++) key(KeyEvent.VK_DOWN);
		// Y is not held inside the data: 20 down steps of 0.1 span move the start two spans lower,
		// and one up step brings it back by 0.1.
		assertEquals(sy - 2 * ySpan, graph.disp_start_y, 0.01);
		key(KeyEvent.VK_UP);
		assertEquals(sy - 1.9 * ySpan, graph.disp_start_y, 0.01);
	}

	@Test
	public void manualScaleValidInvalidCancelThenReset() throws Exception {
		SwingUtilities.invokeLater(() -> graph.manualJMenu.doClick());
		StandIn.waitFor(() -> graph.manualScale.isVisible());
		assertEquals("11:00:00|01/12/2026", graph.aMinX_h.getText() + ":" + graph.aMinX_m.getText() + ":" + graph.aMinX_s.getText() + "|"
				+ graph.aMinX_d.getText() + "/" + graph.aMinX_k.getText() + "/" + graph.aMinX_y.getText());
		// Moving the start's minutes from 00 to 10 moves disp_start_x by 600 seconds, 600000 ms.
		graph.aMinX_m.setText("10");
		graph.askMinY.setText("10");
		graph.askMaxY.setText("50");
		SwingUtilities.invokeAndWait(() -> graph.okMS.doClick());
		assertFalse(graph.manualScale.isVisible());
		// The typed y range 10 to 50 becomes 6 to 54, a tenth of the 40 span added on each side.
		assertView(sx + 600000, ex, 6, 54);

		// not a number: the error dialog, and the scale stays
		SwingUtilities.invokeLater(() -> graph.manualJMenu.doClick());
		StandIn.waitFor(() -> graph.manualScale.isVisible());
		graph.askMinY.setText("low");
		// invokeLater, so the test thread is free to wait for the error dialog while the click is
		// still being handled.
		SwingUtilities.invokeLater(() -> graph.okMS.doClick());
		StandIn.waitFor(() -> graph.errorScale.isVisible());
		SwingUtilities.invokeAndWait(() -> graph.cancelMSE.doClick());
		assertFalse(graph.errorScale.isVisible());
		SwingUtilities.invokeAndWait(() -> graph.cancelMS.doClick());
		StandIn.waitFor(() -> !graph.manualScale.isVisible());
		// Cancelling leaves the scale set earlier in place.
		assertView(sx + 600000, ex, 6, 54);

		SwingUtilities.invokeAndWait(() -> graph.resetJMenu.doClick());
		// Reset goes back to the view the graph opened with.
		assertView(sx, ex, sy, ey);
	}

	/** Answers the next file dialog with that file, as a person would. */
	static void answerFileDialog(File file) {
		// Runs on its own thread so the test can open the dialog while this thread waits for it;
		// the pause lets it finish showing before the file is set and the dialog is hidden, which
		// returns that choice. Any exception is swallowed, so the test then times out in its own
		// wait.
		new Thread(() -> {
			try {
				FileDialog[] dialog = new FileDialog[1];
				StandIn.waitFor(() -> {
					for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isVisible()) dialog[0] = (FileDialog) w;
					return dialog[0] != null;
				});
				Thread.sleep(300);
				dialog[0].setDirectory(file.getParent());
				dialog[0].setFile(file.getName());
				dialog[0].setVisible(false);
			} catch (Exception e) {}
		}).start();
	}

	@Test
	public void saveThenLoadGivesTheSameDataBack() throws Exception {
		File file = new File(folder.getRoot(), "graph.dat");
		// A view narrower than the data, so the load can be checked for restoring it.
		graph.setExtremes(sx + 60000, ex - 60000, 0, 100);
		answerFileDialog(file);
		SwingUtilities.invokeLater(() -> graph.saveJMenu.doClick());
		StandIn.waitFor(() -> file.length() > 0);
		// An empty invokeAndWait lets the event thread finish the rest of the save first.
		SwingUtilities.invokeAndWait(() -> {});

		// The reopened graph has one series, so two series after loading shows they came from the
		// file.
		GraphApplet loaded = open(1);
		answerFileDialog(file);
		SwingUtilities.invokeLater(() -> loaded.loadJMenu.doClick());
		StandIn.waitFor(() -> "graph.dat".equals(loaded.getTitle()));
		assertSameData(loaded);
		assertEquals(sx + 60000, loaded.disp_start_x);
		assertEquals(0, loaded.disp_start_y, 0);
		loaded.dispose();

		// the file of version 1.0: no validity lines
		List<String> lines = Files.readAllLines(file.toPath());
		// Keeps the 13 header lines, then for each of the two series its two heading lines and
		// only the last two of every point's three lines.
		List<String> old = new Vector<String>(lines.subList(0, 13));
		// The first header line carries the version.
		old.set(0, lines.get(0).replace("V1.1", "V1.0"));
		for (int i = 13, k = 0; k < 2; k++) {
			old.add(lines.get(i++));
			old.add(lines.get(i++));
			for (int p = 0; p < 61; p++, i += 3) old.addAll(lines.subList(i + 1, i + 3));
		}
		// 13 + 2·(2 + 61·2) = 261 lines.
		assertEquals(13 + 2 * (2 + 61 * 2), old.size());
		File oldFile = new File(folder.getRoot(), "old.dat");
		Files.write(oldFile.toPath(), old);
		GraphApplet older = open(1);
		// loadfromdisk is called directly, so no file dialog is involved.
		SwingUtilities.invokeLater(() -> older.loadfromdisk(oldFile.getPath(), "old.dat"));
		StandIn.waitFor(() -> "old.dat".equals(older.getTitle()));
		assertSameData(older);
		older.dispose();
	}

	/**
	 * Compares the loaded graph with the saved one series by series; x values must match exactly,
	 * and y values must match with zero tolerance.
	 */
	void assertSameData(GraphApplet loaded) {
		assertEquals(2, loaded.valuesDisplayed);
		assertEquals(61, loaded.pnt_read);
		for (int k = 0; k < 2; k++) {
			assertEquals(graph.dati_legenda[k].getText(), loaded.dati_legenda[k].getText());
			assertEquals(graph.dati_color[k], loaded.dati_color[k]);
			assertArrayEquals(graph.dati_x[k], loaded.dati_x[k]);
			assertArrayEquals(graph.dati_y[k], loaded.dati_y[k], 0);
		}
		assertEquals(graph.max_x, loaded.max_x);
	}

	@Test
	public void gridAndCrosshairToggle() throws Exception {
		SwingUtilities.invokeAndWait(() -> graph.grid.doClick());
		assertFalse(graph.isGrid);
		SwingUtilities.invokeAndWait(() -> graph.cross.doClick());
		assertFalse(graph.isCross);
		SwingUtilities.invokeAndWait(() -> graph.cross.doClick());
		assertTrue(graph.isCross);
		// focusPresent is set by hand; the move to the middle then writes the time and value under
		// the pointer into the title.
		graph.focusPresent = true;
		SwingUtilities.invokeAndWait(() -> graph.thisGraph.dispatchEvent(mouse(MouseEvent.MOUSE_MOVED, graph.x_end / 2, graph.y_end / 2, 0)));
		// The middle of the hour reads 11:29 or 11:30, depending on how the pixel rounds.
		assertTrue(graph.getTitle(), graph.getTitle().matches(" Cooling graph - Meat cabinets +11:(29|30):\\d\\d 01/12/2026  \\d+\\.\\d+ *"));
	}
}
