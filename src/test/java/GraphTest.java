import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/** Graph of the utilities in the results, on the stand-in. */
public class GraphTest {

	StandIn server;

	@After
	public void close() throws Exception {
		server.close();
	}

	/** Shows the results of the class, opens the devices window, sets its check boxes and opens the graph. */
	static GraphApplet graph(Aspira aspira, String className, boolean... checked) throws Exception {
		ResultsTest.showResults(aspira, className);
		StandIn.click(aspira.resWindow, "graphRes");
		StandIn.waitFor(() -> aspira.devicesWin.isVisible());
		// Only the first checked.length boxes are set, so with no arguments the boxes keep
		// whatever the devices window chose, which the first test expects to be the first two.
		for (int i = 0; i < checked.length; i++) aspira.windowCBS[i].setSelected(checked[i]);
		StandIn.click(aspira.devicesWin, "graphDo");
		// myGraph is null until the graph is created, so it is checked before isVisible is called.
		StandIn.waitFor(() -> aspira.myGraph != null && aspira.myGraph.isVisible() && !aspira.waitWindow2.isVisible());
		return aspira.myGraph;
	}

	static String legend(GraphApplet graph) {
		String names = "";
		// Every legend component is cast to JLabel, so any other kind of component there would
		// throw ClassCastException.
		for (Component label : graph.legendaWin.getContentPane().getComponents()) names += ((JLabel) label).getText() + "|";
		return names;
	}

	@Test
	public void graphOfTheFirstRowInTheResultsOrder() throws Exception {
		server = StandIn.onFreePort();
		Aspira aspira = server.openAspira("300", "1");
		GraphApplet graph = graph(aspira, "Meat cabinets");
		assertEquals(3, aspira.totalIndexes);
		assertEquals("true true false", aspira.windowCBS[0].isSelected() + " " + aspira.windowCBS[1].isSelected() + " " + aspira.windowCBS[2].isSelected());
		// The legend follows the order of the results' first row, Meat cabinet 2 before Meat
		// cabinet 1.
		assertEquals("Meat cabinet 2|Meat cabinet 1|", legend(graph));
		assertTrue(graph.getTitle().contains("Meat cabinets"));
		// engine 0: one point a minute over the hour before the results' time
		assertEquals(61, graph.pnt_read);
		// 61 points taken one a minute span 3600 seconds, so the first x is the results' time less
		// an hour, in milliseconds.
		assertEquals((1796126400L - 3600) * 1000, graph.dati_x[0][0]);
		assertEquals(1796126400L * 1000, graph.max_x);
		assertTrue(graph.has_sp);
		// The setpoint series keeps its own point count, separate from pnt_read.
		assertEquals(97, graph.pnt_read_sp);
		assertEquals(-12.0f, graph.dati_sp_y[0], 0);
	}

	@Test
	public void model500SendsTheEngineIdsAndReadsViewLog() throws Exception {
		server = new StandIn(80);
		Aspira aspira = server.openAspira("500", "1");
		// Boxes 0 and 2 are checked and box 1 is cleared, so the legend skips Meat cabinet 2.
		GraphApplet graph = graph(aspira, "Meat cabinets", true, false, true);
		assertEquals("Meat cabinet 1|Meat cabinet 3|", legend(graph));
		String requests = server.output.toString();
		assertTrue(requests, requests.contains("UID=11&INTE=60&RTIME=3600&START=1796126400&"));
		assertTrue(requests, requests.contains("&ONOFFID=101&DEFROSTID=102&COOLINGID=103"));
		// The setpoint window runs from StartTime to EndTime, 172800 seconds, and the first
		// setpoint x is StartTime in milliseconds.
		assertTrue(requests, requests.contains("viewLog.cgi: pg=15&UID=40&StartTime=1795953600&EndTime=1796126400&Mask=16"));
		assertTrue(graph.has_sp);
		assertEquals(97, graph.pnt_read_sp);
		assertEquals(1795953600L * 1000, graph.dati_sp_x[0]);
	}

	@Test
	public void pressuresThatDoNotParseStillOpenTheGraph() throws Exception {
		server = StandIn.onFreePort();
		Aspira aspira = server.openAspira("300", "1");
		// An empty minimum and a non-numeric maximum for engine 0 must not stop the graph from
		// opening.
		aspira.inp_minpress[0].setText("");
		aspira.inp_maxpress[0].setText("high");
		assertEquals("Meat cabinet 2|Meat cabinet 1|", legend(graph(aspira, "Meat cabinets")));
	}

	@Test
	public void noSetpointForAClassThatNoEngineUses() throws Exception {
		server = StandIn.onFreePort();
		Aspira aspira = server.openAspira("300", "1");
		GraphApplet graph = graph(aspira, "Cold rooms");
		assertEquals("Cold room 1|", legend(graph));
		// No engine uses Cold rooms, so the graph gets no setpoint series.
		assertFalse(graph.has_sp);
	}
}
