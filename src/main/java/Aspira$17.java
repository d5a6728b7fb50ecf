class Aspira$17 implements Runnable {

	private final Aspira aspira;

	Aspira$17(final Aspira aspira) {
		this.aspira = aspira;
	}

	/**
	 * Same as the other devices-window runnables: only makes devicesWin visible.
	 */
	public void run() {
		aspira.devicesWin.setVisible(true);
	}
}
