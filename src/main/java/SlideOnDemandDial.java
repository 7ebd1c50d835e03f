/*
 * Plays a slideshow in which each new picture is uncovered by a hand sweeping around the canvas
 * centre, like a dial. init reads every setting from applet parameters. run loads the first two
 * pictures, then loops: it advances the sweep angle, calls program to blend the outgoing and
 * incoming pictures into vpix and vimage, and calls paint to draw that frame with caption, border
 * and notices into the offscreen image before copying it to the screen. Only two decoded pictures
 * are held at a time, in the two-slot arrays img, pix, imgw and imgh. Mouse handlers freeze the
 * advance, show the current item's link in the status bar and open it on click.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

public class SlideOnDemandDial extends Applet implements Runnable {
    /**
     * Worker thread running run; its loop keeps going only while t is the current thread, so
     * setting t to null ends it.
     */
    Thread t = null;
    boolean suspended = false;

    /**
     * Offscreen buffer the size of the applet, drawn through og; paint composes every frame here
     * before one copy to the screen.
     */
    Image oi;
    /**
     * Latest blended frame from program; it stays null until program has run once, and paint skips
     * it while null.
     */
    Image vimage = null;
    MediaTracker tracker;
    PixelGrabber imagegrabber;
    Graphics og;


    int width=0, height=0;
    /**
     * Fill colour for canvas pixels that fall outside a scaled picture, kept both as components
     * and as a Color.
     */
    int bgr,bgg,bgb;  Color bg;
    int total;
    /**
     * Row-major packed RGB buffer of width*height pixels that program refills for every frame.
     */
    int vpix[];

    
    int textfontsize = 12;
    int textfontstyle = Font.PLAIN;
    String textfont = "TimesRoman";
    Color textcolor = Color.red;
    int fontw = 10;
    int fonth = 10;
    int fontd = 2;
    Font tf;


    /**
     * One row per item from parameter "item<i>": [0] image path relative to the document base, [1]
     * caption or NONE, [2] "x y" caption position (parsed into posx/posy), [3] link and status
     * text or NONE, [4] target frame for the link.
     */
    String it[][];
    int posx[],posy[];
    
    // running variables
    boolean loaded = false;
    boolean firsttime = true;
    int delay = 100; //milliseconds to pause between slides
    int border = 0;
    Color bordercolor;
    boolean borderout = true;
    boolean copyright = false;

    int fit = 1; // 0: NO, 1:YES
    /**
     * id is the incoming item and id2 the outgoing one; program keeps id2 equal to id minus
     * framestep, modulo total.
     */
    int id = 0; // pointer to image
    int id2 = 0; // pointer to other image
    /**
     * 1 moves to the next item at each sweep end; 0 holds the current item while the mouse is over
     * the applet.
     */
    int framestep = 1; // do step?

    int wstart,vwstart;
    int hstart,vhstart;
    int wstart2,vwstart2;
    int hstart2,vhstart2;

    /**
     * Sweep angle in degrees, stepped by dang on each 20 ms tick; direction 0 counts up from 0,
     * direction 1 counts down from 360, and ran chooses a new random direction for every slide.
     */
    int ang = 0;
    int dang = 10;
    int dialdirection = 0;
    boolean ran = false;
    
    boolean registered = false;
    int loading = 1;
    /**
     * maxrot is the number of full passes through the items before stopping on the last one, with
     * 0 meaning no limit; rot counts passes and go turns false when it reaches maxrot.
     */
    int maxrot = 0;
    int rot = 0;
    boolean go = true;
    /**
     * Item whose caption and link are shown; it changes from outgoing to incoming once the sweep
     * passes 180 degrees.
     */
    int nItem = 0;
    /**
     * Slot (0 or 1) holding the outgoing picture; at a slide change the next picture is loaded
     * into it and it flips, so 1 - nIntoID is always the incoming slot.
     */
    int nIntoID = 1;
    
    Image img[];
    int pix[][];
    int imgw[]; // image width
    int imgh[];
    
    // copyright details if unregistered
    int nBlock=0;
    boolean clicked = false;

    public void init() {
        super.init();
        
        // make sure the applet is registered
        String r = getParameter("regcode");
        r = r.trim();
        r = r.toUpperCase();
        int p1 = (int)(r.charAt(r.length()-1)) - (int)('0');
        int p2 = (int)(r.charAt(0)) - (int)('A');
        int serial = 999999;
        int serialcheck = 333;
        if (p1 == p2) {
            if (p1+4<r.length()) {
                serial = new Integer(r.substring(p1,p1+3)).intValue();
                serialcheck = new Integer(r.substring(r.length()-4,r.length()-1)).intValue();
                String ip = getDocumentBase().getHost().toUpperCase();
                int numdots = 0;
                int thesum = 0;
                if (ip.length()>0) {
                    for (int i = ip.length()-1; i >= 0; i--) {
                        if (ip.charAt(i)=='.') {
                            numdots ++;
                            if (numdots>1) {
                                i = -1;
                            }
                        } else if ((numdots < 2)&&(ip.charAt(i)>='A') && (ip.charAt(i)<='Z')) {
                            thesum += ((int)(ip.charAt(i)) - (int)('A') + 10);
                        } else if ((numdots< 2)&&(ip.charAt(i)>='0') && (ip.charAt(i)<='9')) {
                            thesum += ((int)(ip.charAt(i)) - (int)('0'));
                        }
                    }
                } else {
                    serialcheck = 333;
                }
                if ((serial==238)&&((serial*thesum + 333)%1000==serialcheck)) {
                    registered = true;  // check the host
                }
            }
        }

        // Every parameter below is required and numeric where parsed; a missing or non-numeric
        // value throws from init.
        loading = Integer.parseInt(getParameter("loading"));
        
        int a[] = parseInt(getParameter("bgcolor"));
        bgr = a[0];
        bgg = a[1];
        bgb = a[2];
        bg = new Color(bgr,bgg,bgb);

        // "pause" is given in seconds and stored in milliseconds, e.g. 3 becomes 3000.
        delay = 1000*Integer.parseInt(getParameter("pause"));
        maxrot = Integer.parseInt(getParameter("nrot"));
        rot = 0;
        go = true;
        
        dang = Integer.parseInt(getParameter("dialspeed"));
        dialdirection = Integer.parseInt(getParameter("dialdirection"));
        // Any value above 1 means random: a direction of 0 or 1 is drawn now and again at every
        // slide change.
        if (dialdirection>1) {
            ran = true;
            dialdirection = ((int)(100.0*Math.random())) % 2;
        }
        if (dialdirection == 0) {
            ang = 0;
        } else {
            ang = 360;
        }

        // Format "thickness|r g b|OUT or IN"; OUT draws raised 3D rectangles.
        String b[] = parse(getParameter("border"));
        border = parseInt(b[0])[0];
        int c[] = parseInt(b[1]);
        bordercolor = new Color(c[0],c[1],c[2]);
        if (b[2].trim().toUpperCase().startsWith("OUT")) {
            borderout = true;
        } else {
            borderout = false;
        }
 
        // Format "font|style|size|r g b"; style 1 is bold, 2 italic, 3 both, anything else plain,
        // as resolved in paint.
        String f[] = parse(getParameter("text"));
        textfont = f[0];
        textfontstyle = parseInt(f[1])[0];
        textfontsize = parseInt(f[2])[0];
        int d[] = parseInt(f[3]);
        textcolor = new Color(d[0],d[1],d[2]);
        
        fit = Integer.parseInt(getParameter("canvasfit"));
        
        total = Integer.parseInt(getParameter("total"));
        
        pix = new int[2][];
        img = new Image[2];
        imgw = new int[2];
        imgh = new int[2];
        
        it = new String[total][5];
        posx = new int[total];
        posy = new int[total];
        
        for (int i=0;i<total;i++) {
            showStatus("Reading item "+i+"...");
            String s[] = parse(getParameter("item"+i));
            for (int j=0;j<5;j++){
                it[i][j] = s[j].trim();
            }
            int mp[] = parseInt(s[2]);
            posx[i] = mp[0];
            posy[i] = mp[1];
        }

        width = size().width;
        height = size().height;
        
        resize(width,height);
        oi = createImage(width, height);
        og = oi.getGraphics();
        
        vpix = new int[width*height];
        nItem = 0;
    }
    
    /**
     * Splits on '|'. StringTokenizer drops empty tokens, so "a||b" yields two fields and shifts
     * later fields down by one.
     */
    String[] parse(String s) {
        StringTokenizer st = new StringTokenizer(s,"|");
        String rs[] = new String[st.countTokens()];
        
        for (int i=0; i<rs.length;i++) {
            rs[i] = st.nextToken();
        }
        return rs;
    }

    /**
     * Splits on spaces and converts each token; a non-numeric token throws NumberFormatException.
     */
    int[] parseInt(String s) {
        StringTokenizer st = new StringTokenizer(s," ");
        int rs[] = new int[st.countTokens()];
        
        for (int i = 0; i < rs.length; i++) {
            rs[i] = Integer.parseInt(st.nextToken());
        }
        return rs;
    }
    
    public void start() {
        if (t == null) {
            t = new Thread(this);
            t.start();
        }
    }
    /**
     * Clearing t also ends the run loop's condition. Because loaded stays true, a later start
     * resumes from the stored state without reloading pictures.
     */
    public void stop() {
        if (t != null) {
            if (t.isAlive()) {
                t.stop();
            }
        }
        t = null;
        System.gc();
    }

    public void destroy() {
        if (oi!=null) oi.flush();
        oi = null;
        if (og!=null) og.dispose();
        og = null;
        System.gc();
    }
    
    /**
     * Polls every 20 ms. checkID with load=true starts loading, and it returns true once the
     * picture has finished, whether it succeeded or failed.
     */
    private void waitForImage(int id) {
        while (true) {
            if (tracker.checkID(id, true)) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (Exception e) {;}
        }
    }
    
    /**
     * Loads item nNextID into slot nIntoID, using the item index as the tracker ID. After the wait
     * the image is removed from the tracker so it does not keep old pictures, then its pixels are
     * copied into a packed row-major array with scansize equal to the width.
     */
    void loadImage(int nNextID) {
        showStatus("Loading image '"+it[nNextID][0]+"'...");
        img[nIntoID] = null;
        img[nIntoID] = getImage(getDocumentBase(), it[nNextID][0]);
        tracker.addImage(img[nIntoID], nNextID);
        waitForImage(nNextID);
        tracker.removeImage(img[nIntoID], nNextID);

        imgw[nIntoID] = img[nIntoID].getWidth(this);
        imgh[nIntoID] = img[nIntoID].getHeight(this);
        pix[nIntoID] = null;
        pix[nIntoID] = new int[imgw[nIntoID]*imgh[nIntoID]];
        
        PixelGrabber ig = new PixelGrabber(img[nIntoID],0,0, imgw[nIntoID],imgh[nIntoID], pix[nIntoID],0,imgw[nIntoID]);
        try {
            ig.grabPixels();
        } catch (InterruptedException e) {;}
    }
    

    public void run() {
        // Done only on the first run: item 0 goes to slot 0 and item 1 to slot 1. With nIntoID 0,
        // slot 0 is outgoing and slot 1 incoming, matching id 1 and id2 0.
        if (!loaded) {
            tracker = new MediaTracker(this);
            
            nIntoID = 0;
            loadImage(nIntoID);
            nIntoID = 1;
            loadImage(nIntoID);
            
            id = 1;
            id2 = 0;
            nIntoID = 0;
         
            loaded = true;
        }
        
        program();
        System.gc();
        
        int icnt = 0;
        Graphics g = getGraphics();
        // Each pass shows the frame composed in the previous pass, moves the sweep, then composes
        // the next frame.
        while (Thread.currentThread() == t) {
            paint(g);
            try {
                if (framestep==0) {
                    nItem = id;
                }
                
                // Past 180 degrees the incoming picture covers more than half the dial, so its
                // caption and link take over.
                boolean dsr = false; // dial passed half way?
                switch (dialdirection) {
                    case 0:  
                        ang += dang;
                        if (ang>180) dsr = true;
                        break;
                    case 1:
                        ang -= dang;
                        if (ang<180) dsr = true;
                        break;
                }
                
                if (dsr) {
                    nItem = id;
                } else {
                    nItem = id2;
                }
                
                // While the angle is still inside 0..360 this is an ordinary 20 ms tick. For
                // example, with dialspeed 10, direction 0 reaches 370 after 37 ticks and falls to
                // the else branch.
                if ((ang<=360)&&(ang>=0)) {
                    t.sleep(20);
                } else {
                    // Wraps the overshoot, e.g. 370 becomes 10 and -10 becomes 350; only the
                    // random mode resets to an exact start.
                    ang = (ang+360)%360;
                    if (ran) {
                        dialdirection = ((int)(100.0*Math.random())) % 2;
                        if (dialdirection == 0) {
                            ang = 0;
                        } else {
                            ang = 360;
                        }
                    }
                    // Slide change: after the pause, the next item is loaded into the outgoing
                    // slot, and the flip makes the old incoming picture the new outgoing one. With
                    // framestep 0 the same item is reloaded, so both slots end up holding it.
                    id = (id + framestep)%total;
                    id2 = (id - framestep + total)%total;
                    t.sleep(delay);

                    loadImage(id);
                    nIntoID = 1 - nIntoID;
                    
                    if (maxrot > 0) {
                        // id2 equal to the last index right after advancing means the show just
                        // wrapped from the last item to the first. For example, with total 4 the
                        // move 3 to 0 counts one pass.
                        if ((id2 == total-1)&&(id != id2)) { // at the last frame of a rotation...
                            rot ++;
                            if ((rot == maxrot)&&(go)) {
                                go = false;
                            }
                        }
                    }
                }
                
                if (go) {
                    program();
                } else {
                    id = total-1;
                    id2 = total-1;
                    framestep = 0;
                }
                    
                if (icnt++>1000) {
                    icnt = 0;
                    System.gc();
                }

            } catch (InterruptedException e) {;}
            // While unregistered, nBlock counts down from 20 to 0 across the first 20 seconds of
            // minutes divisible by ten, e.g. 15 at second 5. paint shows a notice while it is
            // positive, and a page opens automatically near the end unless the notice was clicked.
            if (!(registered)) { // show the registration notice in the first 20 seconds of every tenth minute
                Date dt = new Date();
                if ((dt.getMinutes()%10 == 0)&&(dt.getSeconds()<=20)) {
                    nBlock = 20 - dt.getSeconds();
                    if ((nBlock<3)&&(!clicked)) {
                        try {
                            URL url = new URL(getDocumentBase(), "http://www.dialsoft.example/unregistered.html");
                            getAppletContext().showDocument(url);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }                    
                } else {
                    nBlock = 0;
                }
                dt = null;
            }
        } 
   }
    
    /**
     * Builds one frame by inverse mapping. Each canvas pixel is traced back into both pictures by
     * subtracting the canvas centre, dividing by the scale and adding the picture centre, and the
     * pixel's angle around the centre decides which picture it takes.
     */
    public void program() {
        int r,g,b;
        int r2,g2,b2;

        int rr,gg,bb;
        
        int tp;
        
        int whichint;
        int whichint2;
        
        float mulx1 = 1;
        float muly1 = 1;
        float mulx2 = 1;
        float muly2 = 1;
        
        float originx = (float)width/2;
        float originy = (float)height/2;
        
        float vx1,vx2,vy1,vy2;
        
        
        // Here we re work out the pixel values
        int ii,jj;
        int srcy;
        int srcx;
        
        
        double tang = ang*Math.PI/180;
        // Recomputed here because run may have changed id or framestep since the last frame.
        id2 = (id - framestep + total)%total;

        whichint = nIntoID;
        whichint2 = 1-nIntoID;
        
        // When frozen, both layers read the incoming slot, so the frame shows that picture alone.
        if (framestep==0) whichint=whichint2;
        
        // With fit, each picture is stretched to the canvas; otherwise it is drawn at native size
        // and centred. For example, a 100x50 picture on a 200x100 canvas gives scale 2 and maps
        // pixel (0,0) to source (0,0), but unscaled it maps to (-50,-25), which gets the
        // background.
        if (fit==1) {
            mulx1 = (float)width / imgw[whichint];
            muly1 = (float)height / imgh[whichint];
            mulx2 = (float)width / imgw[whichint2];
            muly2 = (float)height / imgh[whichint2];
        }

        vx1 = imgw[whichint]/2.0f;
        vy1 = imgh[whichint]/2.0f;
        vx2 = imgw[whichint2]/2.0f;
        vy2 = imgh[whichint2]/2.0f;
        
        for (jj=0; jj<height; jj++) // loop through rows
        {
            for (ii=0; ii<width; ii++)
            {
                srcy = (int)( (jj - originy)/muly1 + vy1);
                srcx = (int)( (ii - originx)/mulx1 + vx1);
                tp = (srcx) + srcy*imgw[whichint];
                // Bounds are checked on x and y separately, because an out-of-range x could still
                // produce an in-range tp by wrapping into another row.
                if ((srcx >= 0) && (srcx <= imgw[whichint]-1) && (srcy >= 0) && (srcy <= imgh[whichint]-1))
                {
                    r = (pix[whichint][tp] & 0x00ff0000)>>16;
                    g = (pix[whichint][tp] & 0x0000ff00)>>8;
                    b = (pix[whichint][tp] & 0x000000ff);
                } else { // fill with a set color...
                    r = bgr;
                    g = bgg;
                    b = bgb;
                }

                srcy = (int)((jj - originy)/muly2 + vy2);
                srcx = (int)((ii - originx)/mulx2 + vx2);


                tp = (srcx) + srcy*imgw[whichint2];
                if ((srcx >= 0) && (srcx <= imgw[whichint2]-1) && (srcy >= 0) && (srcy <= imgh[whichint2]-1))
                {
                    r2 = (pix[whichint2][tp] & 0x00ff0000)>>16;
                    g2 = (pix[whichint2][tp] & 0x0000ff00)>>8;
                    b2 = (pix[whichint2][tp] & 0x000000ff);
                } else { // fill with a set color...
                    r2 = bgr;
                    g2 = bgg;
                    b2 = bgb;
                }
                
                // Offsets from the centre, with y growing downward as on screen.
                int dx = ii - (int)(originx);
                int dy = jj - (int)(originy);
                
                // angle of this pixel around the centre, 0..2*PI counter-clockwise
                double xang = 0;
                
                // Measures the angle counter-clockwise from the rightward axis with y flipped to
                // point up, in the range 0 to 2*PI. For example, a pixel straight above the centre
                // gets PI/2, and the centre pixel itself also gets PI/2.
                if (dx!=0) {
                    if ((dx>0)&&(dy<=0)) {
                        xang = Math.atan((originy - jj)/ (ii - originx));
                    } else if ((dx<0)&&(dy<=0)) {
                        xang = Math.PI - Math.atan((originy - jj)/ (originx - ii));
                    } else if ((dx<0)&&(dy>0)) {
                        xang = Math.PI + Math.atan((jj - originy)/ (originx - ii));
                    } else if ((dx>0)&&(dy>0)) {
                        xang = (2*Math.PI) - Math.atan((jj - originy)/ (ii - originx));
                    }
                } else {
                    if (dy<=0) {
                        xang = Math.PI/2;
                    } else {
                        xang = (3*Math.PI)/2;
                    }
                }
                


                
                // Direction 0 shows the incoming picture where the angle is at most the sweep, so
                // at 90 degrees the upper-right quarter is new. Direction 1 uses the opposite test
                // while the angle falls from 360, so at 270 degrees the lower-right quarter is
                // new.
                if (dialdirection == 0) {
                    if (xang<=tang) {
                        rr = r2;
                        gg = g2;
                        bb = b2;
                    } else {
                        rr = r;
                        gg = g;
                        bb = b;
                    }
                } else {
                    if (xang>=tang) {
                        rr = r2;
                        gg = g2;
                        bb = b2;
                    } else {
                        rr = r;
                        gg = g;
                        bb = b;
                    }
                }
                
                // Repacks the components with opaque alpha.
                vpix[jj*width + ii] = new Color(rr,gg,bb).getRGB();
            }
        }
        
        // A new image is created for every frame from the shared vpix buffer.
        vimage = createImage(new MemoryImageSource(width,height,vpix,0,width));
        
        
        
    }

    /**
     * Overridden so the default background clear is skipped; paint overwrites the whole area from
     * the offscreen buffer.
     */
    public synchronized void update(Graphics g) {
        paint(g);
    }

    public synchronized void paint(Graphics g) {
        if (!loaded) {
            return;
        } else if (nBlock>0) {
            og.setColor(Color.black);
            og.fillRect(0,0,width,height);
            og.setColor(Color.white);
            
            
            
            String s[] = {"\"SlideOnDemandDial\"","by","www.dialsoft.example","Click to register: "+nBlock};
            int d = height/2 - 30;
            for (int i=0; i<4; i++) {
                if (i==0) {
                    og.setFont(new Font("Helvetica",Font.BOLD,14));
                } else {
                    og.setFont(new Font("Helvetica",Font.BOLD,11));
                }
                int ww = og.getFontMetrics().stringWidth(s[i]);
                int w = (width-ww)/2;
                og.drawString(s[i],w,d);
                
                if (i==0) {
                    d += 16;
                } else if (i==2) {
                    og.setColor(Color.yellow);
                    d += 20;
                } else {
                    d += 13;
                }
            }
            
            g.drawImage(oi,0,0,this);
            return;
        }


        // The caption font is built once from the style code, and its metrics are cached.
        if (firsttime) {
            og.setColor(textcolor);
            if (textfontstyle==1) {
                tf = new Font(textfont, Font.BOLD, textfontsize);
            } else if (textfontstyle==2) {
                tf = new Font(textfont, Font.ITALIC, textfontsize);
            } else if (textfontstyle==3) {
                tf = new Font(textfont, Font.ITALIC | Font.BOLD, textfontsize);
            } else {
                tf = new Font(textfont, Font.PLAIN, textfontsize);
            }
            og.setFont(tf);
            fonth = og.getFontMetrics().getHeight();
            fontd = og.getFontMetrics().getDescent();
            firsttime = false;
        }
        if (!it[nItem][3].trim().toUpperCase().startsWith("NONE")) {
            showStatus(it[nItem][3]);
        } else {
            showStatus("");
        }
        if (vimage!=null) {
            og.drawImage(vimage,0,0,this);
        }

        og.setFont(tf);
        fontw = og.getFontMetrics().stringWidth(it[nItem][1]);

            
        int x = posx[nItem];
        int y = posy[nItem];
        // The caption is drawn in black at four one-pixel offsets to form an outline, then in the
        // text colour on top.
        if (!it[nItem][1].trim().toUpperCase().startsWith("NONE")) {
            og.setColor(Color.black);
            og.drawString(it[nItem][1],x-1,y);
            og.drawString(it[nItem][1],x+1,y);
            
            og.drawString(it[nItem][1],x,y-1);
            og.drawString(it[nItem][1],x,y+1);
            
            og.setColor(textcolor);
            og.drawString(it[nItem][1],x,y);
        }
        

        // One nested rectangle per pixel of thickness, each inset by one more pixel.
        if (border != 0) {
            og.setColor(bordercolor);
            for (int i=0; i<border; i++) {
                og.draw3DRect(i,i,width-1 - i*2,height - 1 - i*2, borderout);
            }
        }
 
        if (!(registered)&&(copyright)) {
            og.setFont(new Font("Helvetica",Font.BOLD,10));
            String scr = "SlideOnDemandDial (C) dialsoft.example 2004";
            
            x = width - og.getFontMetrics().stringWidth(scr) - 3 - border;
            y = height - 3 - border;
            
            og.setColor(Color.blue);
            og.drawString(scr,x,y-1);
            og.drawString(scr,x,y+1);
            og.drawString(scr,x-1,y);
            og.drawString(scr,x+1,y);
            og.setColor(Color.cyan);
            og.drawString(scr,x,y);
        }
        

        g.drawImage(oi,0,0,this);

    } // paint
    
    /**
     * Leaving the applet resumes advancing and hides the hover text.
     */
    public boolean mouseExit(Event evt, int x, int y) {
        if (!(registered)) {
            showStatus( "SlideOnDemandDial (C) dialsoft.example 2004");
        } else {
            showStatus( "");
        }
        copyright = false;
        framestep = 1;
        repaint();
        return true;
    }


    /**
     * Hovering freezes the show on the current item and shows its link in the status bar.
     */
    public boolean mouseMove(Event evt, int x, int y) {

        copyright = true;
        framestep = 0;
        if (!it[nItem][3].trim().toUpperCase().startsWith("NONE")) {
            showStatus(it[nItem][3]);
        } else {
            showStatus("");
        }
        repaint();
        return true;
    }
    

    /**
     * A click on the notice opens the page in a new window and sets clicked, which stops run from
     * opening it automatically. Otherwise the click freezes the show and opens the item's link,
     * resolved against the document base, in its target frame.
     */
    public boolean mouseDown(Event evt, int x, int y) {
        if (nBlock>0) {
            try {
                URL url = new URL(getDocumentBase(), "http://www.dialsoft.example/unregistered.html");
                getAppletContext().showDocument(url,"_blank");
            }catch (Exception e) {
                e.printStackTrace();
            }
            clicked = true;
            return true;
        }
        
        repaint();
        framestep = 0;
        if (!it[nItem][3].trim().toUpperCase().startsWith("NONE")) {
            try {
                URL url = null;
                
                showStatus("Connecting "+it[nItem][3]+"...");
                url = new URL(getDocumentBase(), it[nItem][3]);
                getAppletContext().showDocument(url,it[nItem][4]);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
