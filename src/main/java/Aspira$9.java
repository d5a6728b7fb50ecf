class Aspira$9 implements Runnable {

	private final Aspira this$0;

	Aspira$9(final Aspira this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Only makes devicesWin visible; no state is read or changed.
	 */
	public void run() {
		this$0.devicesWin.setVisible(true);
	}
}
