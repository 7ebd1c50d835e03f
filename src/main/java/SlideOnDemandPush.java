/*
 * Runs a slideshow in which each image slides in from one edge and pushes the previous one out,
 * both drawn with a perspective squeeze so the pair looks like turning faces of a cube. init reads
 * every setting from applet parameters. run loads items into a two-slot image buffer and then
 * loops: it moves the seam position pos, loads the next item when the seam wraps, and calls
 * program to build each frame pixel by pixel into vdata. paint lays that frame, the caption, the
 * border and any notice over the offscreen image oi and copies it to the screen. The mouse
 * handlers hold the current item by setting framestep to 0, and a click opens the item's URL.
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

////////////////////////////////////////////////////////
//  Class SlideOnDemandPush
//
//  Shows a series of images, each one pushed in over
//  the previous one, with optional caption text and
//  an optional 3D border.
//
////////////////////////////////////////////////////////

public class SlideOnDemandPush extends Applet implements Runnable {

  /**
   * The animation thread; run keeps looping only while the current thread is this one, so setting
   * it to null ends the loop.
   */
  Thread  t = null;
  boolean suspended = false;

  Image oi; // Offscreen Image for fast rendering
  /**
   * The latest frame built by program from vdata; paint draws it only once it is not null.
   */
  Image vimage = null;
  /**
   * Created in run and used by loadImage to block until each image has arrived.
   */
  MediaTracker tracker;
  PixelGrabber imagegrabber;
  Graphics og; // Offscreen Image Graphics Object

  /////////////////////////////////
  // User Defined Variables
  /////////////////////////////////

  int               total;

  /**
   * Background channels are kept apart because program writes them straight into pixels that fall
   * outside either image.
   */
  int               bgr,bgg,bgb;
  Color             bg;

  int               width = 0;    // width  of applet's drawing area
  int               height = 0;   // height of applet's drawing area

  int               textfontsize=12;     //size of the text in points
  int               textfontstyle=0;   // BOLD=1,ITALIC=2,BOLDITALIC=3
  String            textfont="TimesRoman";// the font for the text
  Color             textcolor = Color.red;
  int               fontw=10,fonth=10,fontd=2; //size of the text in pixels
  Font              tf;


  /**
   * One row per item with five strings: image path, caption, "x y" caption position, URL or NONE,
   * and target frame.
   */
  String            it[][];  //array of item info.
  /**
   * Caption baseline positions, parsed from each item's third field.
   */
  int               posx[],posy[];
  
  boolean           loaded = false;

  boolean           firsttime = true;

  int               delay = 100;

  /**
   * Number of nested 3D rectangles to draw, each inset one pixel from the previous one.
   */
  int               border = 0;
  Color             bordercolor;
  boolean           borderout = true;

  boolean           copyright = false;

  /**
   * id is the incoming item and id2 the outgoing one, which program and run recompute as id minus
   * framestep, modulo total.
   */
  int               id = 0, id2 = 0;
  /**
   * 1 steps through the items; 0 keeps the same item, and program then draws that one image on
   * both sides of the seam.
   */
  int               framestep = 1;

  int wstart,vwstart,hstart,vhstart;
  int wstart2,vwstart2,hstart2,vhstart2;


  /**
   * pos is the seam in pixels, along x for directions 0 and 1 and along y for 2 and 3; run adds or
   * subtracts dpos twice in each loop pass.
   */
  int               pos = 0,dpos = 5;
  int               pushdirection = 0;
  /**
   * True when the direction parameter was out of range, so run draws a new random direction at
   * each wrap.
   */
  boolean           ran = false;

  boolean           registered = false;
  
  int               loading = 1;
  
  /**
   * maxrot is the number of full passes before the show stops, with 0 meaning never; rot counts
   * the passes, and go turns false when rot reaches maxrot.
   */
  int               maxrot = 0;
  int               rot = 0;
  boolean           go = true;
  
  
  // we have double buffering
  // only use two image bufers
  
  int nIntoID = 1;
  /**
   * Two-slot buffers: slot nIntoID holds the outgoing item and the other slot the incoming one,
   * and loadImage always writes into slot nIntoID.
   */
  Image img[];
   int[][]   pix;
   int[]   imgw;
   int[]   imgh;

  /**
   * Item whose caption, position and URL are used by paint and the mouse handlers; run switches it
   * from outgoing to incoming once the seam passes the middle.
   */
  int nItem = 0;
  int nXmid,nYmid;
  /**
   * Seconds left on the notice; while positive, paint draws only the notice.
   */
  int nBlock = 0;
  
  boolean clicked = false;

  ////////////////////////////////////////////
  // Initialization Method
  ////////////////////////////////////////////
  public void init() {
    super.init();

    String rs;
    String passcode;
    int    versionbit;
    int    licencewords;
    int    idscramblebits;
    int    licenceinteger;
    int    urlinteger;
    int    licencepadbits = 4;
  
    /////////////////////////////////////////////////////////////////
    //the registration process:
    // the first letter of the regcode gives the offset of a three
    // digit number, which must be 877; the last digit must equal
    // that offset. The three digits before the last one must match
    // (877 * urlinteger + 333) % 1000, where urlinteger is summed
    // from the last two labels of the document's host name.
    
    rs = getParameter("regcode");      //get regcode param
    rs = rs.trim();                         //remove extra spaces
    rs = rs.toUpperCase();                  //place all chars in upper case
    // The last character as a digit and the first letter's offset from A must agree before the
    // code is checked further.
    versionbit = rs.charAt(rs.length()-1) - 0x30; //get version bits from end of code
    licencewords = rs.charAt(0) - 'A';      //get number of word bits to strip out
    idscramblebits = 999999;
    licenceinteger = 333;

    // The length test leaves room for three digits at that offset, so both substring calls stay
    // inside the string.
    if (versionbit == licencewords &&
       (versionbit + licencepadbits < rs.length()))
    {
      passcode = rs.substring(versionbit,versionbit+3);
      urlinteger = (new Integer(passcode)).intValue();
      int lastdigits;
      
      // The three digits just before the final character.
      passcode = rs.substring(rs.length()-4,rs.length()-1);
      lastdigits = (new Integer(passcode)).intValue();
      String tmpurl = getDocumentBase().getHost().toUpperCase();
      int t = 0;
      int pcount = 0;
      // Walks the host name from its end and adds letters (A counts 10, B 11 and so on) and
      // digits, stopping at the second dot from the right, so only the last two labels count.
      if (tmpurl.length() > 0)  
      {
      for (int q = tmpurl.length()-1;q>=0;q--)
         if (tmpurl.charAt(q) == '.')
         { pcount++;
           if (pcount > 1)
               q = -1;
         }
         else
           if (pcount < 2 && tmpurl.charAt(q) >= 'A' && tmpurl.charAt(q) <='Z')
                  t += (tmpurl.charAt(q) - 'A') + 10;
         else
           if (pcount < 2  && tmpurl.charAt(q) >= '0' && tmpurl.charAt(q) <= '9')
                t += tmpurl.charAt(q) - '0';
      }
      else lastdigits = 333;
      if (urlinteger == 877 &&
          lastdigits == (urlinteger * t + licenceinteger) % 1000)
                  registered = true;
      
    } //end of if good version
    ///////////////////////////////////////////////////////////////////////
    
     
    loading = Integer.parseInt(getParameter("loading"));

    
    int tb[];
    // bgcolor must hold three space-separated integers; fewer values fail on the indexing below.
    tb = parseInt(getParameter("bgcolor"));  //get background color
    bgr = tb[0];
    bgg = tb[1];
    bgb = tb[2];
    bg = new Color(bgr,bgg,bgb);
     
    //********************
    //    get delay time  |
    //********************
    delay = 1000 * Integer.parseInt(getParameter("pause"));
    
    maxrot = Integer.parseInt(getParameter("nrot"));
		rot = 0;
		go = true;
    
    //get the speed to step image up in
    dpos = Integer.parseInt(getParameter("pushspeed"));
    
    //get the direction(0-3)  
    pushdirection = Integer.parseInt(getParameter("pushdirection")); 
    // Any value outside 0 to 3 turns on random mode; (int)(100 * random) % 4 always gives 0 to 3.
    if (pushdirection > 3 || pushdirection < 0)
         {
         ran = true;  
         pushdirection = (int) (100.0 * Math.random()) % 4;
         }
    //if zero, the next image enters from left to right
    //if one, right to left
    //if two, top to bottom
    //if three, bottom to top
    //any other value picks a random direction for every image
    
    width  = size().width;    // width  of applet's drawing area
    height = size().height;   // height of applet's drawing area

    // The seam starts at the left or top edge for directions 0 and 2 and at the far edge for 1 and
    // 3, so it can sweep across the whole area.
    if (pushdirection == 0 || pushdirection == 2) pos = 0;
    else
     if (pushdirection == 1) pos = width - 1;
     else
      pos = height - 1;
     
    
    String bs[];

    //********************
    //  get border info   |
    //********************
    bs = parse(getParameter("border"));
    tb = parseInt(bs[0]);
    border = tb[0];
    tb = parseInt(bs[1]);
    bordercolor = new Color(tb[0],tb[1],tb[2]);
    if (bs[2].trim().toUpperCase().startsWith("OUT"))
      borderout = true;
    else
      borderout = false;
     
     //********************
     //   get text info    |
     //********************
     bs = parse(getParameter("text"));
     textfont = bs[0];
     tb = parseInt(bs[1]);
     textfontstyle = tb[0];
     tb = parseInt(bs[2]);
     textfontsize = tb[0];
     tb = parseInt(bs[3]);
     textcolor = new Color(tb[0],tb[1],tb[2]);

     //********************
     //   get total parameter
     //********************
     total = Integer.parseInt(getParameter("total"));

     pix = new int[2][];
     img = new Image[2];
     imgw = new int[2];
     imgh = new int[2];


    ///////////////////////////////////////////
    // read the items in:
    // itemN | image | text | <posx> <posy> | url or none | target
    ///////////////////////////////////////////

    it = new String[total][5];
    posx = new int[total];
    posy = new int[total];

    for (int tot = 0;tot<total;tot++) {

      showStatus("Reading item "+tot+"...");
      bs = parse(getParameter("item"+tot));
      int w;
    // get the parameter
      for (w = 0;w<5;w++) it[tot][w] = bs[w].trim();
      // The third field "x y" gives the caption baseline for this item.
      int tbs[] = parseInt(bs[2]);
      posx[tot] = tbs[0];
      posy[tot] = tbs[1];
    }

    resize(width,height);
    oi = createImage(width,height); // offscreen buffer
    og = oi.getGraphics();
    
    // One ARGB int per applet pixel, indexed y * width + x and reused by program for every frame.
    vdata =  new int[width * height];

  ////////////////////////////////////////////
    nXmid = width / 2;
    nYmid = height / 2;
    nItem = 0;
  }

 /**
  * Splits on '|'; StringTokenizer drops empty fields, so an empty field shifts all later ones
  * forward.
  */
 String[] parse(String s)
  {
   StringTokenizer st = new StringTokenizer(s,"|");
   String t[] = new String[st.countTokens()];
   for (int q=0;q<t.length;q++)
             t[q] = st.nextToken();
   return t;
  }

  /**
   * Splits on spaces and parses each token; a token that is not a number throws
   * NumberFormatException.
   */
  int[] parseInt(String s)
  {
   StringTokenizer st = new StringTokenizer(s," ");
   int t[] = new int[st.countTokens()];
   for (int q=0;q<t.length;q++)
   {
     t[q] = Integer.parseInt(st.nextToken());}
   return t;
  }

  ///////////////////////////////////////
  //
  // Start the Applet.
  // Create and start the Thread.
  //
  ///////////////////////////////////////
  public void start() {
     // A thread is created only when none is running; after stop, a new one skips loading because
     // loaded is already true.
     if (t == null) {
      t = new Thread(this);
      t.start();
    }
  }


  ///////////////////////////////////////
  //
  // Stop the  Applet.
  // Kill the Thread.
  ///////////////////////////////////////
  public void stop() {
    // Clearing t also makes the while test in run fail for any thread still inside it.
    if ((t != null) && (t.isAlive())) t.stop();
    t = null;
    System.gc();
  }

  ////////////////////////////////////
  // destroy
  // release the offscreen buffer
  ////////////////////////////////////
  public void destroy() 
  {
    // Frees the offscreen buffer and its Graphics; paint must not run afterwards, since it draws
    // through og.
    if (oi != null) oi.flush();
    oi = null;
    if (og != null) og.dispose();
    
    og = null;
    System.gc();
  }
  
  private void waitForImage(int id)
  {
     // Passing true makes checkID start loading if needed; the loop then polls every 20 ms until
     // the tracker reports this id finished.
     while (tracker.checkID(id,true) == false) 
         try {Thread.sleep(20);} catch (Exception e) {}
  }
  
  /**
   * The item index doubles as the tracker id, and the image, size and pixels all go into slot
   * nIntoID, replacing the outgoing item.
   */
  void loadImage(int id)
  {
    showStatus("Loading image '"+it[id][0]+"'...");
    img[nIntoID] = null;
    img[nIntoID] = getImage(getDocumentBase(),it[id][0]);
    tracker.addImage(img[nIntoID],id);
    waitForImage(id);
    // Removing the image keeps the tracker from holding every image loaded during the show.
    tracker.removeImage(img[nIntoID],id);
      
    imgw[nIntoID] = img[nIntoID].getWidth(this);
    imgh[nIntoID] = img[nIntoID].getHeight(this);
    
    pix[nIntoID] = null;
    pix[nIntoID] = new int[imgw[nIntoID] * imgh[nIntoID]];
    
    // The scan size is imgw, so pixel (x, y) lands at y * imgw + x, which is the layout program
    // reads.
    PixelGrabber p = new PixelGrabber(img[nIntoID],
       0,0,imgw[nIntoID],imgh[nIntoID],
       pix[nIntoID],0,imgw[nIntoID]);
       try
            {
              p.grabPixels();
            }
            catch (InterruptedException e) {}
  }
  
  ////////////////////////////
  // The Main Thread Method 
  ////////////////////////////
  public void run() 
  {
   if (!loaded)
   {
    tracker = new MediaTracker(this);
    
    // Item 0 goes into slot 0 and item 1 into slot 1; with nIntoID reset to 0, slot 0 is the
    // outgoing side and slot 1 the incoming one.
    nIntoID = 0;
    loadImage(0);
    nIntoID = 1;
    loadImage(1);
    
    
    id = 1;
    id2 = 0;
    nIntoID = 0;
    loaded = true;
  } 
  
  // Builds the first frame so that paint has something to show before the loop moves the seam.
  program();
  
   System.gc();

   Graphics g = getGraphics();
   int cnt = 0,turbo=0;
   
   
   while (Thread.currentThread() == t) {


    paint(g);

    try {
        
         // turbo carries the pause into the next pass: delay after a completed push, 50 ms while
         // the seam moves, and 0 on the first pass.
         if (turbo>0) {t.sleep(turbo);turbo=0;}
         
         if (framestep == 0) nItem = id; 
         boolean bNewPic = false;
         // First step of the pass, then a midpoint test: with width 200 and dpos 5, the test sees
         // pos 5, 15, ..., 105, and at 105 the caption switches to item id.
         switch (pushdirection)
         {
           case 0:
             pos += dpos;
             if (pos > nXmid) bNewPic = true;
           break;
           
           case 1:
             pos -= dpos;
             if (pos < nXmid) bNewPic = true;
           break;
            
           case 2:
             pos += dpos;
             if (pos > nYmid) bNewPic = true;
           break;
           case 3:
             pos -= dpos;
             if (pos < nYmid) bNewPic = true;
           break;
         }
         if(bNewPic) nItem = id;
            else nItem = id2;
           
         
         // Second step of the same pass, so the seam moves 2 * dpos per frame.
         if (pushdirection == 0 || pushdirection == 2) pos += dpos;
           else pos -= dpos;
       
         if (pushdirection == 0 || pushdirection == 1)
         {
          // Wrap: in direction 0, pos 210 with width 200 becomes 10, and in direction 1, pos -3
          // becomes 197.
          if (pos < 0 || pos > width)
          { pos = (pos + width) % width;
            
            if (ran) {pushdirection = (int) (100.0 * Math.random()) % 4;
                      if (pushdirection == 0 || pushdirection == 2) pos = 0;
                      else
                      if (pushdirection == 1) pos = width;
                      else
                      pos = height;
                     }
            
            // Advance to the next item and make the old incoming item the outgoing one.
            id = (id + framestep) % total;
            id2 = ((id - framestep) + total) % total;

            turbo = delay;

            // The new item overwrites the slot of the item that has just left the screen; flipping
            // nIntoID then makes the former incoming slot the outgoing one.
            loadImage(id);
            nIntoID = 1 - nIntoID;
            
            if (maxrot > 0)
						{
							// id2 equal to total - 1 with id different means the show has just
							// wrapped from the last item to the first; with maxrot 2, go turns
							// false on the second wrap.
							if (id2==total-1 && id != id2)
							{
								rot++;
								if (rot==maxrot)
								if (go)
								{
									go = false;
								}
							}
						}
            
          }
          else turbo = 50;
         
         }
         else 
         {
          // Same handling as above, but the seam wraps over the height.
          if (pos < 0 || pos > height)
          { pos = (pos + height) % height;            
           
          if (ran) {pushdirection = (int) (100.0 * Math.random()) % 4;
                      if (pushdirection == 0 || pushdirection == 2) pos = 0;
                      else
                      if (pushdirection == 1) pos = width;
                      else
                      pos = height;
                    }
          
          
            id = (id + framestep) % total;
            id2 = ((id - framestep) + total) % total;
            turbo = delay;

            loadImage(id);
            nIntoID = 1 - nIntoID;  
            if (maxrot > 0)
           {
              if (id2==total-1 && id != id2)
             {
                rot++;
                if (rot==maxrot)
                if (go)
                {
                 go = false;
                }
                }
             }
          
          }
          else turbo = 50;
          
          
         }
        
        
        //render the next frame, or hold the last item once all rotations are done
        if (go)
         program();
         else
         {
         // Once the passes are done, both sides stay on the last item, framestep 0 keeps it there,
         // and program is no longer called, so the last frame stays on screen.
         id = total - 1;
         id2 = total - 1;
         framestep = 0;
         }
         
         // Runs a collection about every thousand frames.
         if (cnt++ > 1000) {cnt = 0;System.gc();}

    } catch (InterruptedException e) { ;}
    
    // unregistered copies show a notice during the first 20 seconds of every tenth minute
    if (!registered)
    {
         Date d = new Date();
         // In the first 20 seconds of every tenth minute: at second 15, nBlock is 5, and from
         // second 18 on, nBlock drops below 3 and the page opens unless the notice was clicked.
         if ((d.getMinutes() % 10 ==0) &&
            (d.getSeconds() <= 20))
          {
             nBlock = 20 - d.getSeconds();
             if (nBlock < 3)
             if (!clicked) 
               try
    {
      URL u = new URL(getDocumentBase(),"http://www.applet-vendor.example/unregistered.html");
      getAppletContext().showDocument(u);
    } catch (Exception e) {e.printStackTrace();}

          }
             else
          {
              // Outside that window the notice is cleared.
              nBlock = 0;
          }
         d = null;
    }
    }
  } //end of run()
  
   int vdata[];
   

   
  /**
   * Builds one frame into vdata: for each applet pixel it maps back into the outgoing image (slot
   * idx) or the incoming image (slot adx), squeezed horizontally by z1 or z2 and vertically by a
   * scale that varies across the face, filling with the background colour where the mapping lands
   * outside the image.
   */
  public void program()
  {
   int      rx,gx,bx;
   int      r1,g1,b1;
   // horizontal (z1, z2) and vertical (z1v, z2v) scale factors of the two images
   float z1=1;
   float z1v=1;
   float z2=1;
   float z2v=1;
   float midx=(float) width / 2;
   float midy=(float) height / 2;
   float halfw=0;
   float halfh=0;
   float halfw2=0;
   float halfh2=0;
   
   int srcx,srcy;
   int destx,desty;
   int srcx2,srcy2;
   
   
   // Recomputed here so the outgoing item matches id and framestep at the moment of drawing.
   id2 = ((id - framestep) + total) % total;
   int idx = nIntoID;
   int adx = 1 - idx;
   //if we are only showing one item, use adx to get it
   if (framestep == 0) idx = adx;
   
   
   // Half sizes centre each image on the applet's midpoint along the axis that is not moving.
   halfw = imgw[idx] / 2.0F;
   halfh = imgh[idx] / 2.0F;
   halfw2 = imgw[adx] / 2.0F;
   halfh2 = imgh[adx] / 2.0F;
   
   // With width 200 and pos 50, the outgoing face to the right of the seam is squeezed to z1 =
   // 0.75 and the incoming face to the left to z2 = 51/200 = 0.255.
   if (pushdirection == 0)
   { 
    z1 = (float) (width - pos) / width;
    z2 = (float) (pos + 1) / width;
   } 
   else 
   if (pushdirection == 1)
   { 
    z2 = (float) (width - pos) / width;
    z1 = (float) (pos + 1) / width;
   } 
   else 
   if (pushdirection == 2)
   { 
    z1v = (float) (height - pos) / height;
    z2v = (float) (pos + 1) / height;
   } 
   else
   { 
    z2v = (float) (height - pos) / height;
    z1v = (float) (pos + 1) / height;
   }
        
      
    
   for (desty=0;desty<height;desty++)
    for (destx=0;destx<width;destx++)
    {
      if (pushdirection == 0)
      {
         // Vertical scale runs from 1 at the seam to z1 at the far edge: at destx 125 it is 1 + 75
         // * -0.25 / 150 = 0.875, so that column shows a shorter slice of the image.
         z1v = 1 + (destx - pos) * (z1-1) / ((float) width - pos);
         srcy = (int) ((desty - midy) / z1v + halfh);
         // Maps the span from pos to width onto source columns 0 to width; at destx 125, srcx = 75
         // / 0.75 = 100.
         srcx = (int) ((destx - pos) / z1);
      }
      else
      if (pushdirection == 1)
      {
         // In direction 1 the outgoing face is to the left of the seam, with scale z1 at x 0 and 1
         // at the seam.
         z1v = (destx + (pos + 1 - destx) * z1) / (pos+1);
         srcy = (int) ((desty - midy) / z1v + halfh);
         srcx = (int) (destx / z1);
      }
      else
      if (pushdirection == 2)
      {
         // Vertical directions swap roles: z1 varies down the rows while z1v squeezes the height.
         z1 = 1 + (desty - pos) * (z1v-1) / ((float) height - pos);
         srcx = (int) ((destx - midx) / z1 + halfw);
         srcy = (int) ((desty - pos) / z1v);
      }
      else
      {
         z1 = (desty + (pos + 1 - desty) * z1v) / (pos+1);
         srcx = (int) ((destx - midx) / z1 + halfw);
         srcy = (int) (desty / z1v);
      }
      
      
     
    // The offset is used only after the bounds test below has passed.
    int srcl = srcy * imgw[idx] + srcx;

       if (srcx < 0 || srcx > imgw[idx]-1 ||
           srcy < 0 || srcy > imgh[idx]-1)
       {
           r1 = bgr;g1 = bgg;b1=bgb;
       }
      else              
      {
          // Takes the red, green and blue bytes of the grabbed ARGB pixel.
          r1 = (pix[idx][srcl] & 0xff0000) >> 16;
          g1 = (pix[idx][srcl] & 0xff00) >> 8;
          b1 = pix[idx][srcl] & 0xff;
      }
      
      
    if (pushdirection == 0)
      {
         // The incoming face gets z2 at its outer edge and 1 at the seam: at destx 0 with pos 50,
         // z2v = 51 * 0.255 / 51 = 0.255.
         z2v = (destx + (pos + 1 - destx) * z2) / (pos+1);
         srcy2 = (int) ((desty - midy) / z2v + halfh2);
         srcx2 = (int) (destx / z2);
      }
      else
      if (pushdirection == 1)
      {
         z2v = 1 + (destx - pos) * (z2-1) / ((float) width - pos);
         srcy2 = (int) ((desty - midy) / z2v + halfh2);
         srcx2 = (int) ((destx - pos) / z2);
      }
      else
      if (pushdirection == 2)
      {
         z2 = (desty + (pos + 1 - desty) * z2v) / (pos+1);
         srcx2 = (int) ((destx - midx) / z2 + halfw2);
         srcy2 = (int) (desty / z2v);
      }
      else
      {
         z2 = 1 + (desty - pos) * (z2v-1) / ((float) height - pos);
         srcx2 = (int) ((destx - midx) / z2 + halfw2);
         srcy2 = (int) ((desty - pos) / z2v);
      }
      
    int srcl2 = srcy2 * imgw[adx] + srcx2;
       
      if (srcx2 < 0 || srcx2 > imgw[adx]-1 ||
           srcy2 < 0 || srcy2 > imgh[adx]-1)
       {
           rx = bgr;gx = bgg;bx=bgb;
       }
      else              
      {
          rx = (pix[adx][srcl2] & 0xff0000) >> 16;
          gx = (pix[adx][srcl2] & 0xff00) >> 8;
          bx = pix[adx][srcl2] & 0xff;
      }
    
    // Picks the outgoing colour on its side of the seam and keeps the incoming colour on the
    // other; in direction 0 the outgoing side is x >= pos.
    if (pushdirection == 0)                               
    {     rx = destx >= pos ? r1 : rx;
          gx = destx >= pos ? g1 : gx;
          bx = destx >= pos ? b1 : bx;
    }
    else
    if (pushdirection == 1)                               
    {     rx = destx < pos ? r1 : rx;
          gx = destx < pos ? g1 : gx;
          bx = destx < pos ? b1 : bx;
    }
    else
    if (pushdirection == 2)                               
    {     rx = desty >= pos ? r1 : rx;
          gx = desty >= pos ? g1 : gx;
          bx = desty >= pos ? b1 : bx;
    }
    else
    {     rx = desty < pos ? r1 : rx;
          gx = desty < pos ? g1 : gx;
          bx = desty < pos ? b1 : bx;
    }
    int poff2 = desty * width + destx;
    
    // Color.getRGB packs the channels with alpha 255, so every frame pixel is opaque.
    vdata[poff2] = (new Color(rx,gx,bx)).getRGB();
   
    }
    
    // Wraps vdata as a new image that paint draws on its next call.
    vimage = this.createImage(new MemoryImageSource(width,height,vdata,0,width));

  }
 
  /**
   * The inherited update clears the area first; calling paint directly skips that clear, since
   * paint covers the whole area from oi.
   */
  public synchronized void update(Graphics g) { paint(g); }

  ////////////////////////////////////////////////////
  //
  // Draw the current frame, caption, border and
  // notice into the offscreen buffer and show it
  ////////////////////////////////////////////////////
  public synchronized void paint(Graphics g) 
  {
    // Nothing is drawn until run has loaded the first two images and set loaded.
    if (!loaded) return;

  // While the notice runs, it replaces the slideshow entirely: four centred lines with a countdown
  // on the last one.
  if (nBlock > 0)
  {
     og.setColor(Color.black);
     og.fillRect(0,0,width,height);
     og.setColor(Color.white);
     
     String s[] = new String[4];
     s[0] = "\"SlideOnDemandFade\"";
     s[1] = "by";
     s[2] = "www.applet-vendor.example";
     s[3] = "Click to register: "+nBlock;
     Font f2 = new Font("Helvetica",Font.BOLD,11);
     int xl,h = height/2 -30;
     for (int r=0;r<4;r++)
     {
          if (r==0)
          {
              Font f1 = new Font("Helvetica",Font.BOLD,14);
              og.setFont(f1);
          }
          else
              og.setFont(f2);
              
          // Centres each line with the width measured in the font set just before it.
          xl = (width - og.getFontMetrics().stringWidth(s[r])) / 2; 
          og.drawString(s[r],xl,h);
          if (r==0)
             h += 16;
             else
             if (r==2)
             {
                og.setColor(Color.yellow);
                h += 20;
             }
             else
             h += 13;
         
     }
     
     g.drawImage(oi,0,0,this);
     return;
  }
    
    
  // The caption font is built once from the style code, and its height and descent are measured
  // with it.
  if (firsttime)
    {
    og.setColor(textcolor);
    if (textfontstyle == 1)
      tf = new Font(textfont,Font.BOLD,textfontsize);
    else
    if (textfontstyle == 2)
      tf = new Font(textfont,Font.ITALIC,textfontsize);
    else
    if (textfontstyle == 3)
      tf = new Font(textfont,Font.BOLD | Font.ITALIC,textfontsize);
    else
      tf = new Font(textfont,Font.PLAIN,textfontsize);
      og.setFont(tf);

    fonth = og.getFontMetrics().getHeight();
    fontd = og.getFontMetrics().getDescent();

    firsttime = false;
    }


     // only show status if there is something defined
     if (!it[nItem][3].trim().toUpperCase().startsWith("NONE")) 
       showStatus(it[nItem][3]);
      else
       showStatus("");
       
     if (vimage != null)
       og.drawImage(vimage,0,0,this);
    
    og.setFont(tf);
    fontw = og.getFontMetrics().stringWidth(it[nItem][1]);

/////////  draw normal text
    int posxx = posx[nItem];
    int posyy = posy[nItem];

  // Drawing the caption offset by one pixel in four directions, in black, gives it an outline
  // before the coloured text goes on top.
  if (!it[nItem][1].trim().toUpperCase().startsWith("NONE"))
  {
   og.setColor(Color.black);
   og.drawString(it[nItem][1],posxx-1,posyy);
   og.drawString(it[nItem][1],posxx+1,posyy);
   og.drawString(it[nItem][1],posxx,posyy-1);
   og.drawString(it[nItem][1],posxx,posyy+1);
   og.setColor(textcolor);
   og.drawString(it[nItem][1],posxx,posyy);
   }
  if (border != 0)
    {
    og.setColor(bordercolor);
    // Each pass draws one pixel further in, so border n gives n nested rectangles.
    for (int bdr=0;bdr<border;bdr++)
         og.draw3DRect(bdr,bdr,width-1-bdr*2,height-1-bdr*2,borderout);
    }
  if (!registered)
   {
        if (copyright) 
       {
        og.setFont(new Font("Helvetica",Font.BOLD,10));
        String scopyright = "SlideOnDemandPush (C) applet-vendor.example 2003";
        // Right-aligned inside the border, 3 pixels from the edge.
        int xl = (width - og.getFontMetrics().stringWidth(scopyright)) - 3 - border;
        int yl = height - 3 - border;
         og.setColor(Color.blue);
         og.drawString(scopyright,xl,yl-1);
         og.drawString(scopyright,xl,yl+1);
         og.drawString(scopyright,xl-1,yl);
         og.drawString(scopyright,xl+1,yl);
         og.setColor(Color.cyan);
         og.drawString(scopyright,xl,yl);
       }
   } 
   // One copy of the finished buffer to the screen, which avoids flicker.
   g.drawImage(oi,0,0,this);
  }


  //////////////////////////
  //
  //  mouse over text
  //
  /////////////////////////
  public boolean mouseExit(Event evt,int x,int y)
  {
    if (!registered)
          showStatus("SlideOnDemandPush (C) applet-vendor.example 2003");
    else showStatus("");
    // Leaving the applet hides the notice line and sets framestep back to 1, so the show moves on
    // at the next wrap.
    copyright = false;
    framestep = 1;
    this.repaint();
    return true;
  }

  // hold the current item while the mouse is over the applet
  public boolean mouseMove(Event evt,int x,int y)
  {
    copyright = true;
    // Hovering sets framestep to 0, so the next wrap reloads the same item and both sides show it.
    framestep = 0;
    if (!it[nItem][3].trim().toUpperCase().startsWith("NONE")) {
      showStatus(it[nItem][3]);
      }
      else
    showStatus("");
    this.repaint();
    return true;
  }

  //////////////////////
  //  if mouse click! //
  /////////////////////

  public boolean mouseDown(Event evt,int x,int y)
  {
    // A click during the notice opens the page in a new window and sets clicked, so run does not
    // open it again.
    if (nBlock > 0)
    {
       try
    {
      URL u = new URL(getDocumentBase(),"http://www.applet-vendor.example/unregistered.html");
      getAppletContext().showDocument(u,"_blank");
    } catch (Exception e) {e.printStackTrace();}
    clicked = true;
    return true;
    }
    
    this.repaint();
    // A click also holds the current item, like hovering.
    framestep = 0;
    if (!it[nItem][3].trim().toUpperCase().startsWith("NONE"))
      {
        URL u = null;
        try
        {
          showStatus("Connecting "+it[nItem][3]+"...");
          // The item URL is resolved against the document base and opened in the target frame from
          // the item's fifth field.
          u = new URL(getDocumentBase(),it[nItem][3]);
          getAppletContext().showDocument(u,it[nItem][4]);
        } catch (Exception e) {e.printStackTrace();}
      }
    return true;
  }


}
