import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Background thread that fetches the latest data for the class picked in classesList3 and builds
 * the results dialog with two tables and a button bar.
 */
class Aspira$11 extends Thread
{

 private final Aspira aspira;
     Aspira$11 (Aspira aspira) {this.aspira = aspira;}
  public void run() {
    int i,i2;
    BufferedReader intxt=null;
    try {
        
       // Host comes from the applet code base, and strPort is appended right after it, so it must
       // be empty or begin with a colon.
       URL sURL = new URL("http://"+aspira.getCodeBase().getHost()+aspira.strPort+"/cgi-bin/aspira-lastdata.cgi");
       URLConnection connSC = sURL.openConnection();
       int clNR = aspira.getClassNR((int)aspira.classesList3.getSelectedIndex());
                                  
     // Output must be enabled before the stream is opened, and the stream is closed before the
     // reply is read so the request body is complete.
     connSC.setDoOutput(true);
     PrintWriter out = new PrintWriter(connSC.getOutputStream());
     out.println("CLASS="+clNR );
     out.close();

    
    // Reset to -1 so a class that matches no engine selector falls back to engine 0 further down
    // and disables coloring in the graph thread.
    aspira.lastEngineWorking=-1;
    boolean done=false;
    // Finds the first engine selector showing this class name; done stops the scan at the first
    // match.
    if (aspira.devClasses[clNR] !=null) 
    for(i=0;(done==false) && (i<aspira.MAX_ASPIRAS);i++) 
     if (aspira.devClasses[clNR].className.equals((String)aspira.classesList4[i].getSelectedItem())){aspira.lastEngineWorking=i;done=true;}
     
        intxt = new BufferedReader(new InputStreamReader(connSC.getInputStream()));
        String line;
        // The main table has a fixed 24 rows, so a 25th reply line throws out of bounds and the
        // catch below drops the whole dialog.
        Object rowData[] [] = new Object[24] [14];
        // Only one row is ever stored here, because first_data goes false after the first line.
        Object rowData2[] [] = new Object[aspira.AMAXCANCPRESSIONE][3];//col=3
       
        int col,row,row2,comp,uid;
        boolean first_data=true;
        row2=0;
        row=0;
        
        // Each line is split on "/" into a "|" delimited data part and an optional trailing value
        // for the last column.
        while ((line = intxt.readLine()) != null) { 
           col=0;
           StringTokenizer st = new StringTokenizer(line,"/");
           String data = st.nextToken();
           StringTokenizer st2 = new StringTokenizer(data,"|");
           //date
           rowData[row][col++] = aspira.createMyDate((Long.parseLong(st2.nextToken()))*1000); 
          
           //first 3 devflow_utils
           for(i=0;(st2.hasMoreTokens()) && (i<3);i++) {
             // Each device group takes four tokens: uid, value, sTime and stMan, and a short line
             // throws NoSuchElementException.
             uid = Integer.parseInt(st2.nextToken());
             
             data = st2.nextToken();
             
             //lookforit
             for(i2=0;i2<aspira.devDatanr;i2++) 
             if ((aspira.devData[i2].realuid == uid) && (data.equals("0.00")==false)) {
                  // wasInTable_pos is only set from the first row, and the graph thread uses it to
                  // order its curves.
                  aspira.devData[i2].wasInTable=true;
                  if (row==0) 
                  {aspira.devData[i2].wasInTable_first3=true; aspira.devData[i2].wasInTable_pos=i;}
                  // If no device matches the uid, the name cell keeps its previous content, which
                  // is null on a fresh row.
                  rowData[row][col]=aspira.devData[i2].nomeDisp_orig;
                  }
             
             // A value of "0.00" marks an empty slot, so the name, value and stMan cells are
             // blanked.
             col++; 
             
             if (data.equals("0.00")==false) {           
             rowData[row][col++]=data+"%";
             data=st2.nextToken(); //sTime
             // The sTime of the first device on the first row becomes the graph start time.
             if ((row==0) && (i==0)) aspira.sTime=data;
             //stMan
             data=st2.nextToken();
             rowData[row][col++]=data;
             }
             else {
               // col was already moved past the name cell, so col-1 blanks the name.
               rowData[row][col-1]="";
               rowData[row][col]="";
               col++;
               //sTime
               st2.nextToken(); 
               //stMan
               st2.nextToken();  
               rowData[row][col++]="";
               }
               
             // A blank spacer column follows groups 1 and 2 only, which gives the 13 columns 0 to
             // 12.
             if (i<2) rowData[row][col++]="";
             }
             //cancpresso
            if ((st2.hasMoreTokens()) && (row2<aspira.AMAXCANCPRESSIONE) && (first_data==true)) {
              
              // The token after the three groups is the uid of the device for the second table,
              // and it is read only from the first line.
              data = st2.nextToken();
              rowData2[row2][0]=rowData[row][0];
              uid = Integer.parseInt(data);
                          //lookforit
             for(i2=0;i2<aspira.devDatanr;i2++) 
             if (aspira.devData[i2].realuid == uid) {
                  rowData2[row2][1]=aspira.devData[i2].nomeDisp_orig;
                  }
             comp = 0;
       //use the engine's check interval, the first one if no engine matched
             if (aspira.lastEngineWorking >=0) comp = aspira.lastEngineWorking;
             // Shows the check interval of the engine found above, or of engine 0 if none matched.
             rowData2[row2][2] = aspira.defCHKInterval[comp].getText(); 
             row2++;
              
             first_data=false;
              
            }                      
            // The part after "/" fills the next column, and rows without it leave that cell null.
            if (st.hasMoreTokens()) rowData[row][col++]=st.nextToken();
        
 
          row++;
           
        }
        
      //create 2nd table
      
      String colNames2[] = {aspira.langStrings[41],  
                           aspira.langStrings[42], 
                           aspira.langStrings[43]};
 
      //create 2nd table data
      Object rowData3[] [] = new Object[row2][3];
      // Copies only the filled rows so that the second table has no empty trailing rows.
      for (i=0;i<row2;i++) {
      rowData3[i][0]=rowData2[i][0];
      rowData3[i][1]=rowData2[i][1];
      rowData3[i][2]=rowData2[i][2];
      }
     
      JTable table2 = new JTable(rowData3,colNames2);
      table2.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      table2.removeEditor();
     
      // Disposes of any earlier results dialog, which is then replaced.
      if (aspira.resWindow !=null) aspira.resWindow.dispose();
     
      aspira.resWindow=new JDialog(aspira.mainJDialog,aspira.langStrings[44],false);
      // Centred 1024x600 box: for example, a 1920x1080 screen gives the origin (448, 240).
      aspira.resWindow.setBounds((int)aspira.screenSize.width/2-512,(int)aspira.screenSize.height/2-300,1024,600);
      aspira.resWindow.setResizable(false);
      aspira.resWindow.getContentPane().setLayout(new GridBagLayout());
      aspira.resWindow.setFont(aspira.appFont);
      aspira.resWindow.getContentPane().setBackground(aspira.aspira_bg);
      aspira.resWindow.getContentPane().setForeground(Color.black);
      GridBagConstraints c = new GridBagConstraints();
     

    
    
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.anchor=GridBagConstraints.CENTER;
    c.weightx = 1.0;
    c.weighty = 1.0;      
    
    // Header and table go into one panel inside the viewport, so the header scrolls with the rows
    // and is not shown as a fixed column header.
    JScrollPane jtp = new  JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   
    JPanel jtp_v = new JPanel();
    jtp_v.setLayout(new BorderLayout());
      
    
          //add headers
        String colNames[] = {aspira.langStrings[34],
                         aspira.langStrings[36]+" 1", 
                         aspira.langStrings[38], 
                         aspira.langStrings[39],
                         "", 
                         aspira.langStrings[36]+" 2", 
                         aspira.langStrings[38], 
                         aspira.langStrings[39],
                         "", 
                         aspira.langStrings[36]+" 3", 
                         aspira.langStrings[38], 
                         aspira.langStrings[39],
                         aspira.langStrings[40]};
        
        JTable table = new JTable(rowData,colNames);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.removeEditor();
        TableColumn column;
        column = table.getColumnModel().getColumn(0);
        // Fixed widths per column. Group columns 1-3, 5-7 and 9-11 repeat the widths 198, 53 and
        // 26, and 4 and 8 are 5-pixel spacers.
        column.setMinWidth(120); column.setResizable(false); column.setMaxWidth(120);
        column = table.getColumnModel().getColumn(1);
        column.setMinWidth(198); column.setResizable(false); column.setMaxWidth(198);
        column = table.getColumnModel().getColumn(2);
        column.setMinWidth(53); column.setResizable(false); column.setMaxWidth(53);
        column = table.getColumnModel().getColumn(3);
        column.setMinWidth(26); column.setResizable(false); column.setMaxWidth(26);
        column = table.getColumnModel().getColumn(4);
        column.setMinWidth(5); column.setResizable(false); column.setMaxWidth(5);
        column = table.getColumnModel().getColumn(5);
        column.setMinWidth(198); column.setResizable(false); column.setMaxWidth(198);
        column = table.getColumnModel().getColumn(6);
        column.setMinWidth(53); column.setResizable(false); column.setMaxWidth(53);
        column = table.getColumnModel().getColumn(7);
        column.setMinWidth(26); column.setResizable(false); column.setMaxWidth(26);
        column = table.getColumnModel().getColumn(8);
        column.setMinWidth(5); column.setResizable(false); column.setMaxWidth(5);
        column = table.getColumnModel().getColumn(9);
        column.setMinWidth(198); column.setResizable(false); column.setMaxWidth(198);
        column = table.getColumnModel().getColumn(10);
        column.setMinWidth(53); column.setResizable(false); column.setMaxWidth(53);
        column = table.getColumnModel().getColumn(11);
        column.setMinWidth(26); column.setMaxWidth(26);
        column = table.getColumnModel().getColumn(12);
        column.setMinWidth(44); column.setMaxWidth(44); column.setResizable(false);
        
        // Header colors mark the three device groups: red for the first, dark green for the
        // second, blue for the third.
        table.getColumnModel().getColumn(1).setHeaderRenderer(aspira.new MyRenderer(Color.RED,Color.WHITE));
        table.getColumnModel().getColumn(2).setHeaderRenderer(aspira.new MyRenderer(Color.RED,Color.WHITE));
        table.getColumnModel().getColumn(3).setHeaderRenderer(aspira.new MyRenderer(Color.RED,Color.WHITE));
        table.getColumnModel().getColumn(5).setHeaderRenderer(aspira.new MyRenderer(Color.GREEN.darker(),Color.WHITE));
        table.getColumnModel().getColumn(6).setHeaderRenderer(aspira.new MyRenderer(Color.GREEN.darker(),Color.WHITE));
        table.getColumnModel().getColumn(7).setHeaderRenderer(aspira.new MyRenderer(Color.GREEN.darker(),Color.WHITE));
        table.getColumnModel().getColumn(9).setHeaderRenderer(aspira.new MyRenderer(Color.BLUE,Color.WHITE));
        table.getColumnModel().getColumn(10).setHeaderRenderer(aspira.new MyRenderer(Color.BLUE,Color.WHITE));
        table.getColumnModel().getColumn(11).setHeaderRenderer(aspira.new MyRenderer(Color.BLUE,Color.WHITE));
        
        table.getColumnModel().getColumn(0).setHeaderRenderer(aspira.new MyRenderer_header());
        table.getColumnModel().getColumn(12).setHeaderRenderer(aspira.new MyRenderer_header());
        // Loop bound 13 must match the length of colNames.
        for (i=0;i<13;i++) table.getColumnModel().getColumn(i).setCellRenderer(aspira.new MyRenderer_cell());
        
        jtp_v.add(table.getTableHeader(),BorderLayout.PAGE_START); 
        jtp_v.add(table,BorderLayout.CENTER); 

        jtp.getViewport().add(jtp_v);
        
        aspira.resWindow.getContentPane().add(jtp,c);
        
         
    //second area - cancpressioni
    
   
        
      c.gridy=c.gridy+1;
      // The title row gets no extra height, and the extra space goes to the tables by their
      // weighty values.
      c.weighty = 0;
      c.anchor=GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.BOTH;
      
      JPanel jtp_title = new JPanel();
      JLabel jtl = new JLabel(aspira.langStrings[45],JLabel.CENTER);
      jtp_title.add(jtl);
      aspira.resWindow.getContentPane().add(jtp_title,c);
      
      
      c.gridy=c.gridy+1;
      c.weighty = 0.1;
      JScrollPane jtp2 = new  JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
     
           
      JPanel jtp_v2 = new JPanel();
      jtp_v2.setLayout(new BorderLayout());
      
         
        //set headers
        
        jtp_v2.add(table2.getTableHeader(),BorderLayout.PAGE_START); 
        jtp_v2.add(table2,BorderLayout.CENTER); 
    
        table2.getColumnModel().getColumn(0).setHeaderRenderer(aspira.new MyRenderer_header());
        table2.getColumnModel().getColumn(1).setHeaderRenderer(aspira.new MyRenderer_header());
        table2.getColumnModel().getColumn(2).setHeaderRenderer(aspira.new MyRenderer_header());
        table2.getColumnModel().getColumn(0).setCellRenderer(aspira.new MyRenderer_cell());
        table2.getColumnModel().getColumn(1).setCellRenderer(aspira.new MyRenderer_cell());
        table2.getColumnModel().getColumn(2).setCellRenderer(aspira.new MyRenderer_cell());
        
        jtp2.getViewport().add(jtp_v2);
        
        aspira.resWindow.getContentPane().add(jtp2,c);
        
      c.gridy=c.gridy+1;
      c.weighty = 0.0;
      
      JPanel jtp3= new JPanel();
      jtp3.setBackground(aspira.aspira_bg);
      
      JButton jtb = new JButton(aspira.langStrings[46]);
      jtb.setActionCommand("resetDo");
      jtb.addActionListener(aspira.buttonListener); 
      
      //check permissions
      if (aspira.permissions==1) jtp3.add(jtb);
      
      jtb = new JButton(aspira.langStrings[47]);
      jtb.setActionCommand("graphRes");
      jtb.addActionListener(aspira.buttonListener); 
       jtp3.add(jtb);
      
      jtb = new JButton(aspira.langStrings[48]);
      jtb.setActionCommand("closeRes");
      jtb.addActionListener(aspira.buttonListener); 
      jtp3.add(jtb);
      
      
      aspira.resWindow.getContentPane().add(jtp3,c);
      // The wait window is hidden here and again after the catch, so it also closes when an error
      // occurs.
      aspira.waitWindow2.setVisible(false);
      aspira.resWindow.setVisible(true);

    } catch (Exception err){System.err.println(err); JOptionPane.showMessageDialog(aspira.mainJDialog, aspira.langStrings[49]+"\n"+err);}
    try {intxt.close();} catch (Exception err) {}
    aspira.waitWindow2.setVisible(false);
  }
}
