/*
 * Runs an applet slideshow that dissolves from one configured image to the next, pixel by pixel.
 * init reads the parameters into per-item arrays and an offscreen buffer. run loads images into
 * two slots and loops: program blends the outgoing and incoming slots into vpix, paint adds
 * caption, border and notices on the offscreen image and copies it to the screen. The fraction df
 * grows each pass, and when it passes 1.1 the next item is loaded into the slot just shown. Mouse
 * handlers freeze or resume the fade through framestep and follow item links.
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

public class SlideOnDemandDot extends Applet implements Runnable {
/**
 * Worker thread; run keeps looping only while the current thread is still this one, so clearing it
 * ends the loop.
 */
Thread t = null;
boolean suspended = false;
Image oi;
Image vimage = null;
MediaTracker tracker;
PixelGrabber imagegrabber;
Graphics og;
int width = 0;
int height = 0;
int bgr, bgg, bgb;
Color bg;
int total;
/**
 * Blended frame in row-major order, width*height opaque RGB ints, rebuilt by program on every
 * pass.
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
 * One row per item: image path, caption, "x y" caption position, link or NONE, and link target
 * frame.
 */
String[][] it;
int posx[], posy[];
boolean loaded=false;
boolean firsttime=true;
int delay = 2;
int border = 0;
Color bordercolor;
boolean borderout = true;
boolean copyright = false;
/**
 * 1 stretches each image to the canvas; any other value keeps its natural size, centred and
 * cropped or padded with bg.
 */
int fit = 1;
/**
 * id is the incoming item and id2 the outgoing one, always id minus framestep modulo total;
 * framestep 0 makes them equal and freezes the fade.
 */
int id=0, id2=0, framestep=1;
/**
 * Share of pixels taken from the incoming image; it rises by fadestep each pass.
 */
float df=0, fadestep=.1f;
int wstart, vwstart, hstart, vhstart;
int wstart2, vwstart2, hstart2, vhstart2;
boolean registered = false;
int loading = 1;
int maxrot = 0, rot = 0;
boolean go = true; //auto transition if true
/**
 * Slot (0 or 1) that the next loadImage fills; it holds the outgoing image while the other slot
 * holds the incoming one.
 */
int nIntoID = 1;
Image img[];
int pix[][];
int imgw[], imgh[];
/**
 * Seconds left on the unregistered notice; above zero, paint shows the notice instead of the
 * slide.
 */
int nBlock = 0;
boolean clicked = false;

