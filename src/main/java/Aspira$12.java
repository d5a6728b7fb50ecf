import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Thread that asks the server to restart the engine, then saves everything.
 */
class Aspira$12 extends Thread
{
 private final Aspira aspira;
     Aspira$12 (Aspira aspira) {this.aspira = aspira;}
  public void run() {
    try {
   
    URL sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/aspira_save.cgi");
    URLConnection connSC = sURL.openConnection();
    connSC.setDoOutput(true);
    PrintWriter out = new PrintWriter(connSC.getOutputStream());
    out.println("restart-engine");
    out.print("1\n");
    //flush
    out.close();
    // The reply is opened and closed unread, which makes the request go through.
    BufferedReader in = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
  
    in.close();
    }catch (Exception err){System.err.println("Save error: " + err);}
    // saveAll runs even if the restart request failed.
    aspira.saveAll();
    aspira.waitWindow2.setVisible(false);

  }
}
