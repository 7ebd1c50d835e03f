/*
 * Runs a slideshow applet that moves from one configured image to the next with a page-curl
 * transition, which it draws pixel by pixel. init reads every applet parameter into fields. run
 * loads the first two images into a two-slot buffer and then loops: each tick moves the curl
 * position pos, calls program to rebuild vpix from the two slots, and paints the frame with the
 * item's caption, border and play button. When the curl passes the edge, the next image goes into
 * slot nIntoID and the two slots swap roles. The mouse handlers change framestep, the play state
 * and the current item's link, all fields that the animation thread also reads.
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

public class SlideOnDemandFlip extends Applet implements Runnable {
	/**
	 * run keeps looping only while the current thread is this one, so clearing it in stop ends the
	 * loop.
	 */
	Thread thread = null;
	boolean suspended = false;
	Image offscreenImage;
	Image vimage = null;
	MediaTracker tracker;
	PixelGrabber imagegrabber;
	Graphics offscreenGraphics;
	int width = 0, height = 0;
	int bgr, bgg, bgb;
	Color bg;
	int total;
	int[] vpix;
	int textfontsize = 12, textfontstyle = Font.PLAIN;
	String textfont = "TimesRoman";
	Color textcolor = Color.red;
	int fontw = 10, fonth = 10, fontd = 2;
	Font textFont;
	String[][] items;
	int[] posx;
	int[] posy;
	boolean loaded = false;
	boolean firsttime = true;
	int delay = 100;
	int border = 0;
	Color bordercolor;
	boolean borderout = true;
	boolean copyright = false;
	int fit = 1;
	/**
	 * id is the incoming item and id2 the item just before it in list order. framestep 1 advances
	 * through the list; the mouse handlers set it to 0 to hold the current item.
	 */
	int id = 0, id2 = 0, framestep = 1;
	int wstart, vwstart, hstart, vhstart, wstart2, vwstart2, hstart2, vhstart2;
	/**
	 * pos is the curl position in pixels. dpos is the step read from the flipspeed parameter.
	 */
	int pos, dpos = 5;
	int flipdirection = 0;
	boolean ran = false;
	/**
	 * Only init sets this, and only when the registration code matches the page host. While it is
	 * false, run shows the nag screen at intervals.
	 */
	boolean registered = false;
	int loading = 1;

	public void init() {
		super.init();

		//registration code check against the host name
		String regcode = getParameter("regcode"); 
		// The first and last characters of the key choose where two numeric fields are cut from
		// it. Those fields are then compared with a checksum built from the page host.
		regcode.trim(); regcode.toUpperCase(); 
		int chk3 = (((int)regcode.charAt(regcode.length()-1))-48);
		int chk1 = (((int)regcode.charAt(0))-65);
		int c1 = 999999, c2 = 333;
		if (chk3!=chk1 || (chk3+(4)>=regcode.length())) {
			//bad key
		} else {
			c1 = new Integer(regcode.substring(chk3, chk3+(3))).intValue();
			c2 = new Integer(regcode.substring(regcode.length()-4, 
							regcode.length()-1)).intValue();
			String pagename = getDocumentBase().getHost().toUpperCase();
			int compare = 0;
			int dotnum = 0;
			if (pagename.length()>0) {
				// Scans the host from its end, adding a value for each letter (A counts as 10 and
				// up) and each digit. It stops at the second dot from the right, so only the last
				// two host labels count.
				for (int myk=pagename.length()-1; myk>=0; myk--) {
					if (pagename.charAt(myk)=='.') {
						dotnum++;
						if (dotnum>1)
							myk = -1;
					} else if (dotnum<2 && pagename.charAt(myk)>='A' && pagename.charAt(myk)<='Z') {
						compare += (((int)pagename.charAt(myk))-65+10);
					} else if (dotnum<2 && pagename.charAt(myk)>='0' && pagename.charAt(myk)<='9') {
						compare += (((int)pagename.charAt(myk))-48);
					}
				}
			} else {
				c2 = 333;
			}

			if (c1 == 234 && c2 == ((c1*compare+333) % 1000)) {
				registered = true;
			}
		}

		loading = Integer.parseInt(getParameter("loading"));		
		// bgcolor is three space-separated integers, read as red, green and blue.
		int[] bgcolor = parseInt(getParameter("bgcolor"));
		bgr = bgcolor[0]; bgg = bgcolor[1]; bgb = bgcolor[2];
		bg = new Color(bgr, bgg, bgb);
		
		waitforclick = Integer.parseInt(getParameter("waitforclick"));

		if (waitforclick>0)
			image_clicked = false;

		// pause is given in seconds and converted to milliseconds for the sleep between slides.
		// nrot limits how many full passes are made through the list, and 0 means no limit,
		// because run only checks it when maxrot>0.
		delay = 1000*Integer.parseInt(getParameter("pause"));
		maxrot = Integer.parseInt(getParameter("nrot"));
		rot = 0;
		go = true;
		dpos = Integer.parseInt(getParameter("flipspeed"));

		flipdirection = 1;
		
		if (flipdirection>1 || flipdirection<0) {
			ran = true;
			flipdirection = ((int)(100*Math.random()))%2;
		}

		// The border parameter is width|r g b|IN or OUT. A third field starting with OUT draws a
		// raised 3D rectangle; anything else draws a sunken one.
		String[] pars = parse(getParameter("border"));
		border = parseInt(pars[0])[0];		
		int[] borderflatcolor = parseInt(pars[1]);
		bordercolor = new Color(borderflatcolor[0], borderflatcolor[1], borderflatcolor[2]);
		if (pars[2].trim().toUpperCase().startsWith("OUT"))
			borderout = true;
		else
			borderout = false;

		// The text parameter is font name|style|size|r g b. For style, 1 is bold, 2 italic, 3
		// both, and any other value plain.
		pars = parse(getParameter("text"));
		textfont = pars[0];
		textfontstyle = parseInt(pars[1])[0];
		textfontsize = parseInt(pars[2])[0];
		int[] textflatcolor = parseInt(pars[3]);
		textcolor = new Color(textflatcolor[0], textflatcolor[1], textflatcolor[2]);
		
		fit = 1;
		total = Integer.parseInt(getParameter("total"));
		pix = new int[2][];
		img = new Image[2];
		imgw = new int[2];
		imgh = new int[2]; 
		items = new String[total][5];
		posx = new int[total];
		posy = new int[total];

		for (int ii=0; ii<total; ii++) {
			showStatus("Reading item "+ii+"...");
			String item = getParameter("item"+ii);
			// Each item needs five |-separated fields: image, caption, "x y" caption position,
			// link or NONE, and target frame. Fewer than five throws
			// ArrayIndexOutOfBoundsException.
			pars = parse(item);
			// 0>image|text|position|status|target_frame
			for (int i=0; i<5; i++) {
				items[ii][i] = pars[i].trim();
			}
			int[] p = parseInt(pars[2]);
			posx[ii] = p[0];
			posy[ii] = p[1];
		}

		width = size().width;
		height = size().height;
		resize(width, height);
		offscreenImage = createImage(width,height);
		offscreenGraphics = offscreenImage.getGraphics();

		// vpix is the pixel store behind mis. program writes into it and makes a new image from
		// mis on each frame.
		vpix = new int[width*height];
		mis = new MemoryImageSource(width, height, vpix, 0, width);
		vimage = createImage(mis);		

		nXmid = width/2;
		nYmid = height/2;

		nItem = 0;

		// Direction 0 starts the curl at the left edge and direction 1 at width-1.
		if (flipdirection==0) 
			pos = 0;
		else
			pos = width-1;

		// height/width is integer division, so any landscape applet gets factor 2, while a 100x300
		// one gets 2+3/2=3. run uses factor to decide how far pos may travel before it wraps.
		factor = 2+(height/width)/2;
		
		px = new int[4];
		py = new int[4];
		
		// Builds the play triangle inside the bsize square, which sits broom pixels from the top
		// right corner. With width 200: x runs 183 to 194, y runs 8 to 17, and the tip is at y 12.
		px[1] = px[3] = width-broom-bsize+3; px[0] = width-broom-bsize+3;
		px[2] = width-broom-1; 
		py[0] = py[3] = broom+3;
		py[1] = broom+bsize-3; py[2] = (py[0]+py[1])/2;		
	}

	/**
	 * StringTokenizer drops empty fields, so "a||b" gives two tokens and every later field moves
	 * down one place.
	 */
	String[] parse(String par) {
		StringTokenizer tok = new StringTokenizer(par, "|");
		String[] vec = new String[tok.countTokens()];
		for (int i=0; i<vec.length; i++) {
			vec[i] = tok.nextToken();
		}
		return vec;
	}

	/**
	 * "255 0 0" becomes {255,0,0}. A token that is not a number throws NumberFormatException.
	 */
	int[] parseInt(String par) {
		StringTokenizer tok = new StringTokenizer(par, " ");
		int[] vec = new int[tok.countTokens()];
		for (int i=0; i<vec.length; i++) {
			vec[i] = Integer.parseInt(tok.nextToken());
		}
		return vec;
	}

	public void start() {
		if (thread==null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Clearing thread also lets a later start create a new thread.
	 */
	public void stop() { 
		if (thread!=null && thread.isAlive())
			thread.stop();
		thread = null;    
		System.gc();
	}

	public void destroy() {
		if (offscreenImage != null)
			offscreenImage.flush();
		offscreenImage = null;
		if (offscreenGraphics != null)
			offscreenGraphics.dispose();
		offscreenGraphics = null;
		System.gc();
	}

	private void waitForImage(int n) {
		// checkID(n, true) starts the load if needed. It returns true once loading has ended,
		// whether the load succeeded or failed, and the loop polls every 20 ms until then.
		while (!tracker.checkID(n, true)) {
			try { Thread.sleep(20); }
			catch(Exception e) {}
		}
	}

	/**
	 * Loads item i into slot nIntoID, so callers must set nIntoID first. The item index is used as
	 * the tracker id. The pixels are copied into pix[nIntoID] in row-major order, one ARGB int per
	 * pixel.
	 */
	void loadImage(int i) {
		showStatus("Loading image '"+items[i][0]+"'...");

		img[nIntoID] = null;
		img[nIntoID] = getImage(getDocumentBase(), items[i][0]);
		tracker.addImage(img[nIntoID], i);
		
		waitForImage(i);
		tracker.removeImage(img[nIntoID], i);

		imgw[nIntoID] = img[nIntoID].getWidth(this);
		imgh[nIntoID] = img[nIntoID].getHeight(this);

		pix[nIntoID] = null;
		pix[nIntoID] = new int[imgw[nIntoID]*imgh[nIntoID]];
		PixelGrabber grabber = new PixelGrabber(img[nIntoID], 0, 0, imgw[nIntoID], imgh[nIntoID], pix[nIntoID], 0, imgw[nIntoID]);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {}
	}

	public void run() {
		// Slot 0 gets item 0 and slot 1 gets item 1. nIntoID then returns to 0, so the current
		// page is slot 0 and the page beneath it is slot 1.
		if (!loaded) { //loading
			tracker = new MediaTracker(this); 

			nIntoID = 0;
			loadImage(0);
			nIntoID = 1;
			loadImage(1);
			id = 1; id2 = 0;

			nIntoID = 0;
			loaded = true;
		}
		
		program();

		System.gc();
		Graphics graphics = getGraphics(); 
		int garbagenum = 0;
		while (Thread.currentThread()==thread) {
			paint(graphics);

			try {
				// The slide only moves once play has been clicked, or at once when waitforclick is
				// 0. pos changes by dpos here and again in the switch below, so it moves 2*dpos
				// per tick.
				if (image_clicked==true) {
					if (flipdirection==0) { 
						pos += dpos; 
					} else {
						pos -= dpos; 
					}

					if (framestep==0)
						nItem = id;
					
					// Once the curl passes the middle of the width, the caption and link switch to
					// the incoming item id; before that they belong to id2.
					boolean chk = false;
					switch (flipdirection) {
					case 0:
						pos += dpos;
						if (pos>nXmid)
							chk = true; break;
					case 1:
						pos -= dpos;
						if (pos<nXmid)
							chk = true; break;
					}

					if (chk)
						nItem = id;
					else
						nItem = id2;

					// Example for direction 1 with width 200 and factor 2: the wrap happens once
					// pos drops below -200. If pos is -204, it becomes (-204+400)%200=196.
					if (pos<-width*(factor-1) || pos>width) {
						pos = (pos+factor*width)%width;
	
						if (ran) {
							flipdirection = ((int)(100*Math.random()))%2;
							if (flipdirection==0)
								pos = 0;
							else
								pos = width-1;
						}						

						// With total 3, an id of 2 becomes 0 and id2 becomes 2.
						id = (id + framestep) % total;
						id2 = (id - framestep + total) % total;
	
						Thread.sleep(delay);				
						// The new image replaces the page that just curled away, in slot nIntoID.
						// Toggling nIntoID then makes the other slot the current page.
						loadImage(id);

						nIntoID = 1-nIntoID;
						
						// A pass is counted each time the list wraps past its last item. After
						// maxrot passes the show stops, and if a play button is used it is shown
						// again.
						if (maxrot>0 && id2==total-1 && id!=id2) {
							rot++;
							if (rot==maxrot && go) {
								go = false;
								if (waitforclick>0)
									image_clicked = false;
							}
						}
					} else {
						Thread.sleep(20);
					}
				}

				if (go)
					program();
				else {
					// Once stopped, the show holds on the last item and framestep 0 freezes it
					// there.
					id = total-1;
					id2 = total-1;
					framestep = 0;
				}

				garbagenum++;
				// Requests a garbage collection roughly every thousand ticks.
				if (garbagenum>1001) {
					garbagenum = 0;
					System.gc();
				}
			} catch (InterruptedException e) {}

			//unregistered version
			if (!registered) {
				// During the first 20 seconds of every tenth minute, nBlock counts down from 20
				// and paint shows the nag screen. Near the end of that window the page is opened,
				// unless the user already clicked it.
				Date date = new Date();
				if ((((date.getMinutes()%10)==0))
							&& date.getSeconds()<=20) {
					nBlock = 20-date.getSeconds();
					
					//open the registration page unless the user already clicked through
					if (nBlock<3 && !clicked) {
						try {
							URL url = new URL(getDocumentBase(), "http://www.applet-vendor.example/unregistered.html");
							getAppletContext().showDocument(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else
					nBlock = 0;
			}//registered
		}//while
	}

	MemoryImageSource mis;
	int[] px, py;
	int bsize = 15, bmode = 0;
	int broom = 5;
	boolean go = true;
	int rot = 0, maxrot = 0;
	/**
	 * False means the show is waiting for the play button. init sets it to false when
	 * waitforclick>0.
	 */
	boolean image_clicked = true;
	int waitforclick = 0;
	int factor = 2;
	/**
	 * The slot holding the current page, which is also where loadImage puts the next image.
	 */
	int nIntoID = 1;
	Image[] img;
	int[][] pix;
	int[] imgw, imgh;
	int nItem = 0, nXmid = 0, nYmid = 0;

	//program raw pixels into an array
	public void program() {
		int frame = framestep;
		int val;
		float ratiow=1.0f, ratioh=1.0f, ratiow2=1.0f, ratioh2=1.0f,
				ratiomidw = width/2.0f, ratiomidh = height/2.0f,
				cx = 0.0f, cy = 0.0f, fx=0.0f, fy=0.0f;

		// Recomputes id2 from id. With frame 0 it equals id.
		id2 = (id-frame+total)%total;
		int slot1 = nIntoID;
		int slot2 = (1-nIntoID);

		// With framestep 0 both sides of the curl come from the same slot, once play is pressed.
		if (frame==0 && image_clicked)
			slot1 = slot2;

		// Scales each image to fill the applet around its centre. A 400-wide image in a 200-wide
		// applet gives ratiow 0.5, so a screen x maps to (x-100)/0.5+200.
		if (fit==1) {
			ratiow = (float)width/(float)(imgw[slot1]);
			ratioh = (float)height/(float)(imgh[slot1]);
			ratiow2 = (float)width/(float)(imgw[slot2]);
			ratioh2 = (float)height/(float)(imgh[slot2]);
		}

		cx = (float)imgw[slot1]/2;
		cy = (float)imgh[slot1]/2;
		fx = (float)imgw[slot2]/2;
		fy = (float)imgh[slot2]/2;

		// po is how far the curl has moved in from the bottom right corner. Direction 1 measures
		// that distance from the other end, which is why width-pos is used.
		int po;
		po = pos;
		if (flipdirection==1) po = width-pos;

		int rad = po/2;

		int X = 0, Y = 0;
		int xx, yy, of;
		float cx1 = 0.0f, cy1 = 0.0f;

		// a is the squared radius of the curl. c shifts the diagonal fold line x+y+c=0 as po
		// grows.
		float a = (float)rad*(float)rad;
		float c = (-(float)Math.sqrt(2.0f)+2.0f) * rad - width - height + po;
		float rad2 = po/2.0f;
		float rad2squared = rad2*rad2;

		for (int y=0; y<height; y++) {
			for (int x=0; x<width; x++) {
				// Inside the po-by-po square at the bottom right, X=-1 forces the sample to come
				// from the next page.
				if (x >= width-po &&
					y >= height-po) {
					//transparent
					X = -1;
				} else if (x >= width-rad && 
							y >= height-po-rad && y<height-po) {
					//curled edge of the current page
					xx = x-width+rad;
					// xx and yy stay in [0,rad), so 1-yy²/a stays above 0. Dividing by its square
					// root stretches the samples toward the curl edge, which makes the page look
					// bent.
					yy = y-height+po+rad;
					cx1 = 1.0f/(float)Math.sqrt(1.0f-(float)yy*yy/a);
					cy1 = 1.0f/(float)Math.sqrt(1.0f-(float)xx*xx/a);
					X = (int)(xx*cx1+width-rad);
					Y = (int)(yy*cy1+height-po-rad);
				} else if (x >= width-po-rad && x<width-po &&
							y >= height-rad) {
					xx = x-width+po+rad;
					yy = y-height+rad;
					cx1 = 1.0f/(float)Math.sqrt(1.0f-(float)yy*yy/a);
					cy1 = 1.0f/(float)Math.sqrt(1.0f-(float)xx*xx/a);
					X = (int)(xx*cx1+width-po-rad);
					Y = (int)(yy*cy1+height-rad);
				} else {
					// Outside the curl, each pixel maps straight to the centred, scaled current
					// page.
					Y = (int)((y-ratiomidh)/ratioh+cy);
					X = (int)((x-ratiomidw)/ratiow+cx);
				}

				of = Y*imgw[slot1]+X;
				int red = 0, green = 0, blue = 0;

				// A sample that falls outside the current image is taken from the next page
				// instead, using that page's own scale.
				if (X >= 0 && X<=imgw[slot1]-1 && Y >= 0 && Y<=imgh[slot1]-1) {
					red = (pix[slot1][of]&0xff0000)>>16;
					green = (pix[slot1][of]&0xff00)>>8;
					blue = (pix[slot1][of]&0xff);
				} else {
					Y = (int)((y-ratiomidh)/ratioh2+fy);
					X = (int)((x-ratiomidw)/ratiow2+fx);
				
					of = Y*imgw[slot2]+X;
					if (x+y+c < 0 || X < 0 || X >= imgw[slot2]
								  || Y < 0 || Y >= imgh[slot2]) {
						// Within this band, pixels are filled with the background colour, darkened
						// by val2. It rises from 0.4 at the fold line to 1 at a distance of rad2.
						// For example, rad2 50 and trans 25 give 0.4+0.6*0.25=0.55.
						if (y<=height-rad/3 && y>height-po-rad/3) {
							float trans = Math.abs(x+y+c);
							float val2 = 0.0f;
							if (rad2>0) {
								if (trans<rad2)
									val2 = (0.4f+0.6f*trans*trans/rad2squared > 1.0f) ? 1.0f : 
												0.4f+0.6f*trans*trans/rad2squared;
								else
									val2 = 1.0f;
							} 
							red = (int)(val2*bgr);
							green = (int)(val2*bgg);
							blue = (int)(val2*bgb);
						} else {
							red = (pix[slot2][of]&0xff0000)>>16;
							green = (pix[slot2][of]&0xff00)>>8;
							blue = (pix[slot2][of]&0xff);
						}
					} else {
						red = (pix[slot2][of]&0xff0000)>>16;
						green = (pix[slot2][of]&0xff00)>>8;
						blue = (pix[slot2][of]&0xff);
					}
				}
			
				// The Color is opaque, so getRGB returns 0xFFrrggbb.
				Color col = new Color(red, green, blue);
				val = col.getRGB();
				switch (flipdirection) {
				case 0:
					vpix[y*width+x] = val;
					break;
				case 1:
					vpix[y*width+x] = val;
					break;
				}
			} 
		}

		// Makes a new image from the updated pixels, ready for the next paint.
		vimage = createImage(mis);
	}

	public synchronized void update(Graphics g) {
		paint(g);
	}

	public synchronized void paint(Graphics g) {
		// Draws nothing until run has loaded the first two images.
		if (!loaded)
			return;

		// While nBlock>0, the nag screen takes the place of the slide, with the countdown on its
		// last line.
		if (nBlock>0) {
			offscreenGraphics.setColor(Color.black);
			offscreenGraphics.fillRect(0, 0, width, height);
			offscreenGraphics.setColor(Color.white);
			String[] str = { "\"SlideOnDemandFlip\"", "by", "www.applet-vendor.example", 
							"Click to register: "+nBlock };
			int Y = height/2-30;
			for (int i=0; i<4; i++) {
				if (i==0) offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 14));
				else offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 11));
				int X = (width-offscreenGraphics.getFontMetrics().stringWidth(str[i]))/2;
				offscreenGraphics.drawString(str[i], X, Y); 
				if (i==0) Y += 16;
				else if (i==2) { offscreenGraphics.setColor(Color.yellow); Y += 20; }
				else Y += 13;
			}
			g.drawImage(offscreenImage, 0, 0, this);
			return;
		}

		// The caption font is built once, on the first paint, using the style codes read in init.
		if (firsttime) {
			offscreenGraphics.setColor(textcolor);
			if (textfontstyle==1)
				textFont = new Font(textfont, Font.BOLD, textfontsize);
			else if (textfontstyle==2)
				textFont = new Font(textfont, Font.ITALIC, textfontsize);
			else if (textfontstyle==3)
				textFont = new Font(textfont, Font.ITALIC+Font.BOLD, textfontsize);
			else
				textFont = new Font(textfont, Font.PLAIN, textfontsize);
			offscreenGraphics.setFont(textFont);
			fonth = offscreenGraphics.getFontMetrics().getHeight();
			fontd = offscreenGraphics.getFontMetrics().getDescent();

			firsttime = false;
		}
         
		if (!items[nItem][3].trim().toUpperCase().startsWith("NONE"))
			showStatus(items[nItem][3]);
		else 
			showStatus("");

		if (vimage!=null) {
			offscreenGraphics.drawImage(vimage, 0, 0, this);
		}

		offscreenGraphics.setFont(textFont);
		fontw = offscreenGraphics.getFontMetrics().stringWidth(items[nItem][1]);

		int x = posx[nItem], y = posy[nItem];
		// The caption is drawn four times in black, each offset by one pixel, to give an outline,
		// and then once on top in textcolor.
		if (!items[nItem][1].trim().toUpperCase().startsWith("NONE")) {
			offscreenGraphics.setColor(Color.black);
			offscreenGraphics.drawString(items[nItem][1], x-1, y);
			offscreenGraphics.drawString(items[nItem][1], x+1, y);
			offscreenGraphics.drawString(items[nItem][1], x, y-1);
			offscreenGraphics.drawString(items[nItem][1], x, y+1);
			offscreenGraphics.setColor(textcolor);
			offscreenGraphics.drawString(items[nItem][1], x, y);
		}

		// Draws border nested 3D rectangles, each one pixel further inside.
		if (border!=0) {
			offscreenGraphics.setColor(bordercolor);
			for (int n=0; n<border; n++)
				offscreenGraphics.draw3DRect(n, n, width-1-n*2, height-1-n*2, borderout);
		}

		if (!registered && copyright) {
         offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 10));
			String str = "SlideOnDemandFlip (C) applet-vendor.example 2004";
         int X = width-offscreenGraphics.getFontMetrics().stringWidth(str)-3-border;
			int Y = height-3-border;
			offscreenGraphics.setColor(Color.blue);
			offscreenGraphics.drawString(str, X, Y-1);
			offscreenGraphics.drawString(str, X, Y+1);
			offscreenGraphics.drawString(str, X-1, Y);
			offscreenGraphics.drawString(str, X+1, Y);
			offscreenGraphics.setColor(Color.cyan);
			offscreenGraphics.drawString(str, X, Y);
		}

		// The play button shows while the show is waiting. Its outline turns red when the pointer
		// is over it (bmode 1).
		if (waitforclick>0 && image_clicked==false) {
			offscreenGraphics.setColor(Color.white);
			offscreenGraphics.fillRoundRect(width-broom-bsize, broom, bsize, bsize, 5, 5);
			if (bmode==1)
				offscreenGraphics.setColor(Color.red);
			else
				offscreenGraphics.setColor(Color.black);
			offscreenGraphics.drawRoundRect(width-broom-bsize, broom, bsize, bsize, 5, 5);
			offscreenGraphics.fillPolygon(px, py, 4);
		}

		g.drawImage(offscreenImage, 0, 0, this);
	}

	boolean clicked = false;
	int nBlock = 0;

	public boolean mouseExit(Event evt, int mx, int my) {
		if (!registered)
			showStatus("SlideOnDemandFlip (C) applet-vendor.example 2004");
		else
			showStatus("");
		bmode = 0;
		copyright = false;
		// Leaving the applet resumes advancing through the list.
		framestep = 1;
		repaint(); return true;
	}

	public boolean mouseMove(Event evt, int mx, int my) {
		copyright = true;
		// Hovering holds the current item. In program, frame 0 after play makes both slots the
		// same image, and run shows id's caption.
		framestep = 0;

		if (!items[nItem][3].trim().toUpperCase().startsWith("NONE"))
			showStatus(items[nItem][3]);
		else
			showStatus("");
		
		if (waitforclick>0) {
			// Hit test against the play button square.
			if (mx>=width-broom-bsize && mx<=width-broom &&
					my>=broom && my<=broom+bsize)
				bmode = 1;
			else
				bmode = 0;
		}	
	
		repaint(); return true;
	}

	public boolean mouseDown(Event evt, int x, int y) {
		if (nBlock>0) {
			try {
				URL url = new URL(getDocumentBase(), "http://www.applet-vendor.example/unregistered.html");
				getAppletContext().showDocument(url, "_blank");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Recording the click stops run from opening the registration page itself.
			clicked = true;
			return true;
		}

		// Clicking play restarts the show and resets the pass count.
		if (waitforclick>0 && bmode==1) {
			go = true;
			rot = 0;
			image_clicked = true;
			repaint();
			return true;
		}

		repaint();

		framestep = 0;

		if (!items[nItem][3].trim().toUpperCase().startsWith("NONE")) {
			try {
				URL url = null;
				showStatus("Connecting "+items[nItem][3]+"...");
				// A relative link resolves against the document base and opens in the item's
				// target frame.
				url = new URL(getDocumentBase(), items[nItem][3]);
				getAppletContext().showDocument(url, 
								items[nItem][4]);
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}

		return true;
	}

}
