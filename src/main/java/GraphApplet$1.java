class GraphApplet$1 extends Thread {

	private final GraphApplet.DrawArea this$1;

	GraphApplet$1(final GraphApplet.DrawArea this$1) {
		this.this$1 = this$1;
	}

	public void run() {
		try {
			int sleep = 500;
			int rsleep = 0;
			while (this$1.this$0.repeatedZoom) {
				// Polls every sleep/10 ms; every tenth poll zooms, so first step after about 500
				// ms, then every 60 ms.
				sleep(sleep / 10);
				if ((rsleep++ % 10) == 9 && this$1.this$0.repeatedZoom) {
					if (this$1.this$0.repeatedMouse)
						this$1.this$0.zoomin(1, this$1.quadrant);
					else
						this$1.this$0.zoomout(1, this$1.quadrant);
					sleep = 60;
					// Marks that at least one repeat step has already happened.
					this$1.this$0.repeatedJust = true;
				}
			}
		} catch (Exception e) {
		}
	}
}
