import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

//Class definition
public class SlideOnDemandFilm extends Applet implements Runnable {
	/**
	 * Animation thread; run keeps looping only while this field holds the thread running it.
	 */
	Thread t = null;
	boolean suspended = false;

	/**
	 * Each frame is drawn here first and then copied to the screen with a single drawImage.
	 */
	Image offscreen = null;
	MediaTracker tracker;
	Graphics offGraphics;
 	/**
 	 * Applet size captured in init; placement and visibility checks all use these values.
 	 */
 	int width = 0, height = 0; 

	//Parameters	
	Color bg = Color.white, over = Color.red;
	int total;
	/**
	 * One row per item: [0] image path relative to the document base, [1] link or a value starting
	 * with NONE, [2] target frame passed to showDocument.
	 */
	String[][] items;
	boolean loaded = false;
	int delay = 100;
	int border = 0; Color bordercolor; boolean borderout =true;

	boolean copyright = false, registered = false;
	int loading = 1;
	/**
	 * Seconds left on the countdown screen; while above zero, paint shows it instead of the strip
	 * and mouseDown opens the registration page.
	 */
	int nBlock = 0;
	/**
	 * Index into items of the next image to load; it wraps to 0 after the last item, so the strip
	 * repeats.
	 */
	int cur_id = 0;
	/**
	 * Tiles currently placed, in load order, so the last element is the tile at the trailing edge.
	 */
	Vector objects = new Vector();
	/**
	 * Pixels each tile moves per frame; with speed 2 and delay 100 ms the strip moves about 20
	 * pixels per second.
	 */
	int step = 1;
	final int TO_LEFT = 1, TO_RIGHT = 2, TO_TOP = 3, TO_BOTTOM = 4;
	int dir = TO_LEFT;

	/**
	 * Index into objects, and the matching items row, of the tile under the pointer, or -1 for
	 * none.
	 */
	int nSelectedPic=-1, nSelectedVecId=-1;
	boolean clicked = false;
		
	//Init method
	public void init() {
		super.init();
		
		String regcode = getParameter("regcode");
		regcode = regcode.trim();
		regcode = regcode.toUpperCase();
		
		// Registration code is checked against the last two parts of the document host
		int cs = regcode.charAt(regcode.length() - 1) - '0'; 			
		int cc = regcode.charAt(0) - 'A';


		// The first letter's offset from A must equal the last digit, and the code must be long
		// enough for a three-digit field starting at that digit's value.
		if (cs == cc && cs+4 < regcode.length()) { 
			int s = new Integer(regcode.substring(cs,cs+3)).intValue();
			cs = new Integer(regcode.substring(regcode.length() - 4, regcode.length() - 1)).intValue();
			String u = ((URL)getDocumentBase()).getHost().toUpperCase();
			cc = 0; int cd = 0;
			if (u.length() > 0) {
				// Walks the host from its end and stops at the second dot from the right, so only
				// the last two labels are summed; letters add 10 to 35 and digits 0 to 9.
				for (int i = u.length()-1; i >= 0; i--) {
					if (u.charAt(i) == '.') {
						cd++;
						if (cd > 1) i = -1;
					} else if (cd < 2 && u.charAt(i) >= 'A' && u.charAt(i) <= 'Z') {
						cc += u.charAt(i) - 'A' + 10;
					} else if (cd < 2 && u.charAt(i) >= '0' && u.charAt(i) <= '9'){
						cc += u.charAt(i) - '0';
					}
				}
			} else cs = 333;
			if (s == 138 && cs == ((s * cc + 333) % 1000)) registered = true;
		}

		loading = (Integer.parseInt(getParameter("loading")));

		//Delay param
		delay = (Integer.parseInt(getParameter("delay")));

		// Colours are three space-separated integers, for example "255 0 0" for red.
		int cb[] = parseInt(getParameter("bgcolor"));
		bg = new Color(cb[0],cb[1],cb[2]);

		int co[] = parseInt(getParameter("overcolor"));
		over = new Color(co[0],co[1],co[2]);

		step = (Integer.parseInt(getParameter("speed")));

		dir = (Integer.parseInt(getParameter("direction")));

		// The border value has three |-separated parts: width in pixels, an RGB triple, and a
		// style where text beginning with OUT gives raised edges and anything else sunken, e.g.
		// "3|0 0 0|OUT".
		String s[] = parse(getParameter("border"));
		border = parseInt(s[0])[0];
		int c[] = parseInt(s[1]);
		bordercolor = new Color(c[0],c[1],c[2]);
		if (s[2].trim().toUpperCase().startsWith("OUT")) borderout = true; else borderout = false;	

		total = Integer.parseInt(getParameter("total"));
		// Parameters item0 up to item(total-1) each need at least three |-separated parts; extra
		// parts are ignored.
		items = new String[total][3];
		for (int i=0;i<total;i++){
	    		showStatus("Reading item "+i+"...");
	    		String[] s1 = parse(getParameter("item"+i));
	    		for (int j=0;j<3;j++){	
	   			items[i][j]=s1[j].trim();
	    		} 
		}

 		width = size().width; height = size().height;
        	resize(width, height);
        	offscreen = createImage(width, height);
        	offGraphics = offscreen.getGraphics();

		
	}
	
