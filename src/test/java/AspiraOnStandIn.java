import org.junit.After;
import org.junit.Before;

/** Test base: a fresh stand-in and Aspira opened on it, as the host opens it, for each test. */
abstract class AspiraOnStandIn {

	StandIn server;
	Aspira aspira;

	@Before
	public void open() throws Exception {
		server = StandIn.onFreePort();
		// Model 300 and permission 1, the user who may save and reset.
		aspira = server.openAspira("300", "1");
	}

	@After
	public void close() throws Exception {
		server.close();
	}
}
