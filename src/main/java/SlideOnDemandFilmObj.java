/*
 * One scrolling tile: item index, image, pixel size and position.
 */
import java.awt.Image;

class SlideOnDemandFilmObj {
	int id = 0;
	Image img = null;
	int w = -1;
	int h = -1;
	int x = 0;
	int y = 0;	
}
