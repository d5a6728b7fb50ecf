/*
 * Plots up to 25 time series of millisecond timestamps against float values in a frame, with an
 * optional dashed setpoint line on its own right-hand scale, and lets the user zoom, pan, drag a
 * selection box, set the scale by hand, print, save and reload the data. init parses the incoming
 * strings into the dati_* arrays and sets the visible window disp_*. DrawArea.update maps every
 * value to pixels through that window and the pixel bounds x_start..y_end, drawing into an
 * off-screen buffer first. Mouse, keyboard and menu handlers only change disp_* and then call
 * repaint, which first resizes the pixel bounds to the panel. multiRef must be assigned before
 * init, because init and init_local read its time zone and its localized strings. The public
 * fields are state shared by the frame, the inner panel and the repeat-zoom thread.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class GraphApplet extends JFrame implements ActionListener, FocusListener, ItemListener, WindowListener, KeyListener {

    /**
     * Supplies the timeZone and the localized langStrings_due texts read by init and init_local,
     * so it has to be set before init runs.
     */
    public Aspira multiRef;

    // tempi dello zoom a ripetizione (ms)
    private final int REPEATED_CLICK_TIME = 60;
    /**
     * The repeat thread sleeps a tenth of the current delay per step and zooms on every tenth
     * step, so the first repeated zoom comes about 500 ms after the press and later ones about
     * every 60 ms.
     */
    private final int REPEATED_CLICK_TIME_FIRST = 500;

    /**
     * Capacity of the first dimension of every per-series array; valuesDisplayed counts how many
     * rows are actually filled.
     */
    private final int MAX_VALUES_DISPLAYED = 25;
    public int valuesDisplayed = 0;

    // definisce le dimensioni e la posizione dei valori X(asse orizzontale)  e Y(asse verticale)
    // per il riquadro del disegno all'interno della finestra dell'applicazione
    public int x_start = 0;
    /**
     * Drawing bounds in pixels; repaint overwrites x_end and y_end with the panel width minus one
     * and the panel height, and printing swaps all four for page coordinates for the length of the
     * print.
     */
    public int x_end = 400;
    public int y_start = 0;
    public int y_end = 400;


    // Colore sfondo riquadro
    public Color sfondoGrafico = new Color(0xE5E5E5);
    /**
     * Background bands drawn behind the first series, picked from the validity code of the
     * previous point: 1 gives shadowColor, 3 gives shadowColor_off, and any other non-zero code
     * gives shadowColor_stop.
     */
    private final Color shadowColor = new Color(0xEAEAEA);
    private final Color shadowColor_off = new Color(0xCCFFCC);
    private final Color shadowColor_stop = new Color(0xFFCCCC);

    // definisce l'escursione visualizzata sui due assi X e Y
    public long disp_start_x;
    /**
     * Visible window: x is in milliseconds since the epoch and y is in data units. Every pixel
     * mapping divides by the span of a pair, so the zoom code keeps the two ends of each pair
     * apart.
     */
    public long disp_end_x;
    public float disp_start_y;
    public float disp_end_y;

    // si ricordano i valori di partenza
    public long orig_sx;
    /**
     * View restored by the reset menu command; init and loadfromdisk set it.
     */
    public long orig_ex;
    public float orig_sy;
    public float orig_ey;

    // dati del grafico
    public int pnt_nr_max=3501;
    /**
     * pnt_read is the length of the longest series and is used as the common point count when
     * drawing and saving all series; pnt_read_sp is the number of setpoint slots filled.
     */
    public int pnt_read=0;
    public int pnt_read_sp=0;
    // matrici dei dati
    public long[][] dati_x=new long[MAX_VALUES_DISPLAYED][pnt_nr_max+20];
    public float[][] dati_y=new float[MAX_VALUES_DISPLAYED][pnt_nr_max+20];
    public Color[] dati_color=new Color[MAX_VALUES_DISPLAYED];
    public JLabel[] dati_legenda=new JLabel[MAX_VALUES_DISPLAYED];
    /**
     * Per-point validity code that picks the shading band; init sets it to 0 (no band) and only
     * V1.1 files fill it when loading.
     */
    public int[][] dati_valid=new int[MAX_VALUES_DISPLAYED][pnt_nr_max+20];

    // dati del setpoint
    public int pntsp_nr_max=3501;
    /**
     * Setpoint samples; the y values are scaled with min_sp_y..max_sp_y, not with the main y
     * window.
     */
    public long[] dati_sp_x=new long[pntsp_nr_max+20];
    public float[] dati_sp_y=new float[pntsp_nr_max+20];

    // grafico in forma digitale
    public boolean graphsDigital=false;

    // estremi dei dati
    public long min_x=0;
    /**
     * min_x and max_x bound panning and zooming out on the time axis; init sets min_x from the
     * first point of series 0 only and raises max_x from 0 to the latest timestamp of any series.
     * min_y and max_y are only written to and read from files.
     */
    public long max_x=0;
    public float min_y=0;
    public float max_y=0;

    /**
     * Last mouse position in pixels; -1 suppresses that line of the crosshair.
     */
    public int mousePosX=-1;
    public int mousePosY=-1;

    public String AppTitle;
    /**
     * Base title; mouseMoved and mouseDragged append the coordinates under the mouse to it, and
     * focusLost restores it.
     */
    public String coTitle;

    public Font appfont_bold=new Font("timesnewroman",Font.BOLD,11);
    public Font appfont_bold_big=new Font("timesnewroman",Font.BOLD,12);

    // Menu View
    public boolean isGrid=true;
    /**
     * Toggled by the grid and cross checkbox menu items; both start true to match those items.
     */
    public boolean isCross=true;

    // Finestra di legenda
    public JDialog legendaWin;

    /**
     * focusPresent gates the coordinate title updates; justGotFocus makes the click that brought
     * focus to the window do nothing.
     */
    public boolean focusPresent=false;
    public boolean justGotFocus=false;

    public boolean mustBeRepaintedAll=true;


    // zoom a ripetizione tenendo premuto il mouse
    public volatile boolean repeatedMouse=false;
    public volatile boolean repeatedZoom=false;
    public volatile boolean repeatedJust=false;
    public Thread repeatedThread;


    // finestre di dialogo
    public JDialog manualScale;
    /**
     * Modal dialogs built by init_local: manual scale entry, the bad-scale message and the
     * save/load error message.
     */
    public JDialog errorScale;
    public JDialog errorIO;

    public JDialog bghelpWin;

    // i menu della finestra dell'applicazione
    public JMenuBar mb=new JMenuBar();
    public JMenu tool_menu;
    public JMenu scale_menu;
    public JMenu help_menu;
    public JCheckBoxMenuItem grid;
    public JCheckBoxMenuItem cross;
    public JMenuItem resetJMenu;
    public JMenuItem manualJMenu;
    public JMenuItem legendaJMenu;
    public JMenuItem printJMenu;
    public JMenuItem saveJMenu;
    public JMenuItem loadJMenu;
    public JMenuItem bghelpJMenu;


    /**
     * Unit appended after the y value in the window title.
     */
    public String graphsUM = "";

    // per asse X
    // campi per il massimo dell'asse X
    public TextField aMaxX_h;
    /**
     * Fields for the upper time limit, filled from the createMyDate layout; _d and _k hold the
     * first and second date fields, so with dateType other than 0 the _d field holds the month.
     */
    public TextField aMaxX_m;
    public TextField aMaxX_s;
    public TextField aMaxX_d;
    public TextField aMaxX_k;
    public TextField aMaxX_y;
    // campi per il minimo dell'asse X
    public TextField aMinX_h;
    public TextField aMinX_m;
    public TextField aMinX_s;
    public TextField aMinX_d;
    public TextField aMinX_k;
    public TextField aMinX_y;
    // per asse Y
    public TextField askMaxY;
    /**
     * Y limits as typed, without the 10% margin that okMS adds.
     */
    public TextField askMinY;
    // tasti di OK/CANCEL nelle finestrelle
    public JButton okMS;
    public JButton cancelMS;

    // per errore scala (non valida)
    public JButton cancelMSE;

    public JButton cancelIOE;


    /**
     * Time-zone ID passed to TimeZone.getTimeZone for every date conversion, and written to saved
     * files.
     */
    public String timezone="";

    // formato data: 0 giorno/mese/anno, altrimenti mese/giorno/anno
    public int dateType=0;


    public String dispName;

    // Informazioni da stampare
    public String sysname ="";
    public String sysdesc ="";

    // margini nel foglio di stampa (percentuale)
    public int x_page_ratio=0;
    public int y_page_ratio=0;

    // valori attuali del mouse su asse X e su asse Y
    public long act_mouse_x=0;
    public float act_mouse_y=0;

    /**
     * Off-screen image and its graphics; setting gg to null makes the next update create them
     * again.
     */
    public Image buffer;
    public Graphics gg;


    // posizione iniziale di trascinamento
    public boolean md_draw=false;
    public int md_x;
    public int md_y;
    // posizione attuale di trascinamento
    public int md_act_x;
    public int md_act_y;

    // grafico disegnato
    public DrawArea thisGraph;

    public int param_lang;
    public int my_index;

    // estremi della scala del setpoint
    public float max_sp_y;
    public float min_sp_y;

    /**
     * Panel that renders the plot and is registered as its own mouse, motion and key listener.
     */
    public class DrawArea extends JPanel implements MouseListener, MouseMotionListener, KeyListener {

        /**
         * Returning true lets the panel take keyboard focus, so its arrow-key handler receives
         * events.
         */
        public boolean isFocusable() {
            return true;
        }

        /**
         * Routing paint through update sends all drawing through the off-screen buffer, without
         * the background clear that the default painting does.
         */
        public void paint(Graphics g) {
            this.update(g);
        }

        /**
         * Image filter that keeps only the colour channels of each pixel.
         */
        class GetRedFilter extends RGBImageFilter {
            public GetRedFilter() {
                canFilterIndexColorModel = true;
            }

            // toglie il canale alfa
            public int filterRGB(int x, int y, int rgb) {
                // Masking with 0xffffff clears the top byte, which holds alpha, and keeps red,
                // green and blue unchanged.
                return (rgb & 0xffffff);
            }
        }

        // tratto tratteggiato per il setpoint
        Stroke tratteggiato =new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{3.0f, 3.0f}, 0.0f);
        /**
         * Zone 0 to 8 from the last press, read later by the repeat-zoom thread.
         */
        public int quadrant;

        /**
         * Renders in a fixed order: buffer creation, clear, y labels (OFF/ON rows or twelve
         * numeric ticks), time ticks, series, setpoint, frame lines, selection box and crosshair,
         * and then copies the buffer to g. Items drawn later cover earlier ones, which is why the
         * frame and the crosshair come last.
         */
        public void update(Graphics g) {
            getColorModel();
            // se non esiste l'immagine o cambia la dimensione del disegno la creo
            if (gg==null || changedSize) {
                if (isPrinting) {
                    buffer=createImage(printing_x, printing_y);
                } else {
                    buffer=createImage(getSize().width, getSize().height);
                    prepareImage(buffer, getSize().width, getSize().height, null);
                }
                buffer.flush();
                gg = buffer.getGraphics();
                changedSize=false;
            }
            gg.setPaintMode();

            // incomincio col cancellare tutto
            gg.setColor(sfondoGrafico);
            // Clears with the plot background, which wipes the previous frame, including the old
            // crosshair and selection box.
            gg.fillRect(0, 0, x_end+10, y_end);
            gg.setColor(Color.black);

            // l'ombreggiatura di validita' viene disegnata solo per la prima serie
            boolean turno=true;

            // At this point the end index covers all of series 0, so the date-axis loop below
            // decides from the full data span whether to show seconds; the series loop resets both
            // indices per series.
            int my_disp_start_point=0;
            int my_disp_end_point=pnt_read-1;

            gg.setFont(appfont_bold);
            String last_printed="";
            String last_printed_2="";
            String last_printed_3="";

            // distanza tra le tacche dell'asse x: un ottavo dell'escursione, arrotondato al secondo
            long x_distance=((disp_end_x-disp_start_x)/1000)*1000/8;
            if (x_distance<=0) x_distance=1000;

            FontMetrics fontM;
            fontM=gg.getFontMetrics();

            // tratto tutto a seconda se sono grafici digitali o meno
            if(graphsDigital) {
                // una coppia di righe OFF/ON per ogni serie
                for(float y_inc=0; y_inc<valuesDisplayed*2; y_inc+=2.0F) {
                    // Value-to-row mapping used throughout: y_end minus the height scaled by the
                    // value's offset in the window. With y_start 0, y_end 400 and the window
                    // -9..109, the value 50 gives 400*59/118 = 200, so row 200.
                    int oth_ref_spost=(int)(y_end-((float)(y_end-y_start)*(y_inc-disp_start_y)/Math.abs(disp_end_y-disp_start_y)));
                    gg.setColor(Color.lightGray);
                    gg.drawLine(x_start+9, oth_ref_spost, x_end, oth_ref_spost);
                    gg.setColor(Color.white);
                    gg.fillRect(x_start+9, oth_ref_spost-14, 30, 14);
                    gg.setColor(Color.black);
                    gg.drawLine(x_start+4, oth_ref_spost, x_start+9, oth_ref_spost);
                    gg.drawString("OFF", x_start+10, oth_ref_spost-3);

                    oth_ref_spost=(int)(y_end-((float)(y_end-y_start)*(y_inc+1.0F-disp_start_y)/Math.abs(disp_end_y-disp_start_y)));
                    gg.setColor(Color.lightGray);
                    gg.drawLine(x_start+9, oth_ref_spost, x_end, oth_ref_spost);
                    gg.setColor(Color.white);
                    gg.fillRect(x_start+9, oth_ref_spost-14, 30, 14);
                    gg.setColor(Color.black);
                    gg.drawLine(x_start+4, oth_ref_spost, x_start+9, oth_ref_spost);
                    gg.drawString("ON", x_start+10, oth_ref_spost-3);
                }

            } else {
                // disegno i riferimenti sull'asse y, dodici intervalli
                float mult_ref=(disp_end_y-disp_start_y)/12;

                if(mult_ref!=0) {
                    for(float loc_y_ref=disp_start_y+mult_ref; loc_y_ref<=disp_end_y; loc_y_ref+=mult_ref) {
                        // calcolo la y a seconda del valore
                        int pixel_y=(int)(y_end-((float)(y_end-y_start)*(loc_y_ref-disp_start_y)/Math.abs(disp_end_y-disp_start_y)));

                        if(isGrid) {
                            gg.setColor(Color.lightGray);
                            gg.drawLine(x_start+9, pixel_y-2, x_end, pixel_y-2);
                            gg.setColor(Color.black);
                        }

                        // Truncates to two decimals for the label: 9.8333 times 100 gives 983,
                        // shown as 9.83.
                        String string_ref=String.valueOf((int)(loc_y_ref*100)/(float)100);
                        gg.drawLine(x_start+4, pixel_y-2, x_start+9, pixel_y-2);
                        gg.setColor(sfondoGrafico);
                        gg.fillRect(x_start+9, pixel_y-15, fontM.stringWidth(string_ref)+2, 13);
                        gg.setColor(Color.black);
                        gg.drawString(string_ref, x_start+10, pixel_y-4);
                        // se esiste il setpoint mostro anche la sua scala sulla destra
                        if(has_sp) {
                            string_ref=String.valueOf((int)((-((pixel_y-y_end)*Math.abs(max_sp_y-min_sp_y)/(y_end-y_start))+min_sp_y)*100)/(float)100);
                            gg.drawLine(x_end-4, pixel_y-2, x_end-9, pixel_y-2);
                            gg.setColor(sfondoGrafico);
                            gg.fillRect(x_end-39, pixel_y-15, fontM.stringWidth(string_ref)+2, 13);
                            gg.setColor(Color.black);
                            gg.drawString(string_ref, x_end-40, pixel_y-4);
                        }
                    }
                }
            }   // fine della parte che tratta i grafici numerici

            // date sull'asse orizzontale
            for(long loc_x_ref=disp_start_x+x_distance; loc_x_ref<disp_end_x; loc_x_ref+=x_distance) {
                int pixel_x=(int)((x_end-x_start)*(loc_x_ref-disp_start_x)/Math.abs(disp_end_x-disp_start_x)+x_start);

                // tacca in basso
                gg.drawLine(pixel_x, y_end-46-2, pixel_x, y_end-46+2);

                // linee verticali in griglia
                if(isGrid) {
                    gg.setColor(Color.lightGray);
                    gg.drawLine(pixel_x, y_end, pixel_x, y_start);
                    gg.setColor(Color.black);
                }

                // la data si scrive solo quando cambia
                last_printed_2=createMyDate(loc_x_ref).substring(9);
                if( last_printed_2.equals(last_printed) == false ) {
                    gg.drawString(last_printed_2, pixel_x-33, y_end-24);
                    last_printed=last_printed_2;
                }

                // oltre un'ora di dati si omettono i secondi
                String what_to_write=(dati_x[0][my_disp_end_point]-dati_x[0][my_disp_start_point]>3600000)?createMyDate(loc_x_ref).substring(0, 5):createMyDate(loc_x_ref).substring(0, 8);
                gg.drawString(what_to_write, pixel_x-(what_to_write.length()<=5?17:20), y_end-46+12);
            }

            // Disegno il grafico attuale
            for (int k_coord=0; k_coord<valuesDisplayed; k_coord++) {
                int last_drawn_x=-1;
                int first_point=1;
                my_disp_start_point=0;
                my_disp_end_point=pnt_read-1;
                // Each point before disp_start_x moves the start to one index below it, so the
                // start ends one below the last point before the window. The end is set one past
                // the first point after the window. Segments therefore run off both edges instead
                // of stopping short, and the scan stops at a zero timestamp.
                for (int inc=0; (inc<pnt_read-1) && dati_x[k_coord][inc] != 0; inc++) {
                    if(dati_x[k_coord][inc]<disp_start_x)   {
                        my_disp_start_point=inc-1;
                    }
                    if(dati_x[k_coord][inc]>disp_end_x) {
                        my_disp_end_point=inc+1;
                        break;
                    }
                }
                // Points that all lie inside the window leave the start at 0, and a first point
                // before the window gives -1, so the index is clamped to 0.
                if(my_disp_start_point<0) my_disp_start_point=0;

                gg.setColor(dati_color[k_coord]);

                // Any exception while drawing a series stops the rest of that series without a
                // message, and in that case turno stays set for the next series.
                try {
                    // primo punto
                    int old_point_x=(int)((x_end-x_start)*(dati_x[k_coord][my_disp_start_point]-disp_start_x)/Math.abs(disp_end_x-disp_start_x)+x_start);
                    int old_point_y=(int)(y_end-((float)(y_end-y_start)*(dati_y[k_coord][my_disp_start_point]-disp_start_y)/Math.abs(disp_end_y-disp_start_y)));

                    int point_to_read = my_disp_start_point;

                    while(point_to_read<=my_disp_end_point) {

                        int point_x=(int)((x_end-x_start)*(dati_x[k_coord][point_to_read]-disp_start_x)/Math.abs(disp_end_x-disp_start_x)+x_start);
                        // si saltano i punti che non avanzano di pixel
                        if(point_x>last_drawn_x||first_point==1) {
                            int point_y=y_end-(int)((float)(y_end-y_start)*(dati_y[k_coord][point_to_read]-disp_start_y)/Math.abs(disp_end_y-disp_start_y));
                            // The band fills from the previous point's x to this point's x using
                            // the previous point's validity code, and it is at least 2 px wide so
                            // short intervals stay visible.
                            if(turno&&point_to_read>my_disp_start_point&&dati_valid[k_coord][point_to_read-1] != 0) {
                                if(dati_valid[k_coord][point_to_read-1] == 1) gg.setColor(shadowColor);
                                else if(dati_valid[k_coord][point_to_read-1] == 3) gg.setColor(shadowColor_off);
                                else  gg.setColor(shadowColor_stop);

                                if(point_x>old_point_x+2) gg.fillRect(old_point_x, y_start, point_x-old_point_x, y_end-y_start);
                                else gg.fillRect(old_point_x, y_start, 2, y_end-y_start);

                                gg.setColor(dati_color[k_coord]);
                            }
                            // Step drawing: a horizontal run at the old level, then a vertical
                            // edge at the new x, with each line drawn twice one pixel apart to
                            // make it two pixels thick.
                            if(graphsDigital) {
                                // gradino a doppio spessore
                                gg.drawLine(old_point_x, old_point_y, point_x, old_point_y);
                                gg.drawLine(point_x, old_point_y, point_x, point_y);
                                gg.drawLine(old_point_x, old_point_y+1, point_x, old_point_y+1);
                                gg.drawLine(point_x-1, old_point_y, point_x-1, point_y);
                            } else {
                                gg.drawLine(old_point_x, old_point_y, point_x, point_y);
                            }
                            old_point_x=point_x;
                            old_point_y=point_y;
                            last_drawn_x=point_x;
                        }

                        point_to_read++;
                        first_point=0;
                    }
                    turno=false;
                }
                catch(Exception err)
                {}
            }

            // The setpoint is drawn against min_sp_y..max_sp_y while sharing the time axis with
            // the series.
            if(has_sp) {
                // disegno la riga corrispondente al setpoint

                Graphics2D g2 = (Graphics2D)gg;
                // The current stroke is saved and put back after the dashed line, so later lines
                // are drawn solid.
                Stroke linea = g2.getStroke();
                // la cambio con il tratteggiato
                g2.setStroke(tratteggiato);

                int sp_disp_start_point=0;
                int sp_disp_end_point=pnt_read_sp-1;
                int inc;
                // Unlike the series scan, this one starts at the last sample before the window and
                // ends at the first sample after it.
                for (inc=0; (inc<pnt_read_sp-1) && dati_sp_x[inc] != 0; inc++) {
                    if(dati_sp_x[inc]<disp_start_x)   {
                        sp_disp_start_point=inc;
                    }
                    if(dati_sp_x[inc]>disp_end_x) {
                        sp_disp_end_point=inc;
                        break;
                    }
                }

                // Starting at -1 makes the first sample pass the advancing-pixel test.
                int olsp_poit_x=-1;
                float olsp_poit_y=-612;

                gg.setColor(Color.GRAY);
                try {
                    // primo punto
                    int temp_point_x=(int)((x_end-x_start)*(dati_sp_x[sp_disp_start_point]-disp_start_x)/Math.abs(disp_end_x-disp_start_x)+x_start);
                    int temp_point_y=(int)(y_end-(float)(y_end-y_start)*(dati_sp_y[sp_disp_start_point]-min_sp_y)/Math.abs(max_sp_y-min_sp_y));

                    int point_to_read=sp_disp_start_point;
                    while(point_to_read<=sp_disp_end_point) {
                        int point_x=(int)((x_end-x_start)*(dati_sp_x[point_to_read]-disp_start_x)/Math.abs(disp_end_x-disp_start_x)+x_start);
                        if(point_x>olsp_poit_x) {
                            int point_y=y_end-(int)((float)(y_end-y_start)*(dati_sp_y[point_to_read]-min_sp_y)/Math.abs(max_sp_y-min_sp_y));
                            // il punto successivo serve a saltare i punti intermedi di un tratto piatto
                            float next_point_y;
                            // Reads the next sample only while one more slot is available;
                            // otherwise a value is used that no computed row equals, so the test
                            // below draws the point.
                            if(point_to_read<pnt_read_sp-1-1) {
                                next_point_y=y_end-(int)((float)(y_end-y_start)*(dati_sp_y[point_to_read+1]-min_sp_y)/Math.abs(max_sp_y-min_sp_y));
                            } else next_point_y=-665;
                            // A sample is skipped only when it lies on the same row as both the
                            // last drawn sample and the next sample, so a flat run becomes one
                            // long dash instead of many short ones. The last sample of the range
                            // is always drawn.
                            if(point_y!=next_point_y||point_y!=olsp_poit_y||point_to_read>=sp_disp_end_point) {
                                gg.drawLine(temp_point_x, temp_point_y, point_x, point_y);
                                temp_point_x=point_x;
                                temp_point_y=point_y;
                                olsp_poit_x=point_x;
                                olsp_poit_y=point_y;
                            }
                        }
                        point_to_read++;
                    }
                } catch(Exception err) {}

                g2.setStroke(linea);
            }

            gg.setColor(Color.black);

            // riquadro finale, sempre in buffer
            gg.drawLine(x_start,y_end-46,x_end,y_end-46);
            gg.drawLine(x_start+6,y_start,x_start+6,y_end);
            gg.drawLine(x_start,y_end-45,x_end,y_end-45);
            gg.drawLine(x_start+7,y_start,x_start+7,y_end);
            gg.drawString("% Cool", x_start+12, y_start+20);

            // The doubled right axis and its label appear only when there is a setpoint, matching
            // the right-hand labels drawn earlier.
            if(has_sp) {
                gg.drawLine(x_end-7,y_start,x_end-7,y_end);
                gg.drawLine(x_end-6,y_start,x_end-6,y_end);
                gg.drawString("Set", x_end-30, y_start+20);
            }

            // Riquadro di selezione
            if (md_draw) {
                int sel_x=md_x;
                int sel_y=md_y;
                int sel_act_x=md_act_x;
                int sel_act_y=md_act_y;
                if (sel_act_x<sel_x) {
                    int swap=sel_x;
                    sel_x=sel_act_x;
                    sel_act_x=swap;
                }
                if (sel_act_y<sel_y) {
                    int swap=sel_y;
                    sel_y=sel_act_y;
                    sel_act_y=swap;
                }
                gg.drawRect(sel_x, sel_y, sel_act_x-sel_x, sel_act_y-sel_y);
            }

            // DISEGNO DEL MIRINO se abilitato
            if (isCross) {
                // per la riga
                if(mousePosY!=-1)
                    gg.drawLine(x_start, mousePosY, x_end, mousePosY);
                // per la colonna
                if(mousePosX!=-1)  {
                    // conversione in pixel
                    int act_mouse_x_pix=(int)((float)(act_mouse_x-disp_start_x)/(disp_end_x-disp_start_x)*(x_end-x_start)+x_start);
                    gg.drawLine(act_mouse_x_pix, y_start, act_mouse_x_pix, y_end);
                }
            }

            // While printing, the buffer is passed through a plain ImageFilter into a new Toolkit
            // image before it is drawn.
            if(isPrinting) {
                ImageFilter colorFilter = new ImageFilter();
                FilteredImageSource producer = new FilteredImageSource(buffer.getSource(), colorFilter);
                buffer = Toolkit.getDefaultToolkit().createImage(producer);
            }
            g.drawImage(buffer, 0, 0, this);
        }

        /**
         * A click is ignored if it brought focus or came right after a repeated zoom. Otherwise a
         * click inside a drawn selection box zooms to the box, and a click with no box zooms one
         * step, in with the left button and out with any other, around the clicked zone.
         */
        public void mouseClicked(MouseEvent e) {
            int click_magnitude=1;

            // SE PROVIENE DAL FOCUS SI ESCE E NON SI FA NULLA
            if(justGotFocus) {
                justGotFocus=false;
                return;
            }

            // click di rilascio dopo uno zoom a ripetizione
            if(repeatedJust) {
                repeatedJust=false;
                return;
            }

            // con CTRL lo zoom e' triplo
            if((e.getModifiers() & MouseEvent.CTRL_MASK) != 0) click_magnitude=3;

            // A box counts only if it has both width and height; a plain click leaves md_act equal
            // to md_x/md_y and goes to the zone zoom.
            if (md_draw && md_x!=md_act_x && md_y!=md_act_y) {
                // riquadro di selezione: ordino gli estremi
                if (md_x>md_act_x) {
                    int swap=md_act_x;
                    md_act_x=md_x;
                    md_x=swap;
                }
                if (md_y>md_act_y) {
                    int swap=md_act_y;
                    md_act_y=md_y;
                    md_y=swap;
                }
                // click dentro il riquadro: zoom sul riquadro
                if (e.getX()>=md_x && e.getX()<=md_act_x && e.getY()>=md_y && e.getY()<=md_act_y) {
                    if (md_x!=md_act_x && md_y!=md_act_y) {
                        // Inverse pixel mapping. With x 0..400 and a window of 0..80,000 ms,
                        // md_x=100 gives 20,000 ms. On y the top edge md_y becomes the new end and
                        // the bottom edge the new start, because rows grow downwards.
                        long new_start_x=(md_x-x_start)*(disp_end_x-disp_start_x)/(x_end-x_start)+disp_start_x;
                        long new_end_x=(md_act_x-x_start)*(disp_end_x-disp_start_x)/(x_end-x_start)+disp_start_x;
                        float new_end_y=-((md_y-y_end)*(disp_end_y-disp_start_y)/(y_end-y_start)-disp_start_y);
                        float new_start_y=-((md_act_y-y_end)*(disp_end_y-disp_start_y)/(y_end-y_start)-disp_start_y);
                        // The window changes only when both spans are non-zero after the
                        // conversion, so a box too small to change the values leaves the view as
                        // it is.
                        if (new_end_x!=new_start_x && new_start_y!=new_end_y) {
                            disp_start_x=new_start_x;
                            disp_end_x=new_end_x;
                            disp_start_y=new_start_y;
                            disp_end_y=new_end_y;
                        }
                    }
                    md_draw=false;
                    mustBeRepaintedAll=true;
                    repaint();
                }
            } else {
                // DETERMINO IN QUALE ZONA SI E' PREMUTO: nove zone da 0 a 8, tre per riga
                int spot_start=0;
                if (e.getY()>(y_end-y_start)/3 ) {
                    spot_start+=3;
                    if (e.getY()>2*(y_end-y_start)/3 ) {
                        spot_start+=3;
                    }
                }
                if (e.getX()>(x_end-x_start)/3 ) {
                    spot_start++;
                    if (e.getX()>2*(x_end-x_start)/3 ) spot_start++;
                }

                // tasto sinistro zoom in, altrimenti zoom out
                if ((e.getModifiers() & MouseEvent.BUTTON1_MASK )!= 0) zoomin(click_magnitude, spot_start);
                else zoomout(click_magnitude, spot_start);
            }
            // Cleared after every click, so the next press starts a new box.
            md_draw=false;
        }

        /**
         * Moving the mouse updates the crosshair and, while the frame has focus, shows the time
         * and value under the mouse in the title.
         */
        public void mouseMoved(MouseEvent e) {

            mousePosX=e.getX(); mousePosY=e.getY();
            calActPos(e.getX(), e.getY());

            // in modo da aggiornare il mirino anche in caso di movimento
            if (isCross) repaint();

            // scrivo le coordinate nel titolo
            if (focusPresent&&act_mouse_x!=0) {
                String cur_title_update;
                if(graphsDigital) {
                    cur_title_update=createMyDate(act_mouse_x)+" ";
                    // OFF is shown when the value is within a tenth above an even number, ON when
                    // within a tenth above an odd number: 2.05 gives 20 and OFF, 3.07 gives 20
                    // after subtracting 1 and ON, and 2.5 adds no label.
                    if((int)(act_mouse_y*10)%20==0)
                        cur_title_update+="OFF";
                    else if((int)((act_mouse_y-1.0F)*10)%20==0)
                        cur_title_update+="ON";
                } else {
                    cur_title_update=createMyDate(act_mouse_x)+"  "+(int)(act_mouse_y*100)/(float)100+" "+graphsUM;
                }


                // While a box is being dragged, mouseDragged writes the title instead.
                if(!md_draw)
                    setTitle(coTitle+"    "+cur_title_update);
            }

        }

        /**
         * Converts a pixel position into values through the current window. With x 0..400 and a
         * window of 0..80,000 ms, pixel 200 gives 40,000 ms. With y 0..400 and a window of
         * -9..109, row 200 gives -((200-400)*118/400) + (-9) = 50.
         */
        public void calActPos(int const_x, int const_y) {
            // converte la posizione in pixel nei valori degli assi
            act_mouse_x=(const_x-x_start)*(disp_end_x-disp_start_x)/(x_end-x_start)+disp_start_x;
            act_mouse_y=-(((float)(const_y-y_end)*(disp_end_y-disp_start_y)/(y_end-y_start))-disp_start_y);
        }

        /**
         * Dragging stops any pending repeat zoom, updates the position under the mouse and, while
         * a box exists, shows the box's time span in the title.
         */
        public void mouseDragged(MouseEvent e) {
            // cancella lo zoom a ripetizione
            repeatedZoom=false;

            calActPos(e.getX(), e.getY());

            // coordinate del mouse
            md_act_x=e.getX();
            md_act_y=e.getY();
            if (md_draw) {
                int sel_x_start;
                int sel_y_start;
                int sel_x_end;
                int sel_y_end;
                sel_x_start=md_x;
                sel_y_start=md_y;
                sel_x_end=md_act_x;
                sel_y_end=md_act_y;
                if (sel_x_end<sel_x_start) {
                    sel_x_start=md_act_x;
                    sel_x_end=md_x;
                }
                if (sel_y_end<sel_y_start) {
                    sel_y_start=md_act_y;
                    sel_y_end=md_y;
                }
                // tempi agli estremi della selezione
                long ma_pr_xs=(sel_x_start-x_start)*(disp_end_x-disp_start_x)/(x_end-x_start)+disp_start_x;
                long ma_pr_xe=(sel_x_end-x_start)*(disp_end_x-disp_start_x)/(x_end-x_start)+disp_start_x;
                // CALCOLO LA DIFFERENZA
                long ma_pr_xd=ma_pr_xe-ma_pr_xs;
                // VERIFICO ORE E MINUTI
                long ma_pr_xd_h=ma_pr_xd/1000/60/60;
                long ma_pr_xd_m=(ma_pr_xd/1000-ma_pr_xd_h*60*60)/60;

                // qui creo la stringa del tempo
                String my_h=(ma_pr_xd_h>0) ? (ma_pr_xd_h+"h ") : "";

                String my_dt=my_h+(ma_pr_xd_m)+"min";
                String my_up=createMyDate(ma_pr_xs);
                String my_lw=createMyDate(ma_pr_xe);

                // e infine creo la stringa sommaria
                String cur_title_update=my_up+" <-> "+my_lw+" ("+my_dt+")";

                if(!md_draw)
                    setTitle(coTitle+"    "+cur_title_update);
                else
                    setTitle(coTitle+"    "+cur_title_update);
            }

            mustBeRepaintedAll=true;
            repaint();
        }

        /**
         * Every press arms a repeat zoom; a release or a drag clears repeatedZoom and ends it. The
         * press also starts a selection box if none is open.
         */
        public void mousePressed(MouseEvent e) {
            // verifica se si arriva dal focus
            if(justGotFocus) {
                justGotFocus=false;
            }
            // verifica che sia l'unico click e non un click ripetuto
            repeatedJust=false;
            repeatedZoom=true;
            // tasto sinistro zoom in, altrimenti zoom out
            repeatedMouse=true;
            // Any press without the left button makes repeated zooms go outwards.
            if((e.getModifiers() & MouseEvent.BUTTON1_MASK )==0) repeatedMouse=false;

            int click_magnitude=1;

            // DETERMINO IN QUALE ZONA SI E' PREMUTO: nove zone da 0 a 8, tre per riga
            quadrant=0;
            if (e.getY()>(y_end-y_start)/3 ) {
                quadrant+=3;
                if (e.getY()>2*(y_end-y_start)/3 ) {
                    quadrant+=3;
                }
            }
            if (e.getX()>(x_end-x_start)/3 ) {
                quadrant++;
                if (e.getX()>2*(x_end-x_start)/3 ) {
                    quadrant++;
                }
            }

            // creo il thread dello zoom a ripetizione finche' il mouse resta premuto
            repeatedThread=new Thread() {
                public void run() {
                    try {
                        int iteration=0;
                        // prima attesa piu' lunga, poi ripetizione veloce
                        int delay_span=REPEATED_CLICK_TIME_FIRST;
                        while(repeatedZoom) {
                            this.sleep(delay_span/10);

                            if((iteration++%10)==9&&repeatedZoom) {
                                // the zoom changes the view, so it runs on the event thread
                                SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                                // click_magnitude is always 1 here, so repeated zooms are never
                                // tripled by CTRL.
                                if(repeatedMouse) {
                                    zoomin(click_magnitude, quadrant);
                                }
                                else zoomout(click_magnitude, quadrant);
                                }});

                                delay_span=REPEATED_CLICK_TIME;

                                // per non zoomare ancora al rilascio del mouse
                                repeatedJust=true;
                            }

                        }
                    } catch(Exception zoom_err) {}
                }
            };

            repeatedThread.start();

            // inizio il riquadro di selezione
            if (!md_draw) {
                md_x=e.getX();
                md_y=e.getY();
                md_act_x=md_x;
                md_act_y=md_y;
                md_draw=true;
            }
        }

        /**
         * After a repeated zoom the box is dropped, so the click that follows neither zooms to a
         * box nor, because repeatedJust is still set, zooms again.
         */
        public void mouseReleased(MouseEvent e) {
            // fine dello zoom a ripetizione
            repeatedZoom=false;

            if(repeatedJust) md_draw=false;

            mustBeRepaintedAll=true;
            repaint();

        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void keyTyped(KeyEvent e)
        {}
        public void keyReleased(KeyEvent e)
        {}

        /**
         * Arrow keys pan by 10% of the span, the same as the frame's own key handler; the panel
         * handles them while it holds focus.
         */
        public void keyPressed(KeyEvent e) {

            if( e.getKeyCode() == KeyEvent.VK_LEFT ) {
                sl();
            } else if( e.getKeyCode() == KeyEvent.VK_RIGHT ) {
                sr();
            } else if( e.getKeyCode() == KeyEvent.VK_DOWN ) {
                sd();
            } else if( e.getKeyCode() == KeyEvent.VK_UP ) {
                su();
            }

            // sl, sr, su and sd already repaint the frame; this call repaints the panel itself.
            repaint();
        }

    }


    /**
     * Sets the visible window; if both y values are zero the y window is kept. Reset passes the
     * stored original view, so an original y pair of 0 and 0 would leave y as it is.
     */
    public void setExtremes(long def_x_start, long def_x_end, float def_y_start, float def_y_end) {
        disp_start_x=def_x_start;
        disp_end_x=def_x_end;

        // y non modificata se entrambi gli estremi sono zero
        if(def_y_start!=0||def_y_end!=0) {
            disp_start_y=def_y_start;
            disp_end_y=def_y_end;
        }
        mustBeRepaintedAll=true;
        repaint();
    }


    // ---------------------------------------------
    // Funzioni di scorrimento (traslazione) orizzontale e verticale del grafico, del 10%
    // ---------------------------------------------

    public void sl()
    {
        // Pans left by a tenth of the span, 60,000 ms for a ten-minute window. If that would go
        // below min_x the view does not move at all; it is not clamped to the limit.
        long x_temp=(long)((disp_end_x-disp_start_x)*0.1F);

        // controllo se e' ammissibile
        if(disp_start_x-x_temp>=min_x) {
            disp_start_x-=x_temp;
            disp_end_x-=x_temp;
        }

        mustBeRepaintedAll=true;
        repaint();
    }

    public void sr()
    {
        // Same tenth-of-span step to the right, refused as a whole if the end would pass max_x.
        long x_temp=(long)((disp_end_x-disp_start_x)*0.1F);

        // controllo se e' ammissibile
        if(disp_end_x+x_temp<=max_x) {
            disp_start_x+=x_temp;
            disp_end_x+=x_temp;
        }

        mustBeRepaintedAll=true;
        repaint();
    }

    public void sd()
    {
        // Vertical panning has no limits; each press moves the y window down by a tenth of its
        // span.
        float y_temp=(disp_end_y-disp_start_y)*0.1F;

        disp_start_y-=y_temp;
        disp_end_y-=y_temp;

        mustBeRepaintedAll=true;
        repaint();
    }



    public void su()
    {
        // Moves the y window up by a tenth of its span, with no limit.
        float y_temp=(disp_end_y-disp_start_y)*0.1F;

        disp_start_y+=y_temp;
        disp_end_y+=y_temp;

        mustBeRepaintedAll=true;
        repaint();
    }


    /**
     * Twelve fixed colours repeat by index, so series 12 is red again like series 0; only a
     * negative index reaches the grey fallback.
     */
    public Color nextColor(int my_index) {

        int color_inc=my_index %12;
        if (color_inc==0) return Color.RED;
        if (color_inc==1) return Color.GREEN.darker();
        if (color_inc==2) return Color.BLUE;
        if (color_inc==3) return Color.YELLOW.darker();
        if (color_inc==4) return Color.BLACK;
        if (color_inc==5) return Color.MAGENTA;
        if (color_inc==6) return Color.CYAN.darker();
        if (color_inc==7) return Color.ORANGE;
        if (color_inc==8) return Color.PINK.darker();
        if (color_inc==9) return Color.GRAY.darker();
        if (color_inc==10) return Color.lightGray.darker();
        if (color_inc==11) return Color.darkGray;
        return Color.GRAY;

    }


    /**
     * Whether the dashed setpoint line and the right-hand scale are drawn; init sets it from its
     * argument.
     */
    public boolean has_sp=false;

    // ---------------------------------------------
    // INIZIALIZZAZIONE grafico
    // i dati arrivano come stringhe "secondi/data/valore"
    // ---------------------------------------------
    public void init(String[][]dati_iniziali, int num_graphs, String[] temp_series_descr, int nr_sp_dat, String[] my_dat_sp, String set_graph_tit, float graph_start_y, float graph_end_y, boolean has_sp, int defaultSkip)
    {
        setBackground(Color.white);


        this.has_sp=has_sp;

        timezone=multiRef.timeZone;
        sysname="";
        sysdesc="";
        dispName="";


        // Builds the menus, the dialogs and the drawing panel; everything after this depends on
        // those objects existing.
        init_local();

        pnt_read=0;
        int k_coord=0;

        if(this.has_sp) {
            // Reading stops at the first null slot or at pntsp_nr_max entries.
            while(my_dat_sp[k_coord]!=null && k_coord<pntsp_nr_max) {
                try {
                    String separator="/";
                    // A defaultSkip of 500 switches setpoint strings to "|" as separator; series
                    // strings always use "/".
                    if(defaultSkip==500) {
                        separator="|";
                    }

                    StringTokenizer parser=new StringTokenizer(my_dat_sp[k_coord], separator);
                    // Data all'inizio, in secondi
                    dati_sp_x[k_coord]=Long.parseLong(parser.nextToken()) * 1000;
                    // data visualizzata in mezzo
                    parser.nextToken();
                    // valore
                    float temp_val=(Float.valueOf(parser.nextToken()));
                    dati_sp_y[k_coord]= temp_val;
                    if(k_coord==0) {
                        min_sp_y=temp_val;
                        max_sp_y=temp_val;
                    }
                    else {
                        // verifico se e' min o max
                        if(temp_val<min_sp_y) min_sp_y=temp_val;
                        else if(temp_val>max_sp_y) max_sp_y=temp_val;
                    }
                }
                catch(Exception err) {
                    // riga non valida, si prosegue
                }

                // prossimo spot di memoria
                k_coord++;
            }

            pnt_read_sp=k_coord;

            // scala allargata del 10%
            float temp_extra_space=((max_sp_y-min_sp_y)*0.10F);
            // se minore di 0,5 si usa 0,6
            if(temp_extra_space<=0.5) temp_extra_space=0.6F;
            min_sp_y-=temp_extra_space;
            max_sp_y+=temp_extra_space;

        }

        //Estraggo i punti
        valuesDisplayed=0;
        for (int k_vd=0;k_vd<num_graphs;k_vd++) {

            k_coord=0;
            // This loop has no try, so a malformed series string throws out of init, unlike the
            // setpoint loop above.
            while(dati_iniziali[k_vd][k_coord]!=null && k_coord<pnt_nr_max) {

                StringTokenizer parser=new StringTokenizer(dati_iniziali[k_vd][k_coord], "/");

                // Data all'inizio, in secondi
                dati_x[valuesDisplayed][k_coord]=Long.parseLong(parser.nextToken())* 1000;
                // data visualizzata in mezzo
                parser.nextToken();
                // valore
                float temp_val=(Float.valueOf(parser.nextToken()));
                dati_y[valuesDisplayed][k_coord]= temp_val;
                dati_valid[valuesDisplayed][k_coord]=0;

                // max_x is the latest time of all series, while min_x below comes from the first
                // point of series 0 alone.
                if(dati_x[valuesDisplayed][k_coord]>max_x) max_x=dati_x[valuesDisplayed][k_coord];

                // prossimo spot di memoria
                k_coord++;

            }
            // pnt_read ends as the longest series; the later slots of shorter series remain zero,
            // which the draw scan treats as the end of the series.
            if(k_coord>pnt_read)
                pnt_read=k_coord;
            dati_color[valuesDisplayed]=nextColor(valuesDisplayed);

            valuesDisplayed++;
        }

        // dati iniziali
        min_x=dati_x[0][0];
        disp_start_x=min_x;
        disp_end_x=max_x;

        // The starting y window is fixed at -9..109 whatever the data, which is 0..100 with 9
        // units of room at each end.
        disp_start_y=-9F;
        disp_end_y=109F;

        // e memorizzo
        orig_sx=disp_start_x;
        orig_ex=disp_end_x;
        orig_sy=disp_start_y;
        orig_ey=disp_end_y;

        // The frame bounds are read to place the legend window relative to the frame.
        Rectangle allSize=this.getBounds();
        legendaWin=new JDialog(this, AppTitle);
        legendaWin.getContentPane().setLayout(new GridLayout(valuesDisplayed, 1));
        legendaWin.setBackground(Color.white);


        for (int i_coord=0;i_coord<num_graphs;i_coord++) {
            JLabel label_ref=new JLabel(temp_series_descr[i_coord]);
            dati_legenda[i_coord]=label_ref;
            label_ref.setHorizontalAlignment(SwingConstants.CENTER);
            label_ref.setForeground(dati_color[i_coord]);
            label_ref.setBackground(sfondoGrafico);
            label_ref.setOpaque(true);

            legendaWin.getContentPane().add(label_ref);
        }
        // Legend placed 360 px left of the frame's right edge and 50 px below its top, 200 px wide
        // and 32 px plus 28 per series high, so 116 px for three series.
        legendaWin.setBounds(allSize.x+allSize.width-360, allSize.y+50, 200, 32+28*num_graphs);
        legendaWin.setResizable(false);


        legendaWin.addWindowListener(this);

        // Marking focus as just gained makes the first click on the plot do nothing.
        requestFocus();
        justGotFocus=true;
        focusPresent=true;

        // Registers the frame for arrow keys; init_local already registered the panel.
        addKeyListener(this);
    }

    /**
     * Creates the menus, the drawing panel and the modal dialogs, with labels taken from
     * langStrings_due by index. Each item gets an action command string that actionPerformed
     * dispatches on.
     */
    public void init_local()
    {
        tool_menu=new JMenu(multiRef.langStrings_due[15]);
        scale_menu=new JMenu(multiRef.langStrings_due[16]);
        help_menu=new JMenu(multiRef.langStrings_due[34]);

        grid=new JCheckBoxMenuItem(multiRef.langStrings_due[18], true);
        cross=new JCheckBoxMenuItem(multiRef.langStrings_due[43], true);
        resetJMenu=new JMenuItem(multiRef.langStrings_due[19]);
        manualJMenu=new JMenuItem(multiRef.langStrings_due[20]);
        legendaJMenu=new JMenuItem(multiRef.langStrings_due[21]);
        printJMenu=new JMenuItem(multiRef.langStrings_due[22]);
        //SALVATAGGIO/CARICAMENTO DATI
        saveJMenu=new JMenuItem(multiRef.langStrings_due[23]);
        loadJMenu=new JMenuItem(multiRef.langStrings_due[24]);
        // aiuto sui colori di sfondo
        bghelpJMenu=new JMenuItem(multiRef.langStrings_due[35]);

        // AppTitle is read before dispName is prefixed; dispName is empty when called from init,
        // so the title becomes a space followed by AppTitle, and coTitle keeps that result.
        AppTitle=getTitle();
        setTitle(dispName+" "+AppTitle);

        coTitle=getTitle();

        help_menu.setFont(appfont_bold_big);
        tool_menu.setFont(appfont_bold_big);

        // TOOL MENU
        tool_menu.add(grid);
        tool_menu.add(cross);

        legendaJMenu.setActionCommand("leg");
        legendaJMenu.addActionListener(this);
        tool_menu.add(legendaJMenu);

        printJMenu.setActionCommand("pri");
        printJMenu.addActionListener(this);
        tool_menu.add(printJMenu);

        saveJMenu.setActionCommand("save");
        saveJMenu.addActionListener(this);
        tool_menu.add(saveJMenu);

        loadJMenu.setActionCommand("load");
        loadJMenu.addActionListener(this);
        tool_menu.add(loadJMenu);

        // SCALE
        scale_menu.setFont(appfont_bold_big);

        resetJMenu.setActionCommand("rst");
        resetJMenu.addActionListener(this);
        scale_menu.add(resetJMenu);

        manualJMenu.setActionCommand("man");
        manualJMenu.addActionListener(this);
        scale_menu.add(manualJMenu);

        // aiuto
        bghelpJMenu.setActionCommand("bgh");
        bghelpJMenu.addActionListener(this);
        help_menu.add(bghelpJMenu);

        // ora imposto i listener sui checkbox
        grid.addItemListener(this);
        cross.addItemListener(this);

        // metto i componenti nella barra dei menu
        mb.add(tool_menu);
        mb.add(scale_menu);
        mb.add(help_menu);

        setBackground(Color.white);

        // The drawing panel is created here, and repaint reads its bounds, so the frame's repaint
        // depends on this line having run.
        thisGraph=new DrawArea();
        getContentPane().add(thisGraph);
        setJMenuBar(mb);


        Rectangle allSize=this.getBounds();

        // finestra delle scale manuali
        FlowLayout flow=new FlowLayout();
        flow.setHgap(0);

        // Modal 5x3 grid filled row by row: minimum label, time, date; maximum label, time, date;
        // Y min label, field, blank; Y max label, field, blank; OK, spacer, Cancel.
        manualScale=new JDialog(this, multiRef.langStrings_due[25], true);
        manualScale.setBackground(Color.white);
        // e la DIMENSIONE
        manualScale.setBounds(allSize.x, allSize.y, 634, 198);
        manualScale.getContentPane().setLayout(new GridLayout(5, 3));

        // minimo asse X
        JLabel temp_label=new JLabel(multiRef.langStrings_due[26]);

        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        manualScale.getContentPane().add(temp_label);

        Panel temp_pan;
        temp_pan=new Panel(flow);
        temp_pan.setBackground(Color.white);


        // ore:minuti:secondi
        aMinX_h=new TextField(2);
        temp_pan.add(aMinX_h);

        temp_label=new JLabel(":", SwingConstants.CENTER);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        temp_pan.add(temp_label);


        aMinX_m=new TextField(2);
        temp_pan.add(aMinX_m);

        temp_label=new JLabel(":", SwingConstants.CENTER);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        temp_pan.add(temp_label);

        aMinX_s=new TextField(2);
        temp_pan.add(aMinX_s);

        manualScale.getContentPane().add(temp_pan);

        temp_pan=new Panel(flow);
        temp_pan.setBackground(Color.white);

        // data
        aMinX_d=new TextField(2);
        temp_pan.add(aMinX_d);

        temp_label=new JLabel("/", SwingConstants.CENTER);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        temp_pan.add(temp_label);


        aMinX_k=new TextField(2);
        temp_pan.add(aMinX_k);

        temp_label=new JLabel("/", SwingConstants.CENTER);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        temp_pan.add(temp_label);

        aMinX_y=new TextField(4);
        temp_pan.add(aMinX_y);

        manualScale.getContentPane().add(temp_pan);

        // massimo asse X
        temp_label=new JLabel(multiRef.langStrings_due[27]);

        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        manualScale.getContentPane().add(temp_label);

        temp_pan=new Panel(flow);
        temp_pan.setBackground(Color.white);

        // ore:minuti:secondi
        aMaxX_h=new TextField(2);
        temp_pan.add(aMaxX_h);

        temp_label=new JLabel(":", SwingConstants.CENTER);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        temp_pan.add(temp_label);


        aMaxX_m=new TextField(2);
        temp_pan.add(aMaxX_m);

        temp_label=new JLabel(":", SwingConstants.CENTER);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        temp_pan.add(temp_label);

        aMaxX_s=new TextField(2);
        temp_pan.add(aMaxX_s);

        manualScale.getContentPane().add(temp_pan);

        temp_pan=new Panel(flow);
        temp_pan.setBackground(Color.white);

        // data
        aMaxX_d=new TextField(2);
        temp_pan.add(aMaxX_d);

        temp_label=new JLabel("/", SwingConstants.CENTER);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        temp_pan.add(temp_label);


        aMaxX_k=new TextField(2);
        temp_pan.add(aMaxX_k);

        temp_label=new JLabel("/", SwingConstants.CENTER);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        temp_pan.add(temp_label);

        aMaxX_y=new TextField(4);
        temp_pan.add(aMaxX_y);

        manualScale.getContentPane().add(temp_pan);

        // DATA Y MIN
        temp_label=new JLabel(multiRef.langStrings_due[28]);

        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        manualScale.getContentPane().add(temp_label);

        // Sixteen columns leave room for the float text that the "man" action writes here.
        askMinY=new TextField(16);

        Panel f_pan=new Panel();
        f_pan.setBackground(Color.white);
        f_pan.add(askMinY);
        manualScale.getContentPane().add(f_pan);

        temp_pan=new Panel();
        temp_pan.setBackground(Color.white);
        manualScale.getContentPane().add(temp_pan);

        // DATA Y MAX
        temp_label=new JLabel(multiRef.langStrings_due[29]);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        manualScale.getContentPane().add(temp_label);

        askMaxY=new TextField(16);

        f_pan=new Panel();
        f_pan.setBackground(Color.white);
        f_pan.add(askMaxY);
        manualScale.getContentPane().add(f_pan);


        temp_pan=new Panel();
        temp_pan.setBackground(Color.white);
        manualScale.getContentPane().add(temp_pan);

        okMS=new JButton("     OK     ");
        okMS.setActionCommand("okMS");
        okMS.addActionListener(this);


        cancelMS=new JButton(multiRef.langStrings_due[30]);
        cancelMS.setActionCommand("cMS");
        cancelMS.addActionListener(this);


        Panel ok_pan=new Panel();
        ok_pan.setBackground(Color.white);
        ok_pan.add(okMS);
        manualScale.getContentPane().add(ok_pan);


        // pannello vuoto per allontanare i bottoni
        ok_pan=new Panel();
        ok_pan.setBackground(Color.white);
        manualScale.getContentPane().add(ok_pan);


        ok_pan=new Panel();
        ok_pan.setBackground(Color.white);
        ok_pan.add(cancelMS);
        manualScale.getContentPane().add(ok_pan);


        // finestra di errore della scala


        errorScale=new JDialog(this, multiRef.langStrings_due[25], true);
        errorScale.setBackground(Color.white);
        // e la DIMENSIONE
        errorScale.setBounds(allSize.x, allSize.y, 200, 100);
        errorScale.getContentPane().setLayout(new GridLayout(2, 1));

        // il messaggio
        temp_label=new JLabel(multiRef.langStrings_due[31], SwingConstants.CENTER);
        errorScale.getContentPane().add(temp_label);

        cancelMSE=new JButton(multiRef.langStrings_due[30]);
        cancelMSE.setActionCommand("cMSE");
        cancelMSE.addActionListener(this);

        ok_pan=new Panel();
        ok_pan.setBackground(Color.white);
        ok_pan.add(cancelMSE);
        errorScale.getContentPane().add(ok_pan);



        // Shown when saving or loading fails.
        errorIO=new JDialog(this, multiRef.langStrings_due[32], true);
        errorIO.setBackground(Color.white);
        // e la DIMENSIONE
        errorIO.setBounds(allSize.x, allSize.y, 200, 100);
        errorIO.getContentPane().setLayout(new GridLayout(2, 1));

        // il messaggio
        temp_label=new JLabel(multiRef.langStrings_due[33], SwingConstants.CENTER);
        errorIO.getContentPane().add(temp_label);

        cancelIOE=new JButton(multiRef.langStrings_due[30]);
        cancelIOE.setActionCommand("cIOE");
        cancelIOE.addActionListener(this);

        ok_pan=new Panel();
        ok_pan.setBackground(Color.white);
        ok_pan.add(cancelIOE);
        errorIO.getContentPane().add(ok_pan);


        // legenda dei colori di sfondo
        bghelpWin=new JDialog(this, multiRef.langStrings_due[35], true);
        bghelpWin.setBackground(Color.white);
        // e la DIMENSIONE
        bghelpWin.setBounds(allSize.x, allSize.y, 190, 160);
        bghelpWin.getContentPane().setLayout(new GridLayout(4, 1));


        Panel offie=new Panel(new FlowLayout(FlowLayout.LEFT));
        offie.setBackground(Color.white);
        temp_label=new JLabel("    ", SwingConstants.LEFT);
        temp_label.setBackground(shadowColor_off);
        temp_label.setOpaque(true);
        offie.add(temp_label);
        temp_label=new JLabel(multiRef.langStrings_due[36]);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        offie.add(temp_label);
        bghelpWin.getContentPane().add(offie);

        offie=new Panel(new FlowLayout(FlowLayout.LEFT));
        offie.setBackground(Color.white);
        temp_label=new JLabel("    ", SwingConstants.LEFT);
        temp_label.setBackground(shadowColor);
        temp_label.setOpaque(true);
        offie.add(temp_label);
        temp_label=new JLabel(multiRef.langStrings_due[37]);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        offie.add(temp_label);
        bghelpWin.getContentPane().add(offie);

        offie=new Panel(new FlowLayout(FlowLayout.LEFT));
        offie.setBackground(Color.white);
        temp_label=new JLabel("    ", SwingConstants.LEFT);
        temp_label.setBackground(shadowColor_stop);
        temp_label.setOpaque(true);
        offie.add(temp_label);
        temp_label=new JLabel(multiRef.langStrings_due[38]);
        temp_label.setBackground(Color.white);
        temp_label.setOpaque(true);
        offie.add(temp_label);
        bghelpWin.getContentPane().add(offie);


        // button
        JButton apply=new JButton(multiRef.langStrings_due[39]);
        apply.setActionCommand("bgc");
        apply.addActionListener(this);


        offie=new Panel();
        offie.setBackground(Color.white);
        offie.add(apply);
        bghelpWin.getContentPane().add(offie);

        // The frame listens for focus and window events, while the panel handles its own mouse and
        // key events.
        addFocusListener(this);

        addWindowListener(this) ;

        // mouse listener
        thisGraph.addMouseListener(thisGraph);
        thisGraph.addMouseMotionListener(thisGraph);


        // key listener
        thisGraph.addKeyListener(thisGraph);
    }


    // spot_start indica la zona cliccata (0..8): i lati vicini alla zona restano fermi
    public void zoomin(int zoom_quantum, int spot_start) {
        long x_diff_value_zoom;
        float y_diff_value_zoom;

        // restringo dell'1% per ogni unita' di zoom
        x_diff_value_zoom=(long)((disp_end_x-disp_start_x)*(zoom_quantum*0.01));
        y_diff_value_zoom=(float)((disp_end_y-disp_start_y)*(zoom_quantum*0.01));

        // non si zooma oltre quando l'intervallo e' troppo piccolo
        if(disp_end_x>(disp_start_x+(x_diff_value_zoom*2))&&disp_end_y>(disp_start_y+(y_diff_value_zoom*2))) {

            if(spot_start%3!=0) disp_start_x+=x_diff_value_zoom;
            if((spot_start-2)%3!=0) disp_end_x-=x_diff_value_zoom;

            // Digital plots keep their OFF/ON rows fixed on y.
            if(!graphsDigital) {
                if(spot_start<6) disp_start_y+=y_diff_value_zoom;
                if(spot_start>2) disp_end_y-=y_diff_value_zoom;
            }
        }


        mustBeRepaintedAll=true;
        repaint();


    }

    /**
     * Widens by 1/90 of the span per unit on each free side, so a 90,000 ms span grows by 1000 ms
     * per side. A time edge moves only if it stays strictly inside min_x..max_x; otherwise that
     * edge does not move at all. The y window has no limit.
     */
    public void zoomout(int zoom_quantum, int spot_start) {
        long x_diff_value_zoom;
        float y_diff_value_zoom;

        x_diff_value_zoom=(long)((disp_end_x-disp_start_x)*(zoom_quantum*0.011111111F));
        y_diff_value_zoom=(disp_end_y-disp_start_y)*(zoom_quantum*0.011111111F);


        // sull'asse x non si va oltre gli estremi dei dati
        if(disp_start_x-x_diff_value_zoom>min_x&&spot_start%3!=0)
            disp_start_x-=x_diff_value_zoom;
        if(disp_end_x+x_diff_value_zoom<max_x&&(spot_start-2)%3!=0)
            disp_end_x+=x_diff_value_zoom;

        if(!graphsDigital) {
            if(spot_start<6) disp_start_y-=y_diff_value_zoom;
            if(spot_start>2) disp_end_y+=y_diff_value_zoom;
        }

        mustBeRepaintedAll=true;
        repaint();
    }


    /**
     * Resizes the drawing bounds to the panel before every repaint: x_end becomes the width minus
     * one and y_end the height. It flags the change so the next update creates a buffer of the new
     * size.
     */
    public void repaint() {
        mustBeRepaintedAll=true;

        // se l'area di disegno e' stata ridimensionata aggiorno gli estremi
        Rectangle refSize=thisGraph.getBounds();
        if(x_end!=refSize.width-1||y_end!=refSize.height) {
            x_end=refSize.width-1;
            y_end=refSize.height;
            changedSize=true;
        }



        super.repaint();

    }

    // la dimensione dell'area di disegno e' cambiata
    public boolean changedSize=false;



    /**
     * Dispatches on the action command strings set in init_local.
     */
    public void actionPerformed(ActionEvent e) {

        // reset del grafico
        if(e.getActionCommand()=="rst") {
            // Reset drops any open selection box and restores the view stored by init or
            // loadfromdisk.
            md_draw=false;
            setExtremes(orig_sx, orig_ex, orig_sy, orig_ey);
        }
        // legenda
        else if(e.getActionCommand()=="leg") {
            legendaWin.setVisible(true);
        }

        // scala manuale: precompilo i campi con la scala attuale
        else if(e.getActionCommand()=="man") {

            // okMS widens the typed Y range by 10% on each side, so the prefill removes that
            // margin again: margin = span*5/6*0.1. For -9..109 that is about 9.83, and the fields
            // show about 0.83 and 99.17, which okMS turns back into -9..109.
            float temp_difference=(float)(((disp_end_y-disp_start_y)*5/6)*0.1);
            askMinY.setText(String.valueOf(disp_start_y+temp_difference));
            askMaxY.setText(String.valueOf(disp_end_y-temp_difference));

            // tempi max

            String temp_string=createMyDate(disp_end_x);

            // Cuts the fixed "hh:mm:ss aa/bb/year" layout from createMyDate: 0-2 hour, 3-5
            // minutes, 6-8 seconds, 9-11 and 12-14 the two date fields, and 15 onwards the year.
            aMaxX_h.setText(temp_string.substring(0, 2));
            aMaxX_m.setText(temp_string.substring(3, 5));
            aMaxX_s.setText(temp_string.substring(6, 8));
            aMaxX_d.setText(temp_string.substring(9, 11));
            aMaxX_k.setText(temp_string.substring(12, 14));
            aMaxX_y.setText(temp_string.substring(15));

            // tempi min
            temp_string=createMyDate(disp_start_x);

            aMinX_h.setText(temp_string.substring(0, 2));
            aMinX_m.setText(temp_string.substring(3, 5));
            aMinX_s.setText(temp_string.substring(6, 8));
            aMinX_d.setText(temp_string.substring(9, 11));
            aMinX_k.setText(temp_string.substring(12, 14));
            aMinX_y.setText(temp_string.substring(15));

            manualScale.setVisible(true);
        }
        // conferma della scala manuale
        else if(e.getActionCommand()=="okMS") {

            // Both calendars start from the current window ends in the configured zone, so fields
            // not set below, such as milliseconds, keep their current values. The window is
            // changed only after every field has parsed, so an error leaves the view as it was and
            // opens errorScale.
            GregorianCalendar tempCal= new GregorianCalendar( TimeZone.getTimeZone (timezone));
            GregorianCalendar tempCal_alt= new GregorianCalendar( TimeZone.getTimeZone (timezone));

            try {
                tempCal.setTime(new Date(disp_start_x));

                int my_h=Integer.valueOf(aMinX_h.getText());
                int my_m=Integer.valueOf(aMinX_m.getText());
                int my_s=Integer.valueOf(aMinX_s.getText());
                int my_d;
                int my_k;
                if(dateType==0) {
                    my_d=Integer.valueOf(aMinX_d.getText());
                    my_k=Integer.valueOf(aMinX_k.getText());
                } else {
                    // giorno e mese invertiti
                    my_d=Integer.valueOf(aMinX_k.getText());
                    my_k=Integer.valueOf(aMinX_d.getText());
                }
                int my_y=Integer.valueOf(aMinX_y.getText());

                tempCal.set(Calendar.YEAR, my_y);
                // i mesi partono da zero
                tempCal.set(Calendar.MONTH, my_k-1);
                tempCal.set(Calendar.DATE, my_d);
                tempCal.set(Calendar.HOUR_OF_DAY, my_h);
                tempCal.set(Calendar.MINUTE, my_m);
                tempCal.set(Calendar.SECOND, my_s);

                // ora per il max
                tempCal_alt.setTime(new Date(disp_end_x));

                my_h=Integer.valueOf(aMaxX_h.getText());
                my_m=Integer.valueOf(aMaxX_m.getText());
                my_s=Integer.valueOf(aMaxX_s.getText());
                if(dateType==0) {
                    my_d=Integer.valueOf(aMaxX_d.getText());
                    my_k=Integer.valueOf(aMaxX_k.getText());
                } else {
                    // giorno e mese invertiti
                    my_d=Integer.valueOf(aMaxX_k.getText());
                    my_k=Integer.valueOf(aMaxX_d.getText());
                }
                my_y=Integer.valueOf(aMaxX_y.getText());

                tempCal_alt.set(Calendar.YEAR, my_y);
                tempCal_alt.set(Calendar.MONTH, my_k-1);
                tempCal_alt.set(Calendar.DATE, my_d);
                tempCal_alt.set(Calendar.HOUR_OF_DAY, my_h);
                tempCal_alt.set(Calendar.MINUTE, my_m);
                tempCal_alt.set(Calendar.SECOND, my_s);

                // asse Y con margine del 10%
                float min_y_t=Float.valueOf(askMinY.getText());
                float max_y_t=Float.valueOf(askMaxY.getText());


                // Adds 10% of the typed range on each side: 0..100 becomes -10..110.
                float delta_mult=(float)((max_y_t-min_y_t)*0.1);
                float temp_min_y=(min_y_t-delta_mult);
                float temp_max_y=max_y_t+delta_mult;

                disp_start_x=tempCal.getTime().getTime();
                disp_end_x=tempCal_alt.getTime().getTime();
                disp_start_y=temp_min_y;
                disp_end_y=temp_max_y;
                mustBeRepaintedAll=true;
                repaint();
                manualScale.setVisible(false);
            } catch(Exception err) {
                errorScale.setVisible(true);
            }

        }
        else if(e.getActionCommand()=="cMS") {
            manualScale.setVisible(false);
        }
        // rimuovere la finestra d'errore
        else if(e.getActionCommand()=="cMSE") {
            errorScale.setVisible(false);
        }
        // rimuovere la finestra d'errore salva/carica
        else if(e.getActionCommand()=="cIOE") {
            errorIO.setVisible(false);
        }
        else if(e.getActionCommand()=="load") {
            // The dialog blocks until the user picks a file; getFile returns null on cancel, and
            // then nothing is loaded.
            FileDialog loadFile=new FileDialog(this, "Load Data", FileDialog.LOAD);
            loadFile.show();
            if(loadFile.getFile()!=null) {
                loadfromdisk(loadFile.getDirectory()+"/"+loadFile.getFile(), loadFile.getFile());
                mustBeRepaintedAll=true;
                repaint();
            }
        }
        else if(e.getActionCommand()=="save") {
            // Writes one value per line in the order loadfromdisk reads a V1.1 file: header, time
            // zone, point count, series count, the four window values, the digital flag, x and y
            // extremes, then for each series its legend text, its colour as an RGB int, and for
            // each of pnt_read points its validity, x and y.
            FileDialog saveFile=new FileDialog(this, "Save Data", FileDialog.SAVE);
            saveFile.show();
            if(saveFile.getFile()!=null) {
                FileWriter outFile=null;
                try {
                    String testword="";
                    outFile = new FileWriter(saveFile.getDirectory()+"/"+saveFile.getFile());

                    testword="DIXELL GRAPH DATA FILE V1.1\n";
                    outFile.write(testword, 0, testword.length());
                    testword=timezone+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=pnt_read+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=valuesDisplayed+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=disp_start_x+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=disp_end_x+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=disp_start_y+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=disp_end_y+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=graphsDigital+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=min_x+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=max_x+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=min_y+"\n";
                    outFile.write(testword, 0, testword.length());
                    testword=max_y+"\n";
                    outFile.write(testword, 0, testword.length());

                    // DATI
                    for(int k_2coord=0;k_2coord<valuesDisplayed;k_2coord++) {
                        testword=dati_legenda[k_2coord].getText()+"\n";
                        outFile.write(testword, 0, testword.length());
                        testword=dati_color[k_2coord].getRGB()+"\n";
                        outFile.write(testword, 0, testword.length());
                        for(int k_3coord=0;k_3coord<pnt_read;k_3coord++) {
                            testword=dati_valid[k_2coord][k_3coord]+"\n";
                            outFile.write(testword, 0, testword.length());
                            testword=dati_x[k_2coord][k_3coord]+"\n";
                            outFile.write(testword, 0, testword.length());
                            testword=dati_y[k_2coord][k_3coord]+"\n";
                            outFile.write(testword, 0, testword.length());
                        }
                    }
                    outFile.close();
                } catch (Exception ee) {
                    // On any error the writer is closed if it was opened and the I/O error dialog
                    // appears; lines already written stay in the file.
                    try {outFile.close();} catch (Exception ce) {}
                    errorIO.setVisible(true);
                }




            }
        }
        // stampa
        else if(e.getActionCommand()=="pri") {
            try {
                // getPrintJob returns null when the user cancels the print dialog, and the
                // exception that follows is caught below, so nothing is printed.
                PrintJob pjob=Toolkit.getDefaultToolkit().getPrintJob(this, dispName+" "+AppTitle, null);
                Graphics pg=pjob.getGraphics();
                Dimension pDim=pjob.getPageDimension();

                // salvo gli estremi del disegno a video
                int old_x_start=x_start;
                int old_y_start=y_start;
                int old_x_end=x_end;
                int old_y_end=y_end;

                // The page coordinates replace the screen limits while update renders to the
                // printer. They are restored afterwards, also when printing fails, so the screen
                // view is unchanged.
                try {
                x_start =10;
                y_start =42;
                x_end   =pDim.width-10;
                y_end   =pDim.height-42;


                System.err.println("PRIMA: x_start="+x_start+"  x_end  ="+x_end+"   y_start="+y_start+"   y_end  ="+y_end);

                // margini in percentuale della pagina
                int x_factor=(int)(x_page_ratio/(float)100 * ((pDim.width-20)/2F));
                x_start+=x_factor;
                x_end -=x_factor;

                int y_factor=(int)(y_page_ratio/(float)100 * (pDim.height/2F));
                y_start+=y_factor;
                y_end -=y_factor;

                System.err.println("DOPO: x_start="+x_start+"  x_end  ="+x_end+"   y_start="+y_start+"   y_end  ="+y_end);

                mustBeRepaintedAll=true;
                isPrinting=true;
                printing_x=pDim.width;
                printing_y=pDim.height;

                // il buffer va ricreato con le dimensioni della pagina
                gg=null;
                buffer=null;

                // Renders the plot straight onto the printer graphics using the page bounds set
                // above.
                thisGraph.update(pg);


                pg.setColor(Color.black);
                // Title line and legend sit in the top margin above y_start, with the legend in a
                // grey box at the right and one 15 px line per series in its colour.
                pg.drawString(sysname+" - "+sysdesc+" - "+dispName+" "+AppTitle,100,y_start-10);
                pg.setColor(Color.lightGray);
                pg.fillRect(x_end-160,y_start-10-1, 158,valuesDisplayed*15+4+2);
                for(int k_2coord=0;k_2coord<valuesDisplayed;k_2coord++) {
                    pg.setColor(dati_legenda[k_2coord].getForeground());
                    pg.drawString(dati_legenda[k_2coord].getText(),x_end-160,y_start-10+(k_2coord+1)*15);
                }

                } finally {
                // rimetto a posto i quattro punti
                x_end       =old_x_end;
                y_end       =old_y_end;
                x_start     =old_x_start;
                y_start     =old_y_start;

                pg.dispose();
                pjob.end();
                }
            }
            catch(Exception pr_err) {
                // stampa annullata o fallita
            }
            // buffer e gg rigenerati su schermo
            isPrinting=false;
            gg=null;
            buffer=null;
        }
        // help con chiusura sola
        else if(e.getActionCommand()=="bgh") {
            bghelpWin.setVisible(true);
        }
        else if(e.getActionCommand()=="bgc") {
            bghelpWin.setVisible(false);
        }
    }

    /**
     * Printing state read by update: while it is true the buffer is sized to printing_x by
     * printing_y and filtered before drawing.
     */
    public boolean isPrinting=false;
    public int printing_x;
    public int printing_y;

    // carica un file salvato in formato V1.0 o V1.1 (la V1.1 contiene anche la validita')
    public void loadfromdisk(String file2load, String dispname) {
        BufferedReader buffered_in=null;
        try {
            FileReader inFile = new FileReader(file2load);
            buffered_in=new BufferedReader(inFile);
            String testword="";

            // selezionare 1.0 / 1.1
            testword=buffered_in.readLine();

            // The first line selects the format; the two branches differ only in the validity line
            // read before each point.
            if(testword.equals("DIXELL GRAPH DATA FILE V1.0")) {
                // TIME ZONE
                timezone=buffered_in.readLine();
                testword=buffered_in.readLine();
                pnt_read=Integer.parseInt(testword);

                testword=buffered_in.readLine();
                valuesDisplayed=Integer.parseInt(testword);

                testword=buffered_in.readLine();
                disp_start_x=Long.parseLong(testword);
                orig_sx=disp_start_x;

                testword=buffered_in.readLine();
                disp_end_x=Long.parseLong(testword);
                orig_ex=disp_end_x;

                testword=buffered_in.readLine();
                disp_start_y=Float.valueOf(testword);
                orig_sy=disp_start_y;

                testword=buffered_in.readLine();
                disp_end_y=Float.valueOf(testword);
                orig_ey=disp_end_y;

                testword=buffered_in.readLine();

                // Only the exact text "false" means numeric plots; any other line turns on digital
                // mode.
                if(testword.compareTo("false")==0)
                    graphsDigital=false;
                else
                    graphsDigital=true;


                testword=buffered_in.readLine();
                min_x=Long.parseLong(testword);

                testword=buffered_in.readLine();
                max_x=Long.parseLong(testword);

                testword=buffered_in.readLine();
                min_y=Float.valueOf(testword);

                testword=buffered_in.readLine();
                max_y=Float.valueOf(testword);

                // DATI
                for(int k_2coord=0;k_2coord<valuesDisplayed;k_2coord++) {
                    testword=buffered_in.readLine();
                    dati_legenda[k_2coord]=new JLabel(testword);
                    testword=buffered_in.readLine();
                    dati_color[k_2coord]=new Color(Integer.parseInt(testword));
                    for(int k_3coord=0;k_3coord<pnt_read;k_3coord++) {
                        testword=buffered_in.readLine();
                        dati_x[k_2coord][k_3coord]=Long.parseLong(testword);
                        testword=buffered_in.readLine();
                        dati_y[k_2coord][k_3coord]=Float.valueOf(testword);
                    }
                }
                buffered_in.close();
            }
            else if(testword.equals("DIXELL GRAPH DATA FILE V1.1")) {
                // TIME ZONE
                timezone=buffered_in.readLine();
                testword=buffered_in.readLine();
                pnt_read=Integer.parseInt(testword);

                testword=buffered_in.readLine();
                valuesDisplayed=Integer.parseInt(testword);

                testword=buffered_in.readLine();
                disp_start_x=Long.parseLong(testword);
                orig_sx=disp_start_x;

                testword=buffered_in.readLine();
                disp_end_x=Long.parseLong(testword);
                orig_ex=disp_end_x;

                testword=buffered_in.readLine();
                disp_start_y=Float.valueOf(testword);
                orig_sy=disp_start_y;

                testword=buffered_in.readLine();
                disp_end_y=Float.valueOf(testword);
                orig_ey=disp_end_y;

                testword=buffered_in.readLine();

                if(testword.compareTo("false")==0)
                    graphsDigital=false;
                else
                    graphsDigital=true;


                testword=buffered_in.readLine();
                min_x=Long.parseLong(testword);

                testword=buffered_in.readLine();
                max_x=Long.parseLong(testword);

                testword=buffered_in.readLine();
                min_y=Float.valueOf(testword);

                testword=buffered_in.readLine();
                max_y=Float.valueOf(testword);

                // DATI
                for(int k_2coord=0;k_2coord<valuesDisplayed;k_2coord++) {
                    testword=buffered_in.readLine();
                    dati_legenda[k_2coord]=new JLabel(testword);
                    testword=buffered_in.readLine();
                    dati_color[k_2coord]=new Color(Integer.parseInt(testword));
                    for(int k_3coord=0;k_3coord<pnt_read;k_3coord++) {
                        testword=buffered_in.readLine();
                        dati_valid[k_2coord][k_3coord]=Integer.parseInt(testword);
                        testword=buffered_in.readLine();
                        dati_x[k_2coord][k_3coord]=Long.parseLong(testword);
                        testword=buffered_in.readLine();
                        dati_y[k_2coord][k_3coord]=Float.valueOf(testword);
                    }
                }
                buffered_in.close();
            } else throw (new Exception());	// formato non riconosciuto



            Rectangle allSize=this.getBounds();

            // The old legend window is hidden and stops reporting to the frame before it is
            // replaced.
            if(legendaWin!=null) {
                // nascondi
                legendaWin.setVisible(false);
                // disinstalla
                legendaWin.removeWindowListener(this);
            }

            // The new legend reuses the labels just read and takes their colours; the file name
            // becomes the legend title and the frame title, and coTitle is updated so coordinate
            // titles build on the new name.
            legendaWin=new JDialog(this, dispname);
            legendaWin.getContentPane().setLayout(new GridLayout(valuesDisplayed, 1));
            legendaWin.setBackground(Color.white);


            for(int j_num=0;j_num<valuesDisplayed;j_num++) {
                dati_legenda[j_num].setHorizontalAlignment(SwingConstants.CENTER);
                dati_legenda[j_num].setForeground(dati_color[j_num]);
                legendaWin.getContentPane().add(dati_legenda[j_num]);
            }

            // Legend 150 px wide, flush with the frame's right edge, 32 px plus 28 per series
            // high.
            legendaWin.setBounds(allSize.x+allSize.width-150, allSize.y+50, 150, 32+28*valuesDisplayed);

            legendaWin.setResizable(false);
            legendaWin.addWindowListener(this);
            legendaWin.setVisible(true);
            requestFocus();
            AppTitle=dispname;
            setTitle(AppTitle);
            coTitle=getTitle();

        } catch(Exception e) {
            try {buffered_in.close();} catch (Exception ce) {}
            errorIO.setVisible(true);
        }
    }


    // abilitazione disabilitazione griglia e mirino
    public void itemStateChanged(ItemEvent e) {


        // Flips the stored flag rather than reading the checkbox; both start true, which keeps
        // them in step as long as only these items change them.
        if(e.getSource()==grid) {
            isGrid=!isGrid;
            mustBeRepaintedAll=true;
            repaint();
        }
        else if(e.getSource()==cross) {
            isCross=!isCross;
            mustBeRepaintedAll=true;
            repaint();
        }
    }



    /**
     * Losing focus drops the selection box and restores the title without coordinates.
     */
    public void focusLost(FocusEvent e) {
        focusPresent=false;
        md_draw=false;
        mustBeRepaintedAll=true;

        setTitle(coTitle);
        repaint();
        justGotFocus=false;
    }
    /**
     * The click that gave focus is swallowed by mouseClicked through justGotFocus, so focusing the
     * window never zooms.
     */
    public void focusGained(FocusEvent e) {
        justGotFocus=true;
        focusPresent=true;
        md_draw=false;
        mustBeRepaintedAll=true;
        repaint();
    }
    public void windowClosed(WindowEvent e) {
    }
    /**
     * Both the frame and the legend report here; closing either hides the legend, and only closing
     * the frame also hides the frame, which is hidden rather than disposed.
     */
    public void windowClosing(WindowEvent e) {

        if(legendaWin!=null) {
            legendaWin.setVisible(false);
        }
        // la chiusura della sola legenda non chiude il grafico
        if(e.getWindow()!=legendaWin) {
            setVisible(false);
        }


    }
    /**
     * Needs legendaWin, which exists only after init or a successful load.
     */
    public void exitApp() {
        legendaWin.setVisible(false);
        setVisible(false);
    }
    public void windowActivated(WindowEvent e) {
    }
    public void windowDeactivated(WindowEvent e) {
        repaint();
    }
    public void windowDeiconified(WindowEvent e) {
    }
    public void windowIconified(WindowEvent e) {
    }
    /**
     * The legend is shown together with the frame, and the first click after opening is ignored
     * through justGotFocus.
     */
    public void windowOpened(WindowEvent e) {
        mustBeRepaintedAll=true;
        if(legendaWin!=null) legendaWin.setVisible(true);

        requestFocus();
        justGotFocus=true;
        focusPresent=true;
    }

    // formato "hh:mm:ss gg/mm/aaaa" oppure "hh:mm:ss mm/gg/aaaa"
    public  String createMyDate(long init_seconds2)
    {
        String ret_string="";

        GregorianCalendar my_cal= new GregorianCalendar( TimeZone.getTimeZone (timezone));

        my_cal.setTime(new Date(init_seconds2));

        // inserisco 0 se minore di 10
        if(my_cal.get(Calendar.HOUR_OF_DAY)<10) ret_string="0";
        ret_string+=my_cal.get(Calendar.HOUR_OF_DAY)+":";
        if(my_cal.get(Calendar.MINUTE)<10) ret_string+="0";
        ret_string+=my_cal.get(Calendar.MINUTE)+":";
        if(my_cal.get(Calendar.SECOND)<10) ret_string+="0";
        ret_string+=my_cal.get(Calendar.SECOND)+" ";

        if(dateType==0) {
            if(my_cal.get(Calendar.DATE)<10) ret_string+="0";
            ret_string+=my_cal.get(Calendar.DATE)+"/";
            if(my_cal.get(Calendar.MONTH)+1<10) ret_string+="0";
            ret_string+=(my_cal.get(Calendar.MONTH)+1) +"/";
            ret_string+=my_cal.get(Calendar.YEAR);
        }
        else {
            if(my_cal.get(Calendar.MONTH)+1<10) ret_string+="0";
            ret_string+=(my_cal.get(Calendar.MONTH)+1) +"/";
            if(my_cal.get(Calendar.DATE)<10) ret_string+="0";
            ret_string+=my_cal.get(Calendar.DATE)+"/";
            ret_string+=my_cal.get(Calendar.YEAR);
        }


        return(ret_string);
    }

    public void keyTyped(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
    /**
     * Same arrow-key panning as the panel's handler, used while the frame rather than the panel
     * holds focus.
     */
    public void keyPressed(KeyEvent e) {

        if( e.getKeyCode() == KeyEvent.VK_LEFT ) {
            sl();
        } else if( e.getKeyCode() == KeyEvent.VK_RIGHT ) {
            sr();
        } else if( e.getKeyCode() == KeyEvent.VK_DOWN ) {
            sd();
        } else if( e.getKeyCode() == KeyEvent.VK_UP ) {
            su();
        }

        repaint();
    }

    /**
     * Returns a fixed three-line description string.
     */
    public  String getAppletInfo() {
        return "GraphApplet\n"+
               "by Sample Author 2003/2004\n" +
               "for Sample Company\n";
    }
}