	/**
	 * StringTokenizer skips empty fields, so "a||b" yields two parts, not three, which shifts
	 * later fields left.
	 */
	String[] parse(String s)
	{	
	    StringTokenizer tk = new StringTokenizer(s,"|");
	    String[] str = new String[tk.countTokens()];  
	    for (int i=0;i<str.length;i++)
	    {	str[i] = tk.nextToken();
	    }
	    return str;
	}

	/**
	 * Any token that is not an integer throws NumberFormatException.
	 */
	int[] parseInt(String s)
	{	
	    StringTokenizer tk = new StringTokenizer(s," ");
	    int[] code = new int[tk.countTokens()];  
	    for (int i=0;i<code.length;i++)
	    {	code[i] = Integer.parseInt(tk.nextToken());
	    }
	    return code;
	}

	//Start method
	public void start() 
	{
	    // A thread is created only when none exists, so a repeated start does not run two
	    // animation loops.
	    if (t == null) {
	       t = new Thread(this);
	       t.start();
	    }
	}

	/* 
	This method is called each time the Applet is stopped. 
	This could be done by hiding the browser window or by another app when it comes to front and Applet is no longer visible.
	*/
	public void stop()
	{
		

		if (t != null && t.isAlive())
		{
			t.stop();
		}					
		// Clearing t lets a later start create a fresh thread.
		t = null;
		System.gc();
	}

		// Will be called when this Applet is terminated.
	public void destroy()
	{
		if (offscreen != null) offscreen.flush();
		offscreen = null;		
		if (offGraphics != null) 
		{
			offGraphics.dispose();
		}
		offGraphics = null;
		System.gc();
		
	}

	/**
	 * Polls every 20 ms until the tracker reports the image complete; passing true to checkID also
	 * starts the load, and an errored load also counts as complete.
	 */
	private void waitForImage(int id) {
                while (!tracker.checkID(id, true)) {
                	try {
                              	Thread.sleep(20);
                       	} catch (Exception e) {}
                }
	}

