/**
 * Runnable that clears the from_e text field of the owning Aspira.
 */
class Aspira$10 implements Runnable
{
 private final Aspira aspira;
     Aspira$10 (Aspira aspira) {this.aspira = aspira;}
	public void run() {
	aspira.from_e.setText("");
	}
}
