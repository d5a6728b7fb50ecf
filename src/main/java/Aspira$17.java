class Aspira$17 implements Runnable {

	private final Aspira this$0;

	Aspira$17(final Aspira this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Same as the other devices-window runnables: only makes devicesWin visible.
	 */
	public void run() {
		this$0.devicesWin.setVisible(true);
	}
}