public void init() {
  super.init();

// registration code, checked against the document host
String code = getParameter("regcode");
code.trim(); code.toUpperCase();
// The last character must be a digit equal to the first letter's alphabet index, and the code must
// reach past that offset plus four before the numbers are read.
int c1 = (int)code.charAt(code.length()-1)-48;
int c2 = (int)code.charAt(0)-65;
int mod = 999999, modrandom = 333;
if (c1==c2 && c1+4<code.length()) {
int mod1 = new Integer(code.substring(c1,c1+3)).intValue();
int mod2 = new Integer(code.substring(code.length()-4,code.length()-1)).intValue();
String d = getDocumentBase().getHost().toUpperCase(); int n = 0, b=0;
if (d.length()>0) {
// Sums the host name from its end, letters as 10 to 35 and digits at face value, stopping at the
// second dot, so only the last two labels count.
for (int i=d.length()-1; i>=0; i--) {
if (d.charAt(i)=='.') b++;
else {
if (b<2 && ((int)d.charAt(i)>=65) && ((int)d.charAt(i)<=90)) n += (int)d.charAt(i)-65+10;
else if (b<2 && ((int)d.charAt(i)>=48) && ((int)d.charAt(i)<=57)) n += (int)d.charAt(i)-48;
}
if (b>1) i=-1;
} } else mod2=modrandom;
if (mod1==956 && (mod2==((mod1*n+modrandom)%1000))) registered=true;
}

  loading = Integer.parseInt(getParameter("loading"));
  int color[] = parseInt(getParameter("bgcolor"));
  bgr = color[0];
  bgg = color[1];
  bgb = color[2];
  bg = new Color(bgr, bgg, bgb);

  // Parameter is in seconds; sleep takes milliseconds.
  delay = Integer.parseInt(getParameter("pause")) * 1000;
  maxrot = Integer.parseInt(getParameter("nrot"));
  rot=0;go=true;
  String br[] = parse(getParameter("border"));
  border = parseInt(br[0])[0];
  int bordercolor_i[] = parseInt(br[1]);
  bordercolor = new Color( bordercolor_i[0], bordercolor_i[1], bordercolor_i[2] );
  // OUT draws a raised 3D border, anything else a sunken one.
  if (br[2].trim().toUpperCase().startsWith("OUT")) borderout = true; else borderout = false;

  String y[] = parse(getParameter("text"));
  textfont = y[0];
  textfontstyle = parseInt(y[1])[0];
  textfontsize = parseInt(y[2])[0];
  int text_col[] = parseInt(y[3]);
  textcolor = new Color( text_col[0], text_col[1], text_col[2] );
  fit = Integer.parseInt( getParameter("canvasfit") );
  
  total = Integer.parseInt(getParameter("total"));
  
  pix = new int[2][]; img = new Image[2]; imgw = new int[2]; imgh = new int[2];
  it = new String[total][5];
  posx = new int[total];
  posy = new int[total];
  for (int i = 0; i < total; i++) {
    showStatus("Reading item " + i + "...");

      String x[] = parse(getParameter("item" + i));
      for (int j=0;j<5;j++) {
      it[i][j] = x[j].trim();
      }
      int ixy[] = parseInt(x[2]);
      posx[i] = ixy[0];
      posy[i] = ixy[1];
  }

  // The offscreen image and vpix are sized to the applet, so all later drawing uses this width and
  // height.
  width = size().width;
  height = size().height;
  resize(width, height);
  oi = createImage(width, height);
  og = oi.getGraphics();
   
  vpix = new int[width * height];

}

String[] parse(String s) {
 // Splits on "|" with empty fields dropped, so a blank field shifts the later fields down.
 StringTokenizer st = new StringTokenizer(s, "|");
 String n[] = new String[st.countTokens()];
 for (int i=0; i<n.length; i++) {
  n[i] = st.nextToken();
  }
 return n;
}

int[] parseInt(String s) {
 // Space-separated integers; any non-numeric token throws NumberFormatException.
 StringTokenizer st = new StringTokenizer(s, " ");
 int n[] = new int[st.countTokens()];
 for (int i=0; i<n.length; i++) {
  n[i] = Integer.parseInt( st.nextToken() );
  }
 return n;
}

  public void start() {
    if (t == null) {
      t = new Thread(this); t.start();
    }
  }

public void stop() {
 // Images stay loaded, so a later start skips loading because loaded remains true.
 if (t!=null && t.isAlive()) t.stop();
 t = null;
 
 System.gc();
}

public void destroy() {
 if (oi != null) oi.flush();
 oi = null;
 if (og != null) og.dispose();
 og = null;


 System.gc();
}

/**
 * Polls every 20 ms, asking the tracker to start loading, until it reports this id finished.
 */
private void waitForImage(int j) {
 while (true) if (tracker.checkID(j, true)) break;
 else try { Thread.sleep(20); }
 catch (Exception e) { }
}

void loadImage(int ii) {
 showStatus("Loading image '" + it[ii][0] + "'...");
 // Refills slot nIntoID; the image is fetched relative to the page and its pixels grabbed as
 // default RGB ints, row-major with scan width equal to the image width.
 img[nIntoID] = null;
 img[nIntoID] = getImage(getDocumentBase(), it[ii][0]);
 tracker.addImage(img[nIntoID], ii);
 waitForImage(ii);
 tracker.removeImage(img[nIntoID], ii);
 imgw[nIntoID] = img[nIntoID].getWidth(this);
 imgh[nIntoID] = img[nIntoID].getHeight(this);
 pix[nIntoID] = null;
 pix[nIntoID] = new int[imgw[nIntoID]*imgh[nIntoID]];
 PixelGrabber p = new PixelGrabber(img[nIntoID], 0, 0, imgw[nIntoID], imgh[nIntoID], pix[nIntoID], 0, imgw[nIntoID]);
 try { p.grabPixels(); } catch (InterruptedException e) {}
}