	/**
	 * Loads item id on the calling thread, then places the tile one pixel past the trailing edge
	 * of the last tile, centred across the scroll axis; e.g. TO_LEFT with the last tile at x=100,
	 * w=80 puts the new one at x=181.
	 */
	void loadObj(int id){
		
		showStatus("Loading image '" + items[id][0] + "'...");
		Image img = getImage(getDocumentBase(), items[id][0]);
	        tracker.addImage(img,id);
		waitForImage(id);
	        tracker.removeImage(img,id);
		SlideOnDemandFilmObj obj = new SlideOnDemandFilmObj();
		obj.id = id;
		obj.img = img;
		obj.w = img.getWidth(this);
		obj.h = img.getHeight(this); 	
		// With no tiles yet, the first starts flush with the edge the strip moves toward, and
		// later tiles queue behind it.
		switch (dir){
			case TO_LEFT:
				if (objects.size() > 0) {
					obj.x = ((SlideOnDemandFilmObj)objects.elementAt(objects.size() - 1)).x + ((SlideOnDemandFilmObj)objects.elementAt(objects.size() - 1)).w + 1;
					obj.y = (height - obj.h)/2;
				} else {
					obj.x = 0;
					obj.y = (height - obj.h)/2;
				}
				break;

			case TO_RIGHT:
				if (objects.size() > 0) {
					obj.x = ((SlideOnDemandFilmObj)objects.elementAt(objects.size() - 1)).x - obj.w - 1;
					obj.y = (height - obj.h)/2;
				} else {
					obj.x = width - obj.w;
					obj.y = (height - obj.h)/2;
				}
				break;

			case TO_TOP:
				if (objects.size() > 0) {
					obj.y = ((SlideOnDemandFilmObj)objects.elementAt(objects.size() - 1)).y + ((SlideOnDemandFilmObj)objects.elementAt(objects.size() - 1)).h + 1;
					obj.x = (width - obj.w)/2;
				} else {
					obj.y = 0;
					obj.x = (width - obj.w)/2;
				}
				break;

			case TO_BOTTOM:
				if (objects.size() > 0) {
					obj.y = ((SlideOnDemandFilmObj)objects.elementAt(objects.size() - 1)).y - obj.h - 1;
					obj.x = (width - obj.w)/2;
				} else {
					obj.y = height - obj.h;
					obj.x = (width - obj.w)/2;
				}

		}
		objects.addElement(obj);	
		// Advances with wraparound: with total 5, after loading id 4 the next id is 0.
		cur_id = (id + 1)%total;				
		if (!registered) showStatus("SlideOnDemandFilm (C) filmapplets.example 2004"); else showStatus("");
	}

	/**
	 * Checks only the coordinate along the scroll axis, since tiles are centred on the other one.
	 */
	boolean ImageInView(int index){
		boolean bView = false;
		SlideOnDemandFilmObj obj = (SlideOnDemandFilmObj)objects.elementAt(index);
		switch (dir){
			case TO_LEFT:
			case TO_RIGHT:
				// A tile counts as visible while any part of it lies in 0..width-1.
				if (obj.x + obj.w >= 0 && obj.x < width) bView = true;
				break;
			case TO_TOP:
			case TO_BOTTOM:
				if (obj.y + obj.h >= 0 && obj.y < height) bView = true;
				break;
		} 
		return bView;
	}

	/**
	 * Drops tiles that have left the view, then loads tiles until the trailing one reaches the far
	 * edge; decrementing i after a removal keeps the element that shifted into that slot from
	 * being skipped.
	 */
	void AdjustVector(){
		for (int i=0;i<objects.size();i++){
			if (!ImageInView(i)) {
				objects.removeElementAt(i);
				i--;
			}
		}
		// If every tile scrolled away, the strip restarts from item 0 so the loop below has a last
		// element to read.
		if (objects.size() == 0) { cur_id = 0; loadObj(cur_id);}
		
		boolean b = true;
		while (b) {
			SlideOnDemandFilmObj obj = (SlideOnDemandFilmObj)objects.elementAt(objects.size() - 1);
			// Example TO_LEFT, width 300: a last tile ending at 250 is below 299, so another is
			// loaded at x=251; loading stops once a tile reaches 299 or beyond.
			if (dir == TO_LEFT && obj.x + obj.w < width-1) loadObj(cur_id);
			else if (dir == TO_RIGHT && obj.x > 0) loadObj(cur_id);
			else if (dir == TO_TOP && obj.y + obj.h < height-1) loadObj(cur_id); 
			else if (dir == TO_BOTTOM && obj.y > 0) loadObj(cur_id);
			else b = false;
		}

		
	}

