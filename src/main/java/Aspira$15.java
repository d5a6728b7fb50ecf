import java.awt.event.ActionEvent;

class Aspira$15 extends Thread {

	private final Aspira aspira;

	Aspira$15(final Aspira aspira) {
		this.aspira = aspira;
	}

	public void run() {
		// Same finish as the restart path: save, hide the wait window, then reissue the operParam
		// command for lastEngineWorking.
		aspira.saveAll();
		aspira.waitWindow2.setVisible(false);
		aspira.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				"operParam" + aspira.lastEngineWorking));
	}
}