public void run() {
    Graphics g;

    if (!loaded) {
      tracker = new MediaTracker(this);
      
      // Preloads items 0 and 1 into slots 0 and 1; nIntoID 0 then marks slot 0 (item 0, outgoing)
      // as the next to be replaced.
      nIntoID=0;
      loadImage(0);
      nIntoID=1;
      loadImage(1);

      id = 1;id2=0;
      nIntoID=0;
      loaded = true;
    }

    int m = 0;
    System.gc();
    g = getGraphics();

    while (Thread.currentThread() == t) {

     // Once the rotations are used up the show stays on the last item and vimage is no longer
     // rebuilt.
     if (go) program(); else {id=total-1; id2=id; framestep=0;}

     if ((m++)>1000) {m=0; System.gc(); }
     
      paint(g);
      
     // The full pause happens once per cycle, at df 0 when the frame shows the outgoing image
     // alone; the fade then runs in steps of about 50 ms.
     if (df<(.05f)) try { Thread.sleep(delay); } catch (InterruptedException e) { }
     else try { Thread.sleep(50); } catch (InterruptedException e) { }

          df+=fadestep;    
     
     if (df>1.1f) {
        df=0;
        // Advances by framestep, so while frozen the same item is reloaded. Example: id 2 with
        // slot 0 next loads item 3 into slot 0 and sets nIntoID to 1, making slot 1 outgoing.
        id = (id+framestep)%total;
        id2=((id-framestep)+total)%total;
        
        loadImage(id);
      nIntoID=1-nIntoID;
      
      // Counts a rotation each time the show wraps from the last item to the first; with nrot 2 it
      // stops after the second wrap.
      if (maxrot>0) if (id2==total-1 && id!=id2) {
       rot++;
      if (rot==maxrot && go) go=false;
      }
               
        } //df limit

	if (!registered) {
          Date now = new Date();
          // In the first 20 seconds of every tenth minute nBlock counts 20 down to 1; under 3
          // seconds left without a click, the page opens in the current window.
          if (now.getMinutes()%10==0 && now.getSeconds()<=20) {
           nBlock=20-now.getSeconds();
           if (nBlock<3 && !clicked) try {
            URL u = new URL(getDocumentBase(),"http:/"+"/www.vendor.example/unregistered.html");
	    getAppletContext().showDocument(u);
	    }
            catch (Exception e) { e.printStackTrace(); }
          } else nBlock=0;
          now=null;
	}//not registered
        
    } //while thread
}