	/**
	 * Called by paint after drawing, so the next frame's AdjustVector sees the moved positions.
	 */
	void MoveVector(){
		for (int i=0;i<objects.size();i++){
			switch (dir){
				case TO_LEFT:
					((SlideOnDemandFilmObj)objects.elementAt(i)).x -= step;
					break;
				case TO_RIGHT:
					((SlideOnDemandFilmObj)objects.elementAt(i)).x += step;
					break;
				case TO_TOP:
					((SlideOnDemandFilmObj)objects.elementAt(i)).y -= step;
					break;
				case TO_BOTTOM:
					((SlideOnDemandFilmObj)objects.elementAt(i)).y += step;
					break;
			}
		}
	}
	
		//Main loop
	public void run()
	{
		// The tracker and first tile are created once, on the animation thread; a later restart
		// keeps the existing tiles.
		if (!loaded) {tracker=new MediaTracker(this);loadObj(cur_id); loaded=true;}
			
		int mem_count = 0;
		System.gc();

		Graphics g = getGraphics();
		
		while (Thread.currentThread() == t) {
				paint(g);
				try {
					Thread.sleep(delay);
					// Requests garbage collection roughly every 100 frames.
					if (mem_count++ > 100) { mem_count = 0; System.gc();}
				} catch (InterruptedException e) { };
				if (!registered){
					Date dt = new Date();
					// At 10:00:05, nBlock becomes 15; at seconds 18 to 20 it falls below 3 and,
					// unless the user clicked, the page opens in the current window.
					if (dt.getMinutes()%10 == 0 && dt.getSeconds() <= 20) {
						nBlock = 20 - dt.getSeconds();
						if (nBlock < 3 && !clicked){
							 URL u = null;
							 try {
								u = new URL(getDocumentBase(),"http://www.filmapplets.example/unregistered.html");
								 getAppletContext().showDocument(u); 
							 } catch(Exception e){
								 e.printStackTrace();
							 }
						}
					} else nBlock = 0;
					dt = null;
							
				}				
		}
	}

	/**
	 * Skips the default background clear, since paint fills the whole buffer itself.
	 */
	public synchronized void update(Graphics g) 
	{	
		paint(g);		
	}
	
