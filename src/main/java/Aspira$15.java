import java.awt.event.ActionEvent;

class Aspira$15 extends Thread {

	private final Aspira this$0;

	Aspira$15(final Aspira this$0) {
		this.this$0 = this$0;
	}

	public void run() {
		// Same finish as the restart path: save, hide the wait window, then reissue the operParam
		// command for lastEngineWorking.
		this$0.saveAll();
		this$0.waitWindow2.setVisible(false);
		this$0.actionPerformed(new ActionEvent(this, 1001,
				new StringBuffer().append("operParam").append(
						this$0.lastEngineWorking).toString()));
	}
}