//main effect        
public void program() {
int q=0;
int ppy=0;
float mx=1, my=1;
float mx2=1, my2=1;
// Canvas centre; each canvas pixel is mapped about it to the matching point around the image
// centre mdx, mdy.
float rx=width/2.0f, ry=height/2.0f;
int r=0,g=0,b=0,r2=0,g2=0,b2=0;
int col;
float fx,fy;

 id2=((id-framestep)+total)%total;
 
 int cc = nIntoID;
 int pcc = 1-cc;
 // With framestep 0 the mix holds slot pcc, the image of id2.
 if (framestep==0) cc=pcc;
 
 if (width>=imgw[cc]){
 vwstart=(width-imgw[cc])/2;
 wstart=0;
 } else {
 vwstart=0;
 wstart=(imgw[cc]-width)/2;
 }
 if (height>=imgh[cc]){
 vhstart=(width-imgh[cc])/2;
 hstart=0;
 } else {
 vhstart=0;
 hstart=(imgh[cc]-height)/2;
 }

 if (width>=imgw[pcc]){
 vwstart2=(width-imgw[pcc])/2;
 wstart2=0;
 } else {
 vwstart2=0;
 wstart2=(imgw[pcc]-width)/2;
 }
 if (height>=imgh[pcc]){
 vhstart2=(width-imgh[pcc])/2;
 hstart2=0;
 } else {
 vhstart2=0;
 hstart2=(imgh[pcc]-height)/2;
 }
 
  if (fit==1) {
   mx = (float)width/(float)imgw[cc];
   my = (float)height/(float)imgh[cc];
   mx2 = (float)width/(float)imgw[pcc];
   my2 = (float)height/(float)imgh[pcc];
  }

   float mdx = imgw[cc]/2.0f, mdy =imgh[cc]/2.0f;
   float mdx2 = imgw[pcc]/2.0f, mdy2 =imgh[pcc]/2.0f;
  for (int y=0; y<height; y++) {
   for (int x=0; x<width; x++) {
    q=y*width+x;
    
    fy = (y-ry)/my + mdy;
    fx = (x-rx)/mx + mdx;
    
    // fy holds the source row and fx the source column. With fit 1, a 200 px canvas and a 100 px
    // wide image give mx 2, so x 0 maps to column 0 and x 199 to column 99.
    ppy = ((int)fy)*imgw[cc]+((int)fx);
    
    if ((int)fx>=0 && (int)fx<=imgw[cc]-1 && (int)fy>=0 && (int)fy<=imgh[cc]-1) {
      r=(pix[cc][ppy] & 0x00ff0000)>>16;
      g=(pix[cc][ppy] & 0x0000ff00)>>8;
      b=pix[cc][ppy] & 0x000000ff;
    } else {
      r=bgr;g=bgg;b=bgb;
    }
    
    fy = (y-ry)/my2 + mdy2;
    fx = (x-rx)/mx2 + mdx2;
    ppy = ((int)fy)*imgw[pcc]+((int)fx);
    if ((int)fx>=0 && (int)fx<=imgw[pcc]-1 && (int)fy>=0 && (int)fy<=imgh[pcc]-1) {
         r2=(pix[pcc][ppy] & 0x00ff0000)>>16;
      g2=(pix[pcc][ppy] & 0x0000ff00)>>8;
      b2=pix[pcc][ppy] & 0x000000ff;
    } else { r2=bgr;g2=bgg;b2=bgb; }

    // dissolve: each pixel switches to the next image with probability df
    float brc = (float)Math.random();
    // With framestep 0 both samples come from the same slot, so no switch is needed.
    if (framestep!=0 && brc<df) {
      r=r2;
      g=g2;
      b=b2;
    }
    
    // getRGB sets alpha to 255, so every frame pixel is opaque.
    col = new Color(r,g,b).getRGB();
    
    vpix[q] = col;  
            
    } //x
  } //y
  vimage = createImage(new MemoryImageSource(width, height, vpix, 0, width));

}

/**
 * Repaints without first clearing the applet, since paint covers the whole area from the offscreen
 * image.
 */
public synchronized void update(Graphics g) { paint(g); }