	//Paint method	
  	public synchronized void paint(Graphics g) 
  	{
		// Clearing comes before the loaded check, so the background colour shows until the first
		// tile is ready.
		offGraphics.setColor(bg);
        	offGraphics.fillRect(0, 0, width, height);
		if (!loaded) return;
		if (nBlock > 0) {
  			offGraphics.setColor(Color.black);
  			offGraphics.fillRect(0, 0, width, height);
  			offGraphics.setColor(Color.white);
  			String msg[] = { "\"SlideOnDemandFilm\"", "by","www.filmapplets.example", "Click to register: " + nBlock };  
  			int y = height/2 - 30;
  			for (int i = 0; i < 4; i++){
  				if (i==0) offGraphics.setFont(new Font("Helvetica", Font.BOLD, 14));
    				else offGraphics.setFont(new Font("Helvetica", Font.BOLD, 11));
  				int x = (width - offGraphics.getFontMetrics().stringWidth(msg[i])) / 2;
  				offGraphics.drawString(msg[i], x, y);
  				if (i == 0) { y += 16; }
  				else if (i == 2) { offGraphics.setColor(Color.yellow); y += 20; }
  				else y += 13;
  			}
  			g.drawImage(offscreen, 0, 0, this);
  			return;
		}
		
		// Each paint trims and refills, draws, then moves, so any repaint advances the strip one
		// step.
		AdjustVector();
		for (int i=0;i<objects.size();i++){
			offGraphics.drawImage(((SlideOnDemandFilmObj)objects.elementAt(i)).img, ((SlideOnDemandFilmObj)objects.elementAt(i)).x,((SlideOnDemandFilmObj)objects.elementAt(i)).y, this);
			if (nSelectedVecId == i)  {
				offGraphics.setColor(over); 
				// drawRect covers w+1 by h+1 pixels, so the outline sits on the tile's right and
				// bottom edges.
				offGraphics.drawRect(((SlideOnDemandFilmObj)objects.elementAt(i)).x, ((SlideOnDemandFilmObj)objects.elementAt(i)).y, ((SlideOnDemandFilmObj)objects.elementAt(i)).w, ((SlideOnDemandFilmObj)objects.elementAt(i)).h);
			}
		}
		MoveVector();
		
		if (border != 0) {	
			offGraphics.setColor(bordercolor);
			// Draws border nested rectangles, each inset one more pixel.
			for (int i=0;i<border;i++) offGraphics.draw3DRect(i,i,width-1-i*2,height-1-i*2,borderout); 
		}

		if  (!registered) {
		if (copyright) {
			offGraphics.setFont(new Font("Helvetica", Font.BOLD, 11));
			String s = "SlideOnDemandFilm (C) filmapplets.example 2004";
			// Right-aligns the text 3 pixels plus the border width from the bottom-right corner;
			// four blue copies offset by one pixel, then a cyan one, give outlined text.
			int s_w = width - offGraphics.getFontMetrics().stringWidth(s) - 3;
			int s_h = height - 3;
			s_w = s_w - border;
			s_h = s_h - border;
			offGraphics.setColor(Color.blue); offGraphics.drawString(s,s_w,s_h - 1);offGraphics.drawString(s,s_w,s_h + 1);offGraphics.drawString(s,s_w-1,s_h);offGraphics.drawString(s,s_w + 1,s_h);
			offGraphics.setColor(Color.cyan);offGraphics.drawString(s,s_w,s_h);
		}
		}


		g.drawImage(offscreen, 0, 0, this);			
  	}

	public boolean mouseExit(java.awt.Event evt, int x, int y) {	
		if (!registered) showStatus("SlideOnDemandFilm (C) filmapplets.example 2004"); else showStatus("");
		copyright = false;
		nSelectedVecId = -1;
		nSelectedPic = -1;
		repaint();
		return true;
	}
	
  	/**
  	 * Hit-tests tiles in vector order with inclusive edges and keeps the first match; paint shows
  	 * the change on its next frame.
  	 */
  	public boolean mouseMove(Event ev, int x, int y) {
		copyright = true;
		nSelectedVecId = -1;
		nSelectedPic = -1;
		for (int i=0;i<objects.size();i++){
			SlideOnDemandFilmObj obj = (SlideOnDemandFilmObj)objects.elementAt(i);
			if (x >= obj.x && x <= obj.x + obj.w && y >= obj.y && y <= obj.y + obj.h){
				nSelectedVecId = i;
				nSelectedPic = ((SlideOnDemandFilmObj)objects.elementAt(i)).id;
				break;
			}
		}
		return true;
	}
  
  	public boolean mouseDown(Event e, int x, int y) {
		// During the countdown a click opens the registration page in a new window and sets
		// clicked, which stops the automatic redirect in run.
		if (nBlock > 0) { 
			URL u = null;
			try {
				u = new URL(getDocumentBase(),"http://www.filmapplets.example/unregistered.html");
				 getAppletContext().showDocument(u,"_blank"); 
			 } catch(Exception ex){
				 ex.printStackTrace();
			 }
			clicked = true;
			return true;
		}
		
		// Links beginning with NONE, in any case, are not clickable; others resolve against the
		// document base, so relative links work.
		if (nSelectedPic >= 0 && !items[nSelectedPic][1].trim().toUpperCase().startsWith("NONE")) {
		URL u = null;
		try {
			showStatus("Connecting " + items[nSelectedPic][1] + "...");
			u = new URL(getDocumentBase(),items[nSelectedPic][1]);
			getAppletContext().showDocument(u,items[nSelectedPic][2]); 
		} catch(Exception ex){
			 ex.printStackTrace();
		}
		}
		repaint();
		return true;
	}
	
 }
