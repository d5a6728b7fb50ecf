class Aspira$16 implements Runnable {

	private final Aspira this$0;

	Aspira$16(final Aspira this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Opens the devices window from a Runnable, keeping the show call off the caller's stack.
	 */
	public void run() {
		this$0.devicesWin.setVisible(true);
	}
}
