class Aspira$16 implements Runnable {

	private final Aspira aspira;

	Aspira$16(final Aspira aspira) {
		this.aspira = aspira;
	}

	/**
	 * Opens the devices window from a Runnable, keeping the show call off the caller's stack.
	 */
	public void run() {
		aspira.devicesWin.setVisible(true);
	}
}
