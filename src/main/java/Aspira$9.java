class Aspira$9 implements Runnable {

	private final Aspira aspira;

	Aspira$9(final Aspira aspira) {
		this.aspira = aspira;
	}

	/**
	 * Only makes devicesWin visible; no state is read or changed.
	 */
	public void run() {
		aspira.devicesWin.setVisible(true);
	}
}
