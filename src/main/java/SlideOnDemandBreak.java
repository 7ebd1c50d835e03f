/*
 * Plays a slideshow in which the shown picture breaks into random four-sided pieces that fly off
 * the canvas, after which the next picture appears. init reads every setting from applet
 * parameters, sizes the buffers and cuts the canvas into pieces. run loads two images into the two
 * slots of img/pix, then loops: paint, pause or throttle, redraw the pieces through program, and
 * push each piece outward. Once every piece is off-screen it re-cuts the canvas and loads the
 * following item into the slot that is free. program writes pixels into vpix, which feeds
 * viewImage; paint draws that with caption, border and status text through offImage.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

public class SlideOnDemandBreak extends Applet implements Runnable {
	/**
	 * Worker thread driving run; stop clears it, which also ends run's loop because the loop
	 * checks it is still the current thread.
	 */
	Thread thread = null;
    boolean suspended = false;
	Image offImage;
	Image viewImage = null;
	MediaTracker tracker;
	PixelGrabber imageGrabber;
	Graphics offGraphics;
	int width = 0;
	int height = 0;
	int bgr, bgg, bgb;
	Color bg;
	int total;
	/**
	 * Canvas-sized pixel buffer that program fills and mis turns into viewImage.
	 */
	int[] vpix;
	//Font:
    int textfontsize = 12;
    int textfontstyle = 0;
    String textfont = "TimesRoman";
	Color textcolor = Color.red;
    //Text:
    int fontw = 10;
    int fonth = 10;
    int fontd = 2;
    Font textFont;
    /**
     * One row per item with five fields: image path, caption, position "x y", link URL or NONE,
     * and link target frame.
     */
    String[][] items;
	int[] posx,posy;
    boolean loaded = false;
    boolean firsttime = true;
	int delay = 100;
	//Border:
    int border = 0;
    Color bordercolor;
    boolean borderout = true;
    //Copyright:
    boolean copyright = false;
    int fit = 1;
	int id = 0;
	int id2 = 0;
	/**
	 * 1 while slides advance, 0 while the pointer is over the applet, which holds the current item
	 * instead of moving on.
	 */
	int framestep = 1;
	int wstart,vwstart,hstart,vhstart;
	int wstart2,vwstart2,hstart2,vhstart2;
	boolean registered = false;
	//Loading mode:
	int loading = 1;
	//Rotations
	int maxrot = 0;
	int rot = 0;
	boolean go = true;
	//Image loaded
	int nItem = 0;
	/**
	 * Slot of img/pix that the next loadImage writes to; program shows the other slot while
	 * framestep is 1.
	 */
	int nIntoID = 1;
	Image[] img;
	int[][] pix;
	int[] imgw,imgh;
	int nOut = 0;
	//Polygons
	int npolys = 2;
	Polygon[] polys;
	/**
	 * Filled by splitPolygon first with each piece's vertex average, then with the piece edge on
	 * the side facing the canvas centre, the point whose offset position decides whether the piece
	 * is still visible.
	 */
	int[] zx,zy;
	int[] offx,offy;
	/**
	 * Per-frame move of each piece, signed away from the canvas centre; run grows its size by
	 * dstep each frame, so pieces speed up.
	 */
	int[] stepx,stepy;
	int level = 2;
	int nBlock = 0;
	int maxspeed = 10;
	int dstep = 1;
	//Memory image
	MemoryImageSource mis;

	long tnow = 0;
	/**
	 * True right after a new slide is ready; program then fills the whole canvas from polygon 0
	 * and run sleeps the full pause once.
	 */
	boolean bStayOnScreen = true;

    /**
     * Set once the nag link has been clicked, so run does not open the page again.
     */
    boolean clicked = false;

    public void init(){
		super.init();

		// registration code is checked against the last two labels of the document host
		String regcode = getParameter("regcode");
		regcode = regcode.trim().toUpperCase();
		int len = regcode.length();
		int chk1 = regcode.charAt(len-1)-'0';
		int chk2 = regcode.charAt(0)-'A';
		int code1 = 999999;
		int code2 = 333;
		if ((chk1==chk2)&&(chk1+4<len)) {
			code1 = (new Integer(regcode.substring(chk1,chk1+3))).intValue();
			code2 = (new Integer(regcode.substring(len-4,len-1))).intValue();
			String site = getDocumentBase().getHost().toUpperCase();
			int ndot = 0; int nsite_num = 0;
			if (site.length()>0) {
				for (int i=site.length()-1;i>=0;i--) {
					if (site.charAt(i)=='.') {
						ndot++;
						if (ndot>1) i=-1;
					} else {
						if ((ndot<2)&&(site.charAt(i)>='A')&&(site.charAt(i)<='Z'))
							nsite_num+=site.charAt(i)-'A'+10;
						else if ((ndot<2)&&(site.charAt(i)>='0')&&(site.charAt(i)<='9'))
							nsite_num+=site.charAt(i)-'0';
					}
				}
			} else code2 = 333;
			if ((code1==322)&&(code2==(code1*nsite_num+333)%1000))
				registered = true;
		}

		// Each of these parameters must be present and numeric, or parsing throws and init stops.
		loading = Integer.parseInt(getParameter("loading"));
		level = Integer.parseInt(getParameter("level"));
		int[] bg = parseInt(getParameter("bgcolor"));
		bgr = bg[0]; bgg = bg[1]; bgb = bg[2];
		this.bg = new Color(bgr,bgg,bgb);
		// The pause parameter is in seconds; run sleeps this many milliseconds.
		delay = 1000*Integer.parseInt(getParameter("pause"));
		maxrot = Integer.parseInt(getParameter("nrot"));
		rot = 0; go = true;
		// Border is given as "width|r g b|OUT or IN"; anything not starting with OUT draws a
		// sunken border.
		String[] bd = parse(getParameter("border"));
		border = parseInt(bd[0])[0];
		int[] bdc = parseInt(bd[1]);
		bordercolor = new Color(bdc[0],bdc[1],bdc[2]);
		if (bd[2].trim().toUpperCase().startsWith("OUT"))
			this.borderout = true;
		else this.borderout = false;
        // Text is "font|style|size|r g b", where style 1 is bold, 2 italic, 3 both and any other
        // value plain.
        String[] txt = parse(getParameter("text"));
        textfont = txt[0];
		textfontstyle = parseInt(txt[1])[0];
		textfontsize = parseInt(txt[2])[0];
		int[] tc = parseInt(txt[3]);
		textcolor = new Color(tc[0],tc[1],tc[2]);
		fit = Integer.parseInt(getParameter("canvasfit"));
		total = Integer.parseInt(getParameter("total"));
		// Two slots only: one holds the shown image and the other the preloaded one.
		pix = new int[2][];
		img = new Image[2];
		imgw = new int[2];
		imgh = new int[2];
		items = new String[total][5];
        posx = new int[total];
        posy = new int[total];
		for (int i=0;i<total;i++) {
			showStatus("Reading item "+i+"...");
			String[] item = parse(getParameter("item"+i));
			for (int r=0;r<5;r++)
				items[i][r] = item[r].trim();
			// The position field must hold two numbers, x and y, where the caption baseline
			// starts.
			int[] p = parseInt(item[2]);
			posx[i] = p[0]; posy[i] = p[1];
		}
		width = size().width; height = size().height;
		resize(width,height);
		offImage = createImage(width, height);
		offGraphics = offImage.getGraphics();
		// vpix must be created before mis because the source reads pixels straight from that
		// array.
		vpix = new int[width*height];
		mis = new MemoryImageSource(width,height,vpix,0,width);
		viewImage = createImage(mis);
		npolys = 1;
		// npolys is 2 to the power of level, for example 8 pieces at level 3.
		for (int i=1;i<=level;i++) npolys *= 2;
		polys = new Polygon[npolys];
		zx = new int[npolys];
		zy = new int[npolys];
		offx = new int[npolys];
		offy = new int[npolys];
		stepx = new int[npolys];
		stepy = new int[npolys];
		splitPolygon();
    }

	/**
	 * Splits on "|"; StringTokenizer drops empty fields, so "a||b" gives two tokens and shifts
	 * later indices.
	 */
	String[] parse(String s) {
		StringTokenizer st = new StringTokenizer(s,"|");
		String[] ret = new String[st.countTokens()];
		for (int i=0;i<ret.length;i++)
			ret[i] = st.nextToken();
		return ret;
	}

	/**
	 * Splits on spaces and parses each token, so "255 0 0" gives {255,0,0}.
	 */
	int[] parseInt(String s) {
		StringTokenizer st = new StringTokenizer(s," ");
		int[] ret = new int[st.countTokens()];
		for (int i=0;i<ret.length;i++)
			ret[i] = Integer.parseInt(st.nextToken());
		return ret;
	}

	/**
	 * Cuts the canvas by repeated halving: at level n every piece i, taken from high index to low,
	 * is split into slots 2i+1 and 2i. Going downward means a split only overwrites slots above i,
	 * which were already split in this pass.
	 */
	public void splitPolygon() {
		int x0,y0,x1,y1;
		polys[0] = new Polygon();
		polys[0].addPoint(0,0);
		polys[0].addPoint(0,height-1);
		polys[0].addPoint(width-1,height-1);
		polys[0].addPoint(width-1,0);
		zx[0] = width/2;
		zy[0] = height/2;
		int np = 1;
		for (int n=1;n<=level;n++) {
			np *= 2;
			for (int i=(np/2)-1;i>=0;i--) {
				int ip = 2*i+1;
				// For i 0, slot 2i is the parent itself, so it is kept here before it is replaced.
				Polygon pi = polys[i];
				boolean addv = true;
				int dx = Math.abs(polys[i].xpoints[3]-polys[i].xpoints[0]);
				int dy = Math.abs(polys[i].ypoints[3]-polys[i].ypoints[0]);
				int dmax = dx>dy ? dx : dy;
				dx = Math.abs(polys[i].xpoints[1]-polys[i].xpoints[0]);
				dy = Math.abs(polys[i].ypoints[1]-polys[i].ypoints[0]);
				// A piece is cut across the 0-3 and 1-2 edges unless side 0-1 is longer; for a
				// 400x300 canvas dmax is 399 and side 0-1 spans 299, so the first cut runs top to
				// bottom.
				if ((dx>dmax)||(dy>dmax)) addv = false;
				if (addv) {
					// The cut point lies at a random fraction between 0.2 and 0.8 of the edge, so
					// no piece becomes a sliver.
					double p0 = Math.random()*0.6+0.2;
					x0 = polys[i].xpoints[0]+(int)((polys[i].xpoints[3]-polys[i].xpoints[0])*p0);
					y0 = polys[i].ypoints[0]+(int)((polys[i].ypoints[3]-polys[i].ypoints[0])*p0);
					p0 = Math.random()*0.6+0.2;
					x1 = polys[i].xpoints[1]+(int)((polys[i].xpoints[2]-polys[i].xpoints[1])*p0);
					y1 = polys[i].ypoints[1]+(int)((polys[i].ypoints[2]-polys[i].ypoints[1])*p0);
					polys[ip] = new Polygon();	
					polys[ip].addPoint(polys[i].xpoints[0],polys[i].ypoints[0]);
					polys[ip].addPoint(polys[i].xpoints[1],polys[i].ypoints[1]);
					polys[ip].addPoint(x1,y1);
					polys[ip].addPoint(x0,y0);
					polys[ip-1] = new Polygon();
					polys[ip-1].addPoint(x0,y0);
					polys[ip-1].addPoint(x1,y1);
					polys[ip-1].addPoint(pi.xpoints[2],pi.ypoints[2]);
					polys[ip-1].addPoint(pi.xpoints[3],pi.ypoints[3]);
				} else {
					double p0 = Math.random()*0.6+0.2;
					x0 = polys[i].xpoints[0]+(int)((polys[i].xpoints[1]-polys[i].xpoints[0])*p0);
					y0 = polys[i].ypoints[0]+(int)((polys[i].ypoints[1]-polys[i].ypoints[0])*p0);
					p0 = Math.random()*0.6+0.2;
					x1 = polys[i].xpoints[2]+(int)((polys[i].xpoints[3]-polys[i].xpoints[2])*p0);
					y1 = polys[i].ypoints[2]+(int)((polys[i].ypoints[3]-polys[i].ypoints[2])*p0);
					polys[ip] = new Polygon();	
					polys[ip].addPoint(polys[i].xpoints[0],polys[i].ypoints[0]);
					polys[ip].addPoint(x0,y0);
					polys[ip].addPoint(x1,y1);
					polys[ip].addPoint(polys[i].xpoints[3],polys[i].ypoints[3]);
					polys[ip-1] = new Polygon();
					polys[ip-1].addPoint(x0,y0);
					polys[ip-1].addPoint(pi.xpoints[1],pi.ypoints[1]);
					polys[ip-1].addPoint(pi.xpoints[2],pi.ypoints[2]);
					polys[ip-1].addPoint(x1,y1);
				}
				// The vertex average of each new piece is kept in zx/zy, and the next level's
				// outward direction depends on it.
				for (int k=0;k<2;k++) {
					zx[ip-k] = 0; zy[ip-k] = 0;
					for (int j=0;j<polys[ip-k].npoints;j++) {
						zx[ip-k] += polys[ip-k].xpoints[j];
						zy[ip-k] += polys[ip-k].ypoints[j];
					}
					zx[ip-k] /= polys[ip-k].npoints;
					zy[ip-k] /= polys[ip-k].npoints;
				}
			}
		}
		// Offsets reset to zero here, so each new slide starts with the pieces in place.
		for (int i=0;i<npolys;i++) {
			offx[i] = offy[i] = 0;
			// A piece left of centre moves left, and its reference becomes its largest x, so it
			// counts as gone only once the whole piece has passed the left edge.
			if (zx[i]<width/2) {
				stepx[i] = -((int)(Math.random()*maxspeed)+1); 
				int maxx = polys[i].xpoints[0];
				for (int k=1;k<polys[i].npoints;k++) 
					if (polys[i].xpoints[k]>maxx) maxx = polys[i].xpoints[k];
				zx[i] = maxx;
			} else {
				stepx[i] = (int)(Math.random()*maxspeed)+1;
				int minx = polys[i].xpoints[0];
				for (int k=1;k<polys[i].npoints;k++) 
					if (polys[i].xpoints[k]<minx) minx = polys[i].xpoints[k];
				zx[i] = minx;
			}
			if (zy[i]<height/2) {
				stepy[i] = -((int)(Math.random()*maxspeed)+1); 
				int maxy = polys[i].ypoints[0];
				for (int k=1;k<polys[i].npoints;k++) 
					if (polys[i].ypoints[k]>maxy) maxy = polys[i].ypoints[k];
				zy[i] = maxy;
			} else {
				stepy[i] = (int)(Math.random()*maxspeed)+1;
				int miny = polys[i].ypoints[0];
				for (int k=1;k<polys[i].npoints;k++) 
					if (polys[i].ypoints[k]<miny) miny = polys[i].ypoints[k];
				zy[i] = miny;
			}
		}
	}

    public void start() {
        if (thread == null) {
            thread = new Thread(this);
			thread.start();
        }
    }

    public void stop() {
        if (thread != null) {
            if (thread.isAlive())
                thread.stop();
        }
        thread = null;
        System.gc();
    }

    public void destroy() {
        if (offImage != null) offImage.flush();
        offImage = null;
        if (offGraphics != null) offGraphics.dispose();
        offGraphics = null;
        System.gc();
    }

    /**
     * MediaTracker.checkID with load true starts loading and reports completion, counting an error
     * as finished too; this polls every 20 ms.
     */
    private void waitForImage(int loadedID) {
		while (!tracker.checkID(loadedID,true)) {
			try {Thread.sleep(20); }
			catch (Exception e) {}
		}	
	}

	/**
	 * Blocking load of item ID into slot nIntoID, the item index serving as tracker ID; grabPixels
	 * then copies the image into pix as packed RGB ints, row-major.
	 */
	void loadImage(int ID) {
		showStatus("Loading image '"+items[ID][0]+"'...");
		img[nIntoID] = null;
		img[nIntoID] = getImage(getDocumentBase(),items[ID][0]);
		tracker.addImage(img[nIntoID],ID);
		waitForImage(ID);
		tracker.removeImage(img[nIntoID],ID);
		imgw[nIntoID] = img[nIntoID].getWidth(this);
		imgh[nIntoID] = img[nIntoID].getHeight(this);
		pix[nIntoID] = null;
		pix[nIntoID] = new int[imgw[nIntoID]*imgh[nIntoID]];
		PixelGrabber grabber = new PixelGrabber(img[nIntoID],0,0,imgw[nIntoID],imgh[nIntoID],pix[nIntoID],0,imgw[nIntoID]);
    	try { grabber.grabPixels(); } catch (InterruptedException ie) { }
	}
	
	/**
	 * Holds each frame to about 10 ms: it sleeps whatever time remains since tnow, or 1 ms if the
	 * frame already took longer.
	 */
	synchronized void sync() {
		Thread.yield();
		getToolkit().sync();
		long spend = System.currentTimeMillis()-tnow;
		long toSleep = 10-spend;
		if (toSleep>0) try { Thread.sleep(toSleep); } catch (InterruptedException ex) {}
		else try { Thread.sleep(1); } catch (InterruptedException ex) {}
    	tnow = System.currentTimeMillis();
	}

    public void run() {
		if (!loaded) {
			tracker = new MediaTracker(this);
			// Item 0 goes into slot 0 and item 1 into slot 1; with id 1 and nIntoID 0, program
			// shows slot 0 and the next load overwrites it.
			nIntoID = 0;
			loadImage(0);
			nIntoID = 1;
			loadImage(1);
			id = 1;
			nItem = id2 = 0;
			nIntoID = 0;
			loaded = true;
        }
		program();
		System.gc();
	    Graphics g = getGraphics();
	    int cgc = 0;
		tnow = System.currentTimeMillis();
        while (Thread.currentThread() == thread) {
			if (cgc++>100) { cgc = 0; System.gc(); }
			paint(g);
			if (bStayOnScreen) {
				try { Thread.sleep(delay); } catch (InterruptedException ex) {}
				bStayOnScreen = false;
			} else sync();
			// While held, the caption and link follow item id, the image program then takes from
			// the preloaded slot.
			if (framestep == 0) nItem = id;
			if (go) program();
			else { id = id2 = total-1; framestep = 0; }
			// Only pieces whose reference point is still on the canvas move, so each piece adds to
			// nOut just once.
			for (int i=0;i<npolys;i++)
				if ((zx[i]+offx[i]>=0)&&(zx[i]+offx[i]<width)&&(zy[i]+offy[i]>=0)&&(zy[i]+offy[i]<height)) {
					if (stepx[i]>0) stepx[i] += dstep;
					else stepx[i] -= dstep;
					if (stepy[i]>0) stepy[i] += dstep;
					else stepy[i] -= dstep;
					offx[i] += stepx[i];
					offy[i] += stepy[i];
					if ((zx[i]+offx[i]<0)||(zx[i]+offx[i]>=width)||(zy[i]+offy[i]<0)||(zy[i]+offy[i]>=height)) {
						nOut++;
						if (nOut>=npolys) {
							nOut = 0;
							splitPolygon();
							//next step:
							id = (id+framestep)%total;
							id2 = (id-framestep+total)%total;
							bStayOnScreen = true;
							loadImage(id);
							nItem = id2;
							nIntoID = 1-nIntoID;
							// A rotation counts each time the show reaches the last item; after
							// maxrot of them go turns false.
							if (maxrot>0) {
								if ((id==total-1)&&(id!=id2)) {
									rot++;
									if ((rot==maxrot)&&(go)) go = false;
								}
							}
							program();
							break;
						}
					} 
				}
				// unregistered copies show a nag screen during the first 20 seconds of every tenth minute
				if ((!registered)) {
					Date date = new Date();
					int minute = date.getMinutes();
					int second = date.getSeconds();
					if ((minute%10==0)&&(second<=20)) {
						// nBlock counts down the seconds left in the nag window, and paint shows
						// the nag screen while it is positive.
						nBlock = 20-second;
						if ((nBlock<3)&&(!clicked)) try {
   		 		    		URL url = new URL(getDocumentBase(),"http://www.slidevendor.example/unregistered.html");
   		 		    		getAppletContext().showDocument(url);
   						} catch(Exception e){ e.printStackTrace(); }
					} else nBlock = 0;
				}
		}
    }

    /**
     * For each canvas pixel it finds the first piece that contains the pixel after undoing that
     * piece's offset and is still visible, then samples the image at the mapped point; pixels no
     * piece covers get the background colour. The cost is width times height times npolys tests
     * per frame.
     */
    public void program() {
		int x2 = 0,y2 = 0;
		int px = 0,py = 0,offd = 0;
		float cdx = 1,cdy = 1;
		float cx = width/(float)2,cy = height/(float)2;
		id2 = (id-framestep+total)%total;
		int rid = nIntoID,rid2 = 1-nIntoID;
		// Held mode swaps slots, so the preloaded image is shown.
		if (framestep==0) { rid = rid2; rid2 = nIntoID; }
		// With canvasfit 1 the image is stretched to the canvas; otherwise the scale stays 1 and
		// the image sits centred at natural size.
		if (fit==1) {
			cdx = (float)width/imgw[rid];
			cdy = (float)height/imgh[rid];
		}
		boolean good;
		float cx3 = imgw[rid]/(float)2, cy3 = imgh[rid]/(float)2;
		int oldcol = new Color(bgr,bgg,bgb).getRGB();
		for (int i=0;i<height;i++)
			for (int j=0;j<width;j++) {
				good = false;
				for (int f=0;f<npolys;f++) 
					if (bStayOnScreen||polys[f].inside(j-offx[f],i-offy[f]))
						if ((zx[f]+offx[f]>=0)&&(zx[f]+offx[f]<width)&&(zy[f]+offy[f]>=0)&&(zy[f]+offy[f]<height)) {
							px = j-offx[f];
							py = i-offy[f];
							// Maps around both centres: canvas 400 wide, image 200, cdx 2, px 100
							// gives x2 = (100-200)/2+100 = 50.
							y2 = (int)((py-cy)/cdy+cy3);
							x2 = (int)((px-cx)/cdx+cx3);
							// The last row and column of the image are never sampled.
							if ((x2>=0)&&(x2<imgw[rid]-1)&&(y2>=0)&&(y2<imgh[rid]-1)) {			
								offd = y2*imgw[rid]+x2;
								vpix[i*width+j] = pix[rid][offd];
								good = true;
								break;
							}
						}
				if (!good) vpix[i*width+j] = oldcol;
			}
		viewImage = createImage(mis);		
	}

	public synchronized void update(Graphics g) {
		paint(g);
	}

    public synchronized void paint(Graphics g) {
        if (!loaded) return;
		if (nBlock>0) {
			offGraphics.setColor(Color.black);
			offGraphics.fillRect(0,0,width,height);
			offGraphics.setColor(Color.white);
			String[] s = {
				"\"SlideOnDemandBreak\"",
				"by",
				"www.slidevendor.example",
				"Click to register: "+nBlock
			};
			// Four centred lines are drawn, the third followed by a switch to yellow for the last
			// line.
			int yp = height/2-30;
			for (int i=0;i<4;i++) {
				if (i==0) offGraphics.setFont(new Font("Helvetica",Font.BOLD,14));
				else offGraphics.setFont(new Font("Helvetica",Font.BOLD,11));
				int xp = (width-offGraphics.getFontMetrics().stringWidth(s[i]))/2;
				offGraphics.drawString(s[i],xp,yp);
				if (i==0) yp += 16;
				else if (i==2) { 
					offGraphics.setColor(Color.yellow); 
					yp += 20;
				}
				else yp += 13;
			}
			g.drawImage(offImage, 0, 0, this);
			return;
		}
		// The caption font is built once on the first paint because it needs the off-screen
		// graphics for its metrics.
		if (firsttime) {
    		offGraphics.setColor(textcolor);
    		if (textfontstyle==1) textFont = new Font(textfont,Font.BOLD,textfontsize);
    		else if (textfontstyle==2) textFont = new Font(textfont,Font.ITALIC,textfontsize);
    		else if (textfontstyle==3) textFont = new Font(textfont,Font.ITALIC+Font.BOLD,textfontsize);
    		else textFont = new Font(textfont,Font.PLAIN,textfontsize);
    		offGraphics.setFont(textFont);
    		fonth = offGraphics.getFontMetrics().getHeight();
    		fontd = offGraphics.getFontMetrics().getDescent();
			firsttime = false;
		}
		if (!items[nItem][3].trim().toUpperCase().startsWith("NONE")) showStatus(items[nItem][3]);
		else showStatus("");
		if (viewImage!=null) {
			offGraphics.drawImage(viewImage, 0, 0, this);
		}
		offGraphics.setFont(textFont);
		fontw = offGraphics.getFontMetrics().stringWidth(items[nItem][1]);
		int px = posx[nItem], py = posy[nItem];
		// Four black copies offset by one pixel form an outline, then the caption is drawn in its
		// own colour on top.
		if (!items[nItem][1].trim().toUpperCase().startsWith("NONE")) {
			offGraphics.setColor(Color.black);
			offGraphics.drawString(items[nItem][1],px-1,py); 
			offGraphics.drawString(items[nItem][1],px+1,py);
			offGraphics.drawString(items[nItem][1],px,py-1);
			offGraphics.drawString(items[nItem][1],px,py+1);
			offGraphics.setColor(textcolor);
			offGraphics.drawString(items[nItem][1],px,py); 
		}
		if (border!=0) {
			offGraphics.setColor(bordercolor);
			// Each pass draws a 3D rectangle one pixel further in, so border is the frame
			// thickness in pixels.
			for (int i=0;i<border;i++) 
				offGraphics.draw3DRect(0+i,0+i,width-1-i*2,height-1-i*2,borderout); 
		}
		if ((!registered)&&(copyright)) {
			offGraphics.setFont(new Font("Helvetica",Font.BOLD,10));
			String s = "SlideOnDemandBreak (C) slidevendor.example 2004";
			int xp = width-offGraphics.getFontMetrics().stringWidth(s)-3-border;
			int yp = height-3-border;
			offGraphics.setColor(Color.blue);
			offGraphics.drawString(s,xp,yp-1);
			offGraphics.drawString(s,xp,yp+1);
			offGraphics.drawString(s,xp-1,yp);
			offGraphics.drawString(s,xp+1,yp);
			offGraphics.setColor(Color.cyan);
			offGraphics.drawString(s,xp,yp);
		}
		g.drawImage(offImage, 0, 0, this);
	}

    /**
     * Leaving the applet resumes advancing and hides the corner notice.
     */
    public boolean mouseExit(Event evt, int x,int y)
	{
		if (!registered) showStatus("SlideOnDemandBreak (C) slidevendor.example 2004");
		else showStatus("");
		copyright = false;
		framestep = 1;
		repaint();
		return true;
    }
	
    /**
     * Moving over the applet holds the current item and shows its link in the status bar.
     */
    public boolean mouseMove(Event evt, int x,int y)
	{
		copyright = true;
		framestep = 0;
		if (!items[nItem][3].trim().toUpperCase().startsWith("NONE")) showStatus(items[nItem][3]);
		else showStatus("");
		repaint();
		return true;
	}
	
    /**
     * During the nag window a click opens the vendor page in a new window; otherwise it follows
     * the current item's link, relative to the page, in the item's target frame.
     */
    public boolean mouseDown(Event evt, int x,int y)
	{
		if (nBlock>0) {
			try {
      		    URL url = new URL(getDocumentBase(),"http://www.slidevendor.example/unregistered.html");
      		    getAppletContext().showDocument(url,"_blank");
			} catch(Exception e){ e.printStackTrace(); }
			clicked = true;
			return true;
		}
		framestep = 0;
		if (!items[nItem][3].trim().toUpperCase().startsWith("NONE")) try {
            URL url = null;
			showStatus("Connecting "+items[nItem][3]+"...");
            url = new URL(getDocumentBase(),items[nItem][3]);
            getAppletContext().showDocument(url,items[nItem][4]);
        } catch(Exception e){ e.printStackTrace(); }
        return true;
    }
}
