import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start, engine parameters, save, save and restart, on the stand-in. */
public class AspiraTest extends AspiraOnStandIn {

	@Test
	public void startShowsTheSavedParameters() throws Exception {
		assertTrue(aspira.mainJDialog.isVisible());
		StandIn.click(aspira.mainJDialog, "operParam1");
		assertTrue(aspira.paramWindow[1].isVisible());
		assertEquals(1, aspira.lastEngineWorking);
		assertEquals("Dairy cabinets", aspira.classesList4[1].getSelectedItem());
		assertEquals("009 Suction rack", aspira.classesList4b[1].getSelectedItem());
		assertEquals(1, aspira.canccomp[1].getSelectedIndex());
		// The five fields are joined with bars so that one comparison reports every interval and
		// pressure of engine 1 at once.
		assertEquals("10|2|90|-20|0", aspira.defCHKInterval[1].getText() + "|" + aspira.runInterval[1].getText() + "|"
				+ aspira.runTime[1].getText() + "|" + aspira.inp_minpress[1].getText() + "|" + aspira.inp_maxpress[1].getText());
		assertEquals("Frozen food", aspira.classesList4[2].getSelectedItem());
	}

	void typeEngine1() throws Exception {
		StandIn.click(aspira.mainJDialog, "operParam1");
		aspira.classesList4[1].setSelectedItem("Cold rooms");
		aspira.classesList4b[1].setSelectedItem("002 Meat cabinet 2");
		aspira.canccomp[1].setSelectedIndex(0);
		aspira.runTime[1].setText("45");
		aspira.inp_minpress[1].setText("-25.5");
	}

	@Test
	public void saveSendsEveryEngine() throws Exception {
		typeEngine1();
		// The parameter window stays open after saving, so the wait ends only when the wait window
		// has closed and the parameter window is still showing.
		StandIn.click(aspira.paramWindow[1], "saveParam");
		StandIn.waitFor(() -> aspira.paramWindow[1].isVisible() && !aspira.waitWindow2.isVisible());
		String saved = server.ask("aspira_load.cgi", "");
		assertTrue(saved, saved.contains("engine1|4|002|0|10|2|45|-25.5|0\n"));
		// Engine 2 was never edited, yet its line is in the saved text, so the save sends every
		// engine and not only the one on screen.
		assertTrue(saved, saved.contains("engine2|3|009|0|15|1|30|-40|-20\n"));
		// A plain save must not send any restart request.
		assertTrue(server.output.toString(), !server.output.toString().contains("restart-engine"));
	}

	@Test
	public void saveAndRestartAsksForARestartFirst() throws Exception {
		typeEngine1();
		StandIn.click(aspira.mainJDialog, "operParam3");
		StandIn.click(aspira.paramWindow[1], "restartParam");
		StandIn.waitFor(() -> aspira.paramWindow[1].isVisible() && !aspira.waitWindow2.isVisible());
		String requests = String.join("\n", server.output);
		// (?s) lets .* match across line breaks; the restart of engine 1 must come directly before
		// the save whose engine1 field carries the typed values.
		assertTrue(requests, requests.matches("(?s).*aspira_save.cgi: restart-engine 1\naspira_save.cgi: engine0 .* engine1 4\\|002\\|0\\|10\\|2\\|45\\|-25.5\\|0 .*"));
		assertEquals(1, aspira.lastEngineWorking);
	}
}
