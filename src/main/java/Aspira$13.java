import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Thread that fetches graph series for the checked devices and the setpoint data, then opens
 * GraphApplet.
 */
class Aspira$13 extends Thread
{
 private final Aspira aspira;
     Aspira$13 (Aspira aspira) {this.aspira = aspira;}
	public void run() {
        //graph part
        int id=0;
        //use the engine that matched the shown class, if any
        if (aspira.lastEngineWorking >0) id=aspira.lastEngineWorking;
        int i,i2,intervall,runtime, devitoopos;
        
        aspira.graphedDevs=0;
        // Interval and run time are entered in minutes and sent in seconds, for example 5 gives
        // 300. If the text does not parse, 60 seconds is used.
        try {intervall = Integer.parseInt(aspira.runInterval[id].getText())*60;} catch (Exception err) {intervall=60;}
        try {runtime = Integer.parseInt(aspira.runTime[id].getText())*60;} catch (Exception err) {runtime=60;} 
        String tmp = "";
        String[] graphDname = new String[aspira.MAX_DISP_GRAPH];
      
      //ordine come nei risultati che mostro
        for (devitoopos=0;devitoopos<3;devitoopos++)
        for (i=0;i<aspira.totalIndexes;i++) {
          //check it its selected
            if ((aspira.windowCBS[i].isSelected()) && (aspira.graphedDevs<aspira.MAX_DISP_GRAPH) && (aspira.devData[aspira.windowIndexes[i]].wasInTable_pos==devitoopos))  
                try{
                  
                    URL sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/aspira-getgraphdata.cgi");
                    URLConnection connSC = sURL.openConnection();
                    //spost uid=x
                    connSC.setDoOutput(true);
                    PrintWriter out = new PrintWriter(connSC.getOutputStream());
					tmp = 
                  "UID="+aspira.devData[aspira.windowIndexes[i]].realuid+
                  "&INTE="+intervall+
                  "&RTIME="+runtime+                   
                  "&START="+aspira.sTime;
					if (aspira.model==500) {
						//add engine values
						tmp = tmp + "&XWEB=500" + 
							"&ONOFFID="+aspira.devData[aspira.windowIndexes[i]].onoff_id + 
							"&DEFROSTID="+aspira.devData[aspira.windowIndexes[i]].defrost_id+ 
							"&COOLINGID="+aspira.devData[aspira.windowIndexes[i]].cooling_id;
						
					}
		  
                    out.println(tmp);
                    out.close();
                    BufferedReader intxt = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
                    i2=0;
                    // Each reply line is stored as one data point, and reading stops at
                    // MAX_DATA_GRAPH lines.
                    while (((tmp = intxt.readLine()) != null) && (i2<aspira.MAX_DATA_GRAPH))   {
                        aspira.graphData[aspira.graphedDevs][i2++]=tmp;
                    }
                    graphDname[aspira.graphedDevs]=aspira.devData[aspira.windowIndexes[i]].nomeDisp_orig;
                    // graphedDevs goes up only after a full read, so a failed request leaves no
                    // gap in graphData.
                    aspira.graphedDevs++;
                    intxt.close();
            }catch (Exception err){System.err.println("nerr:"+err);}
        }
       //fill last
        for (i=0;i<aspira.totalIndexes;i++) {
          //check it its selected
            if ((aspira.windowCBS[i].isSelected()) && (aspira.graphedDevs<aspira.MAX_DISP_GRAPH) && (aspira.devData[aspira.windowIndexes[i]].wasInTable_pos==10))  
                try{
                    URL sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/aspira-getgraphdata.cgi");
                    URLConnection connSC = sURL.openConnection();
                    //spost uid=x
                    connSC.setDoOutput(true);
                    PrintWriter out = new PrintWriter(connSC.getOutputStream());
                    tmp = 
                  "UID="+aspira.devData[aspira.windowIndexes[i]].realuid+
                  "&INTE="+intervall+
                  "&RTIME="+runtime+                   
                  "&START="+aspira.sTime;
					if (aspira.model==500) {
						//add engine values
						tmp = tmp + 
						"&XWEB=500" + 
						"&ONOFFID="+aspira.devData[aspira.windowIndexes[i]].onoff_id + 
						"&DEFROSTID="+aspira.devData[aspira.windowIndexes[i]].defrost_id+ 
						"&COOLINGID="+aspira.devData[aspira.windowIndexes[i]].cooling_id;
				  }
          
                    out.println(tmp);
                    out.close();
                    BufferedReader intxt = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
                    i2=0;
                    while (((tmp = intxt.readLine()) != null) && (i2<aspira.MAX_DATA_GRAPH))   {
                        aspira.graphData[aspira.graphedDevs][i2++]=tmp;
                    }
                    graphDname[aspira.graphedDevs]=aspira.devData[aspira.windowIndexes[i]].nomeDisp_orig;
                    aspira.graphedDevs++;
                    intxt.close();
            }catch (Exception err){System.err.println("nerr:"+err);}
        }
        String spname="";
        //leggi sp
        try {
            String sp_utente="";
            int sp_dev=-1;
            // The first three characters of the selected setpoint entry are read as a device uid.
            i2=Integer.parseInt(((String)aspira.classesList4b[id].getSelectedItem()).substring(0,3));
            spname=(String)aspira.classesList4b[id].getSelectedItem();
            System.err.println(spname);
            for (int p=0;p<aspira.devDatanr;p++)
            if (aspira.devData[p].uid==i2) {sp_dev=aspira.devData[p].realuid;sp_utente=aspira.devData[p].sp_graph[aspira.canccomp[id].getSelectedIndex()];}
            String query="";
            URL sURL;
            if (aspira.model == 500) {
				// Model 500 starts the setpoint request two days (172800 s) before sTime.
				String start_sp = ""+(Long.parseLong(aspira.sTime)-(86400*2));
				query = "pg=15&UID="+sp_dev+"&StartTime="+start_sp+"&EndTime="+aspira.sTime+"&Mask="+sp_utente+"&Density=60";
				sURL = new URL("http://"+aspira.getCodeBase().getHost()+"/cgi-bin/viewLog.cgi");
			} else {
				query="xjstat 61 2 "+sp_dev+" 0 6666666666 200 "+sp_utente+" - - - - "+aspira.MAX_SPDATA_GRAPH+" 1";
				sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/nph-graphdata.cgi");
			}
			System.err.println("Per il SP: " + query);
                    URLConnection connSC = sURL.openConnection();
                    //spost uid=x
                    connSC.setDoOutput(true);
                    PrintWriter out = new PrintWriter(connSC.getOutputStream());
                    
                    out.println(query);
                    out.close();
                    BufferedReader intxt = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
                    i2=0;
                    if (aspira.model != 500) {
                        String line3;
                        // Skips the reply header up to the first blank line, and throws if the
                        // stream ends first, which is caught below.
                        while ((line3 = intxt.readLine()).equals("")==false)  {}
                    } else {
						// Model 500 replies carry one leading line that is skipped.
						intxt.readLine();
					}
					// Reading stops at "LOADOK", at the end of the stream, or at MAX_SPDATA_GRAPH
					// lines.
					while (((tmp = intxt.readLine()) != null) && (i2<aspira.MAX_SPDATA_GRAPH) &&(!tmp.equals("LOADOK")))   {
                        aspira.spData[i2++]=tmp;
                    }
                    intxt.close();
        } catch (Exception err){System.err.println("nerr sp:"+err);}
            
     aspira.waitWindow2.setVisible(false);  
     aspira.myGraph = new GraphApplet();
     aspira.myGraph.multiRef=aspira.buttonListener;
     aspira.myGraph.setBounds(0,0,aspira.screenSize.width,aspira.screenSize.height);
     aspira.myGraph.setTitle(aspira.langStrings[51]+" - "+aspira.devClasses[aspira.getClassNR(aspira.classesList4[id].getSelectedIndex())].className);
     boolean color=false;
     if (((String)aspira.classesList4[id].getSelectedItem()).equals((String)aspira.classesList3.getSelectedItem())) color=true;
     //NOSPECIAL
     if (aspira.lastEngineWorking==-1) color=false;
     // A pressure that does not parse is passed as 0.
     float minpress, maxpress;
     try {minpress = Float.parseFloat(aspira.inp_minpress[id].getText());} catch (Exception err) {minpress=0;}
     try {maxpress = Float.parseFloat(aspira.inp_maxpress[id].getText());} catch (Exception err) {maxpress=0;}
     aspira.myGraph.init(aspira.graphData , aspira.graphedDevs, graphDname, 1,aspira.spData,spname,minpress,maxpress,color,aspira.model);
    
     aspira.myGraph.repaint();
     aspira.myGraph.show();
     // Bounds are set again after show to fill the whole screen.
     aspira.myGraph.setBounds(0,0,aspira.screenSize.width,aspira.screenSize.height);
     aspira.myGraph.repaint();
  }
}