public synchronized void paint(Graphics g) {

 if (!loaded) return; //nothing loaded
 
 if (nBlock > 0) {
  og.setColor(Color.black); og.fillRect(0, 0, width, height);
  og.setColor(Color.white);
  int yd;
  String msg[] = { "\"SlideOnDemandDot\"", "by", "www.vendor.example", "Click to register: "+nBlock };
  // Lines are centred horizontally, starting 30 px above the middle; the countdown line is drawn
  // in yellow.
  yd=height/2-30;
  for (int ii=0; ii<4; ii++) {
   if (ii==0) og.setFont(new Font("Helvetica", Font.BOLD, 14)); else og.setFont(new Font("Helvetica", Font.BOLD, 11));
   int mid = ((width - og.getFontMetrics().stringWidth(msg[ii]))/2);
   og.drawString(msg[ii], mid, yd);
   if (ii==0) yd+=16;
   else if (ii==2) { yd+=20; og.setColor(Color.yellow); } else yd+=13;

  }
  g.drawImage(oi, 0, 0, this);
  return;
 }

 if (firsttime) {
  og.setColor(textcolor);
  // Style 1 is bold, 2 italic, 3 bold and italic; the font is built only on the first normal
  // paint.
  if (textfontstyle==Font.BOLD) {
   tf = new Font(textfont, Font.BOLD, textfontsize);
  } else if (textfontstyle==Font.ITALIC) {
    tf = new Font(textfont, Font.ITALIC, textfontsize);
   } else if (textfontstyle==3) {
    tf = new Font(textfont, Font.BOLD | Font.ITALIC, textfontsize);
   }
  else {  tf = new Font(textfont, Font.PLAIN, textfontsize); }
  og.setFont(tf); fonth = og.getFontMetrics().getHeight(); fontd=og.getFontMetrics().getDescent();
  firsttime=false;
 }

 // Status shows the link of the outgoing item, or is cleared for NONE.
 if (!it[id2][3].trim().toUpperCase().startsWith("NONE")) showStatus(it[id2][3]); else showStatus("");

 if (vimage!=null) og.drawImage(vimage, 0, 0, this);

  og.setFont(tf);
  fontw = og.getFontMetrics().stringWidth(it[id2][1]);
  int x = posx[id2];
  int y = posy[id2];
  if (!it[id2][1].trim().toUpperCase().startsWith("NONE")) {
   // Four black copies offset by one pixel give the caption an outline under the coloured text.
   og.setColor(Color.black); og.drawString(it[id2][1], x-1, y);og.drawString(it[id2][1], x+1, y);
   og.drawString(it[id2][1], x, y-1);og.drawString(it[id2][1], x, y+1);
   og.setColor(textcolor);
   og.drawString(it[id2][1], x, y);
  }
 
  if (border!=0) {
   og.setColor(bordercolor);
   // Nested rectangles, each inset one more pixel, make a border border pixels thick.
   for (int i=0; i<border; i++) {
    og.draw3DRect(i,i,width-1-i*2,height-1-i*2,borderout);        
   }
  }

 if (!registered) {
  if (copyright) {
   og.setFont(new Font("Helvetica", Font.PLAIN, 10));
   String scopyright = "SlideOnDemandDot (C) vendor.example 2004";
   // Bottom-right corner, 3 px inside the border.
   int cpx = width-og.getFontMetrics().stringWidth(scopyright)-3-border;
   int cpy = height-3-border;
   og.setColor(Color.blue);
   og.drawString(scopyright, cpx, cpy-1);og.drawString(scopyright, cpx, cpy+1);
   og.drawString(scopyright, cpx-1, cpy);og.drawString(scopyright, cpx+1, cpy);
   og.setColor(Color.cyan);
   og.drawString(scopyright, cpx, cpy);
  }
 }

 g.drawImage(oi, 0, 0, this);
}

    public boolean mouseExit(Event evt, int px, int py) {
	if (!registered) showStatus("SlideOnDemandDot (C) vendor.example 2004");
	else showStatus("");
         // Resumes the fade and hides the notice shown while the mouse is over the applet.
         copyright=false;
	framestep=1;
	repaint(); return true;
    }

    public boolean mouseMove(Event evt, int px, int py) {
      copyright=true;               
      // Freezes on the incoming image while the pointer moves over the applet.
      framestep=0;
      if (!it[id2][3].trim().toUpperCase().startsWith("NONE")) showStatus(it[id2][3]); else showStatus("");
	repaint(); return true;
    }

    public boolean mouseDown(Event evt, int px, int py) { 
        // During the notice a click opens the page in a new window and stops the automatic
        // redirect.
        if (nBlock>0) {
	 try {
	 URL u = new URL(getDocumentBase(),"http:/"+"/www.vendor.example/unregistered.html");
	 getAppletContext().showDocument(u,"_blank");
	}
       catch (Exception e) { e.printStackTrace(); }       
	clicked=true;
        return true;
	}  
	
	repaint();
	framestep=0;

 if (!it[id2][3].trim().toUpperCase().startsWith("NONE")) try {
  URL u=null;
  showStatus("Connecting " + it[id2][3] + "...");
  // The link is resolved against the page address and opened in the frame named by the item's
  // fifth field.
  u = new URL(getDocumentBase(),it[id2][3]);
  getAppletContext().showDocument(u,it[id2][4]);
  }
 catch (Exception e) { e.printStackTrace(); }
      
 return true;  }

}
