import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.Test;

/** Last results of a class, reset, close, on the stand-in. */
public class ResultsTest extends AspiraOnStandIn {

	/** Shows the results of the class that the main window's chooser names; the main and the second table. */
	static JTable[] showResults(Aspira aspira, String className) throws Exception {
		aspira.resWindow = null;
		aspira.classesList3.setSelectedItem(className);
		StandIn.click(aspira.mainJDialog, "showRes");
		StandIn.waitFor(() -> aspira.resWindow != null && aspira.resWindow.isVisible() && !aspira.waitWindow2.isVisible());
		Vector<JTable> tables = new Vector<JTable>();
		findTables(aspira.resWindow.getContentPane(), tables);
		// With a length-2 array, any slot without a table stays null; if more tables are found, a
		// larger array is returned.
		return tables.toArray(new JTable[2]);
	}

	static void findTables(Container c, Vector<JTable> tables) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable) tables.add((JTable) child);
			else if (child instanceof Container) findTables((Container) child, tables);
		}
	}

	static String row(JTable table, int row) {
		String cells = "";
		// Each cell is followed by a bar, and a null cell shows as the text null.
		for (int col = 0; col < table.getColumnCount(); col++) cells += table.getValueAt(row, col) + "|";
		return cells;
	}

	@Test
	public void resultsOfAClassThenClose() throws Exception {
		JTable[] tables = showResults(aspira, "Meat cabinets");
		assertEquals(0, aspira.lastEngineWorking);
		// Blank cells come back as empty strings; the last column holds -12.5 in the first row and
		// null in the second.
		assertEquals("12:00:00 01/12/2026|Meat cabinet 2|64.20%|1||Meat cabinet 1|78.50%|0|||||-12.5|", row(tables[0], 0));
		assertEquals("11:00:00 01/12/2026|Meat cabinet 2|81.00%|0||Meat cabinet 1|70.10%|0||Meat cabinet 3|55.30%|1|null|", row(tables[0], 1));
		// Only two rows are filled; the third row exists but is empty.
		assertNull(tables[0].getValueAt(2, 0));
		assertEquals(1, tables[1].getRowCount());
		assertEquals("12:00:00 01/12/2026|Suction rack|5|", row(tables[1], 0));
		assertEquals("1796126400", aspira.sTime);
		assertNotNull(StandIn.find(aspira.resWindow, "resetDo"));

		StandIn.click(aspira.resWindow, "closeRes");
		assertFalse(aspira.resWindow.isVisible());
	}

	@Test
	public void aClassThatNoEngineUsesShowsEngine0sInterval() throws Exception {
		JTable[] tables = showResults(aspira, "Cold rooms");
		// With no engine on the class, lastEngineWorking is -1 and the second table shows engine
		// 0's values.
		assertEquals(-1, aspira.lastEngineWorking);
		assertEquals("11:50:00 01/12/2026|Suction rack|5|", row(tables[1], 0));
	}

	@Test
	public void resetRestartsTheEngineThenSaves() throws Exception {
		showResults(aspira, "Dairy cabinets");
		StandIn.click(aspira.resWindow, "resetDo");
		StandIn.waitFor(() -> server.output.toString().contains("aspira_save.cgi: engine0"));
		String requests = String.join("\n", server.output);
		// The restart request comes directly before a save of every engine.
		assertTrue(requests, requests.contains("aspira_save.cgi: restart-engine 1\naspira_save.cgi: engine0 1|009|0|5|1|60|-30|-5 engine1 2|"));
		// Waits for the wait window to close before the test ends.
		StandIn.waitFor(() -> !aspira.waitWindow2.isVisible());
	}

	@Test
	public void onlyPermission1MayReset() throws Exception {
		// A second Aspira on the same server, opened with permission 0.
		Aspira viewer = server.openAspira("300", "0");
		showResults(viewer, "Dairy cabinets");
		// Without permission 1 the reset button is left out, while the graph button remains.
		assertNull(StandIn.find(viewer.resWindow, "resetDo"));
		assertNotNull(StandIn.find(viewer.resWindow, "graphRes"));
	}
}
