/*
 * Builds a two-person word cloud image and a similarity score from two "word count" text files.
 * createTagCloud drives a fixed order: load both lists, prepare a white 2000 by 2000 canvas, score
 * the overlap, turn words into Tag objects in three groups, place each tag on an elliptical
 * spiral, then crop, add a banner and two head images, and save a PNG. Placement shares state
 * through the canvas pixels, the tagUsed list, weightedWidth and maxX. Each placed tag is also
 * written as a line to a text file, after a three-line header.
 */
package org.velrelia.tagsuggest.contentbase;

import config.Config;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

public class FriendTagCloud {
	private static final int WIDTH = 2000, HEIGHT = 2000;
	private static final double FONTZOOM = 2.0;

	/**
	 * Shared-word sizes span CMINSIZE to CMAXSIZE times czoom; one-sided words span MINSIZE to
	 * MAXSIZE.
	 */
	private static final int MAXSIZE = 20, MINSIZE = 6, CMINSIZE = 16, CMAXSIZE = 40;
	/**
	 * Start points are drawn between 45% and 55% of the largest start coordinate that still fits,
	 * so tags begin near the middle.
	 */
	private static final double LOWER_START = 0.45, UPPER_START = 0.55;
	private static final Rectangle BACKRECTANGLE = new Rectangle(0, 0, WIDTH, HEIGHT);
	private static final int STEP_SIZE = 1;
	private static final int RADIUS = 1;
	/**
	 * The spiral runs 1.5 times wider horizontally than vertically.
	 */
	private static final double ECCENTRICITY = 1.5;
	/**
	 * doCollide treats any pixel that differs from this background colour as occupied.
	 */
	private static final int BACKR = 255, BACKG = 255, BACKB = 255;
	/**
	 * Top-left corner of the first placed tag; createImage redraws that tag there.
	 */
	private double startX = 0, startY = 0;

	private Graphics2D g;
	private BufferedImage bi;
	private BufferedImage finalImage;
	private String filePath, filePath2, imagePath;
	private int colorNum;
	private String imageUrl, imageUrl2;
	private String id1, id2;
	private int similarity;
	/**
	 * Scale factor for shared-word sizes, between 0.7 and 1.0, set by getSimilarity.
	 */
	private double czoom;
	/**
	 * weightedWidth is the x boundary between A-only tags (left) and B-only tags (right); prop is
	 * its fraction of WIDTH.
	 */
	private double prop, weightedWidth;
	/**
	 * Right edge of the rightmost placed A-only tag; stays 0 if none was placed.
	 */
	private double maxX = 0;
	private boolean horizontalPrefer;
	/**
	 * word/count and word2/count2 are parallel lists from the two input files, in file order.
	 */
	private ArrayList<String> word = new ArrayList<String>();
	private ArrayList<Integer> count = new ArrayList<Integer>();
	private ArrayList<String> word2 = new ArrayList<String>();
	private ArrayList<Integer> count2 = new ArrayList<Integer>();
	/**
	 * Shared, A-only and B-only tags, placed in that order.
	 */
	private ArrayList<Tag> tags = new ArrayList<Tag>();
	private ArrayList<Tag> tagsA = new ArrayList<Tag>();
	private ArrayList<Tag> tagsB = new ArrayList<Tag>();
	/**
	 * Tags that found a place, in placement order; the bounding box and the final image use only
	 * these.
	 */
	private ArrayList<Tag> tagUsed = new ArrayList<Tag>();
	private ArrayList<Color> color = new ArrayList<Color>();

	public FriendTagCloud(String filePath, String filePath2, String imagePath,
			int colorNum, boolean horizontalPrefer, String imageUrl, String imageUrl2, String id1, String id2) {
		
		this.filePath = filePath;
		this.filePath2 = filePath2;
		this.colorNum = colorNum;
		this.imagePath = imagePath;
		this.horizontalPrefer = horizontalPrefer;
		this.imageUrl = imageUrl;
		this.imageUrl2 = imageUrl2;
		this.id1 = id1;
		this.id2 = id2;
	}

	/**
	 * Each k==1 call appends the three colours to the color field again; any other k recurses with
	 * 1, so the palette is the same for every colour number.
	 */
	public ArrayList<Color> getColorList(int k){
		if (k==1){
			color.add(new Color(233, 79, 97));
			color.add(new Color(78, 138, 201));
			color.add(new Color(114, 190, 112));
		} else {
			// the only palette, for every other colour number as well
			return getColorList(1);
		}
		return color;
	}
	
	/**
	 * Harmonic mean of the two counts, truncated: valA 4 and valB 12 give 2 / (1/4 + 1/12) = 6.
	 */
	public void getVal(ArrayList<tagStruct> list){
		for (int i=0; i< list.size(); ++i){
			list.get(i).val = (int) (2 / (1.0/list.get(i).valA + 1.0/list.get(i).valB));
		}
	}
	
	/**
	 * Splits the words into shared, A-only and B-only lists and makes a Tag for each, drawing on
	 * g. It reads czoom, color and g, so getSimilarity, getColorList and initialize must have run
	 * first.
	 */
	public void createTags() {
		ArrayList<tagStruct> shareWordList = new ArrayList<tagStruct>();
		ArrayList<tagStruct> tagAList = new ArrayList<tagStruct>();
		ArrayList<tagStruct> tagBList = new ArrayList<tagStruct>();
		
		for (int i = 0; i < word.size(); i++)
		{
			tagAList.add(new tagStruct(word.get(i), count.get(i)));
		}
		
		// A shared word takes its A count from the first match in word and is removed from the
		// A-only list.
		for (int i = 0; i < word2.size(); i++) {
			if (word.contains(word2.get(i))) {
				int index1 = word.indexOf(word2.get(i));
				shareWordList.add(new tagStruct(word2.get(i), count.get(index1), count2.get(i)));
				
				for (int j = tagAList.size()-1; j >=0; j--)
					if (tagAList.get(j).word.equals(word2.get(i)))
						tagAList.remove(j);
			}
			else
			{
				tagBList.add(new tagStruct(word2.get(i), count2.get(i)));
			}
		}
		
		getVal(shareWordList);
		
		// Sorted by descending val, so index 0 holds the largest and the last index the smallest.
		Collections.sort(shareWordList, new Comparator<tagStruct>() {
			public int compare(tagStruct o1, tagStruct o2) {
				int v1 = o1.val;
				int v2 = o2.val;
				return v2 - v1;
			}
		});
		
		
		// These defaults only matter when no word is shared, and then the loop below does not run.
		int maxcount = 1000, mincount = 50;
		if (shareWordList.size()>0){
			maxcount = shareWordList.get(0).val;
			mincount = shareWordList.get(shareWordList.size() - 1).val;
		}
		
		for (int i = 0; i < shareWordList.size(); ++i)
		{
			String word = shareWordList.get(i).word;
			int size = this.getShareSize(shareWordList.get(i).val, mincount, maxcount);
			int rot ;
			// With horizontalPrefer the first tag of each group stays horizontal; the rest get a
			// random rotation of 0 or 1.
			if (horizontalPrefer == true && i == 0)
				rot = 0;
			else
				rot = (int) (Math.random() * 2);
			// Colour 0 marks shared words, 1 A-only and 2 B-only.
			Tag tag = new Tag(g, size, word, color.get(0), rot, FONTZOOM);
			tags.add(tag);
		}
		
		// The A and B lists stay in file order, so max and min come from the first and last lines
		// as read.
		if (tagAList.size() > 0)
		{	
			maxcount = tagAList.get(0).val;
			mincount = tagAList.get(tagAList.size() - 1).val;
		
			for (int i = 0; i < tagAList.size(); ++i)
			{
				String word = tagAList.get(i).word;
				int size = this.getSize(tagAList.get(i).val, mincount, maxcount);
				int rot ;
				if (horizontalPrefer == true && i == 0)
					rot = 0;
				else
					rot = (int) (Math.random() * 2);
				Tag tag = new Tag(g, size, word, color.get(1), rot, FONTZOOM);
				tagsA.add(tag);
			}
		}
		
		if (tagBList.size() > 0)
		{
			maxcount = tagBList.get(0).val;
			mincount = tagBList.get(tagBList.size() - 1).val;
		
			for (int i = 0; i < tagBList.size(); ++i)
			{
				String word = tagBList.get(i).word;
				int size = this.getSize(tagBList.get(i).val, mincount, maxcount);
				int rot ;
				if (horizontalPrefer == true && i == 0)
					rot = 0;
				else
					rot = (int) (Math.random() * 2);
				Tag tag = new Tag(g, size, word, color.get(2), rot, FONTZOOM);
				tagsB.add(tag);
			}
		}
	}

	/**
	 * Grows with count / (max - min) to the power 0.75, capped at MAXSIZE. For count 30, min 10
	 * and max 50: 30 / 40 = 0.75, 0.75^0.75 ≈ 0.806, 6 + 14 × 0.806 = 17.28, giving 17.
	 */
	public int getSize(int count, int mincount, int maxcount) {
		int tmp = (int)(MINSIZE + (MAXSIZE - MINSIZE) * Math.pow((count * 1.0 / (maxcount - mincount)), 0.75));
		return (tmp > MAXSIZE) ? MAXSIZE : tmp;
	}

	/**
	 * Equal extremes return CMINSIZE unscaled. Otherwise, with czoom 1, the largest value gets 40,
	 * the smallest 16, and a value one quarter of the range below the maximum gets 40 - 24 ×
	 * sqrt(0.25) = 28.
	 */
	public int getShareSize(int count, int mincount, int maxcount) {
		if (mincount == maxcount) return CMINSIZE;
		return (int) (CMAXSIZE * czoom - (CMAXSIZE * czoom - CMINSIZE * czoom) * Math.pow((maxcount - count) * 1.0 / (maxcount - mincount), 0.5));
	}

	/**
	 * Union of all placed tag rectangles; the whole canvas is returned if nothing is placed or the
	 * union does not fit inside it.
	 */
	public Rectangle2D getGroupBounding() {
		if (tagUsed.size() != 0) {
			Rectangle2D tmp = tagUsed.get(0).getRect();
			for (int i = 1; i < tagUsed.size(); i++) {
				Rectangle2D.union(tmp, tagUsed.get(i).getRect(), tmp);
			}
			if (BACKRECTANGLE.contains(tmp))
				return tmp;
		}
		return BACKRECTANGLE;
	}

	/**
	 * Tests pixels of the canvas rather than rectangles, so a tag may overlap another tag's box
	 * wherever that box has no ink. Both ends of each range are included.
	 */
	public boolean doCollide(Tag tag) {
		for (int i = (int) tag.getRect().getX(); i <= tag.getRect().getX()
				+ tag.getRect().getWidth(); i++) {
			for (int j = (int) tag.getRect().getY(); j <= tag.getRect().getY()
					+ tag.getRect().getHeight(); j++) {
				int rgb = bi.getRGB(i, j);
				int R = (rgb & 0xff0000) >> 16;
				int G = (rgb & 0xff00) >> 8;
				int B = (rgb & 0xff);
				if (R != BACKR || G != BACKG || B != BACKB)
					return true;
			}
		}
		return false;
	}

	/**
	 * The placement file is named after filePath with every "OUT" removed. Its header lines hold
	 * 1, the colour number and the horizontal flag; placed tags follow one per line.
	 */
	public void searchPlace() {
		String outputFile = filePath.replaceAll("OUT", "");
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(fileIn("/data/tshirttext/", outputFile)),
					"UTF-8"))) {
			out.write("1");
			out.newLine();
			out.write(colorNum + "");
			out.newLine();

			if (horizontalPrefer == true) {
				out.write("1");
			} else {
				out.write("0");
			}
			out.newLine();
			out.flush();

			// With |A| 16 and |B| 1, r = 16^0.25 = 2 and prop = 2/3, so the boundary sits at about
			// 1333; equal counts give 1000.
			if (tagsB.size() > 0){
				double tmp = tagsA.size() * 1.0 / tagsB.size();
				tmp = Math.pow(tmp, 0.25);
				prop = tmp/(1+tmp);
				weightedWidth = WIDTH * prop;
				for (Tag tag : tags) {
					searchTagPlace(tag, out, 0);
				}
				for (Tag tag : tagsA) {
					searchTagPlace(tag, out, 1);
				}
				for (Tag tag : tagsB) {
					// The boundary for B tags is lowered to maxX, so B tags may use space the A
					// group left empty; with no placed A tag it drops to 0.
					weightedWidth = (weightedWidth < maxX) ? weightedWidth : maxX;
					searchTagPlace(tag, out, 2);
				}
			}
			else
			{
				// Without B-only words, A-only tags may use the full width.
				weightedWidth = WIDTH;
				for (Tag tag : tags) {
					searchTagPlace(tag, out, 0);
				}
				for (Tag tag : tagsA) {
					searchTagPlace(tag, out, 1);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses a random start near the centre and walks outward on a spiral until the tag is inside
	 * the canvas, touches no ink and obeys its group's side rule. A placed tag is drawn onto the
	 * canvas and written to out; a tag that gives up is dropped.
	 */
	public void searchTagPlace(Tag tag, BufferedWriter out, int num) throws IOException {
		int xpos ;
		// For weightedWidth 1000 and tag width 200, xpos = 1900 and the start is drawn from 855 to
		// 1045.
		if (tag.getRect().getWidth()/2 <1000+weightedWidth){
			xpos = (int) (1000 + weightedWidth - tag.getRect().getWidth()/2);
		}
		else
		{
			xpos = 0;
		}
		if (xpos < 0)
			xpos = 0;
		int xupb = (int) (xpos * UPPER_START);
		int xlowb = (int) (xpos * LOWER_START);
		xpos = (int) (Math.random() * (xupb - xlowb + 1) + xlowb);
		
		// For a tag 100 high the y start falls between 855 and 1045.
		int ypos = (int) (HEIGHT - tag.getRect().getHeight());
		if (ypos < 0)
			ypos = 0;
		int yupb = (int) (ypos * UPPER_START);
		int ylowb = (int) (ypos * LOWER_START);
		ypos = (int) (Math.random() * (yupb - ylowb + 1) + ylowb);
		
		tag.updateLocation(xpos, ypos);

		int[] choice = { 1, -1 };
		// Picks at random whether the spiral turns one way or the other.
		int reverse = choice[(int) (Math.random() * 2)];

		// walk an elliptical spiral around the start point until the tag fits
		double start_x = xpos;
		double start_y = ypos;
		this.getGroupBounding();
		double DEFAULT_STEP = 0.05;
		double t = 0.0;
		double dx, dy;
		boolean flag = true;
		boolean numFlag;

		do
		{
			t += DEFAULT_STEP * STEP_SIZE * reverse;
			// Offsets grow with |t|, so each turn moves further from the start.
			dx = ECCENTRICITY * t * Math.cos(t);
			dy = RADIUS * t * Math.sin(t);
			// The search only gives up once both offsets exceed sqrt(8000000) ≈ 2828 pixels, well
			// off the canvas.
			if (Math.min(dx, dy) > Math.pow(8000000, 0.5))
			{
				flag = false;
				break;
			}
			tag.updateLocation(start_x + dx, start_y + dy);
			numFlag = true;
			// Group 1 must end left of weightedWidth and group 2 must start at or right of it;
			// group 0 has no side rule.
			if (num == 1)
			{
				if (tag.getRect().getX() + tag.getRect().getWidth() > weightedWidth)
					numFlag = false;
			}
			if (num == 2 && tag.getRect().getX() < weightedWidth)
				numFlag = false;
		}
		while (BACKRECTANGLE.contains(tag.getRect()) == false	|| (this.doCollide(tag) == true) || numFlag == false);

		// The first placed tag's corner is saved in startX and startY for createImage.
		if (flag == true){
			if (tagUsed.size() == 0) {
				startX = tag.getRect().getX();
				startY = tag.getRect().getY();
			}
			tagUsed.add(tag);
			// Placed group 1 tags update maxX, used later to clamp the boundary.
			if (num == 1 && maxX < tag.getRect().getMaxX())
				maxX = tag.getRect().getMaxX();
			// Drawing onto the canvas makes this tag visible to doCollide for every later tag.
			tag.drawTag();
			out.write(tag.toString());
			out.newLine();
			out.flush();
		}
	}

	/**
	 * Creates the RGB canvas and g used by all tags and fills it with the background colour. A
	 * font load failure is only printed.
	 */
	public void initialize() {
		bi = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		g = (Graphics2D) bi.getGraphics();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		
		File fontFile  = new File("/data/weibo/fonts/msyhbd.ttf");
		
		Font font = null;
		try {
			font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
			System.out.println(font.getFontName());
			System.out.println(ge.registerFont(font));
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Antialiasing also leaves non-background edge pixels that count as ink in doCollide.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		g.setBackground(new Color(BACKR, BACKG, BACKB));
		g.clearRect(0, 0, WIDTH, HEIGHT);
	}

	/**
	 * Redraws the placed tags 70 pixels lower on a translucent copy, paints a 60-row banner above
	 * them, crops to the tags' bounding box, adds two 50 by 50 head images and writes a PNG.
	 */
	public void createImage() {
		int offset = 70;
		Rectangle2D boundRec = this.getGroupBounding();
		int width = (int) boundRec.getWidth();
		// A width of at least 520 leaves room for the banner's end blocks and labels; the extra
		// 520 columns in tmpImage keep the crop inside it. A bound at x 1900 and 60 wide reads up
		// to column 2420 of 2520.
		if (width < 520) width = 520;
		int height = (int) boundRec.getHeight() + offset;
		// The crop may reach past the canvas by the offset below and by the 520 to the right.
		BufferedImage tmpImage = new BufferedImage(WIDTH + 520, HEIGHT + offset,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D gg = (Graphics2D) tmpImage.getGraphics();
		// The first tmpImage is replaced by a translucent one, so areas without tags stay
		// transparent.
		tmpImage = gg.getDeviceConfiguration().createCompatibleImage(WIDTH + 520,
				HEIGHT + offset, Transparency.TRANSLUCENT);
		gg = (Graphics2D) tmpImage.getGraphics();

		gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		for (int i = 0; i < tagUsed.size(); i++) {
			Tag tag = tagUsed.get(i);
			String tagString = tag.getTag();
			int size = tag.getSize();
			Rectangle2D rect = tag.getRect();
			double x = rect.getX();
			double y = rect.getY();
			Color color = tag.getColor();
			int rot = tag.getRot();

			Tag newTag = new Tag(gg, size, tagString, color, rot, FONTZOOM);
			if (i == 0) {
				newTag.updateLocation(startX, startY + offset);
			} else {
				newTag.updateLocation(x, y + offset);
			}
			newTag.drawTag();
		}

		// Banner blocks: 100 columns at each end, then the span between them, all in the top 60
		// rows.
		for (int i=0; i<100;++i)
			for (int j=0; j<60; ++j)
			{
				tmpImage.setRGB((int)(i+boundRec.getX()), (int)(j+boundRec.getY()), 0xFC4E8AC9);
			}

		for (int i=width-100; i < width; ++i)
			for (int j=0; j<60; ++j)
			{
				tmpImage.setRGB((int)(i+boundRec.getX()), (int)(j+boundRec.getY()), 0xFF72BE70);
			}

		for (int i=100; i<width-100; ++i)
			for (int j=0; j< 60; ++j)
			{
				tmpImage.setRGB((int)(i+boundRec.getX()), (int)(j+boundRec.getY()), 0xFF626262);
			}

		// The similarity label goes right of the left block; the smaller lines sit 35 pixels
		// lower.
		String s = Integer.toString(similarity);
		Tag newTag = new Tag(gg, 13, "兴趣相投指数 "+s, new Color(255, 255, 255), 0, FONTZOOM);
		newTag.updateLocation(boundRec.getX() + 120, boundRec.getY());
		newTag.drawTag();
		newTag = new Tag(gg, 7, "红色部分为共有关键词", new Color(255, 255, 255), 0, FONTZOOM);
		newTag.updateLocation(boundRec.getX() + 120, boundRec.getY() + 35);
		newTag.drawTag();
		newTag = new Tag(gg, 6, "app.tagcloud.example/friends", new Color(255, 255, 255), 0, FONTZOOM);
		newTag.updateLocation(boundRec.getX() + width - 250, boundRec.getY() + 35);
		newTag.drawTag();

		finalImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		finalImage = g.getDeviceConfiguration().createCompatibleImage(width,
				height, Transparency.TRANSLUCENT);
		// Copies pixel by pixel from the bounding box origin; the height includes the 70-pixel
		// banner band.
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int rgb = tmpImage.getRGB((int)(i + boundRec.getX()), (int)(j + boundRec.getY()));
				finalImage.setRGB(i, j, rgb);
			}
		}

		Long currentTime = System.currentTimeMillis();
		// Both head image files share one timestamp and differ only by id.
		String name = id1 + "_" + currentTime + ".jpg";
		File filelogo = this.getHeadImage(imageUrl, name);
		name = id2 + "_" + currentTime + ".jpg";
		File filelogo2 = this.getHeadImage(imageUrl2, name);
		BufferedImage bimageLogo = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		
		// If the download cannot be read as an image, the shared default image is used instead.
		try {
			bimageLogo = ImageIO.read(filelogo);
			if (bimageLogo == null)
				throw new IOException("not an image: " + filelogo);
		} catch (IOException e1) {
			e1.printStackTrace();
			try {
				bimageLogo = ImageIO.read(new File("/data/headimage/default.jpg"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Takes the top-left 50 by 50 pixels and puts them at x 25, inside the left end block.
		int[] headPixels = new int[2500];
		headPixels = bimageLogo.getRGB(0, 0, 50, 50, headPixels, 0, 50);
		finalImage.setRGB(25, 5, 50, 50, headPixels, 0, 50);
		

		bimageLogo = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		try {
			bimageLogo = ImageIO.read(filelogo2);
			if (bimageLogo == null)
				throw new IOException("not an image: " + filelogo2);
		} catch (IOException e1) {
			e1.printStackTrace();
			try {
				bimageLogo = ImageIO.read(new File("/data/headimage/default.jpg"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		headPixels = new int[2500];
		headPixels = bimageLogo.getRGB(0, 0, 50, 50, headPixels, 0, 50);
		// The second head image sits 25 pixels in from the right edge, inside the right end block.
		finalImage.setRGB(width - 50 -25, 5, 50, 50, headPixels, 0, 50);
		
		File file = fileIn("/data/tmpimage/", imagePath);
		try {
			ImageIO.write(finalImage, "png", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		gg.dispose();

	}

	/**
	 * Each line is split on single spaces; the first token is the word and the second its count. A
	 * missing file becomes UncheckedIOException; other read errors are printed and keep the lines
	 * read so far.
	 */
	public void loadFile() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileIn(Config.TEXTPATH, filePath)),
							"utf-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] s = line.split(" ");
				word.add(s[0]);
				count.add(Integer.valueOf(s[1]));
			}
			br.close();

			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					fileIn(Config.TEXTPATH, filePath2)), "utf-8"));
			while ((line = br.readLine()) != null) {
				String[] s = line.split(" ");
				word2.add(s[0]);
				count2.add(Integer.valueOf(s[1]));
			}
			br.close();
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scores from 0 to 100 how alike the two lists are, and sets czoom as a side effect. Later
	 * duplicates of a word overwrite earlier ones in both maps, yet common counts every B line
	 * that matches.
	 */
	public int getSimilarity() {
				
		HashMap<String, Integer> mapA = new HashMap<String, Integer>();
		HashMap<String, tagStruct> shareMap = new HashMap<String, tagStruct>();
		
		int common = 0;
		
		for (int i=0; i<word.size(); ++i)
		{
			mapA.put(word.get(i), count.get(i));
		}
		
		for (int i=0; i<word2.size(); ++i)
		{
			if (mapA.get(word2.get(i)) != null)
			{
				shareMap.put(word2.get(i), new tagStruct(word2.get(i), mapA.get(word2.get(i)), count2.get(i)));
				++common;
			}
			else
			{
				shareMap.put(word2.get(i), new tagStruct(word2.get(i), 0, count2.get(i)));
			}
		}
		
		// A-only words enter with a B count of 0, so the map holds the union of both lists.
		for (int i=0; i<word.size(); ++i)
		{
			if (shareMap.get(word.get(i)) == null)
			{
				shareMap.put(word.get(i), new tagStruct(word.get(i), count.get(i), 0));
			}
		}
		
		double tmp1=0;
		int tmp2=0, tmp3=0;
		Iterator<Map.Entry<String, tagStruct>> iter = shareMap.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry<String, tagStruct> entry = iter.next();
		    tagStruct val = entry.getValue();
		    // The ratio is 1 for identical count profiles and 0 with no shared word. A {x:4, y:1}
		    // and B {x:1, z:9} give tmp1 2, tmp2 5, tmp3 10 and ret = 2 / sqrt(50), about 0.283.
		    tmp1 += Math.pow(1.0 * val.valA * val.valB, 0.5);
		    tmp2 += val.valA;
		    tmp3 += val.valB;
		}
		double ret = tmp1 / Math.pow(1.0 * tmp2 * tmp3, 0.5);
		
		// A ratio of 0.283 gives czoom 0.785.
		czoom = 0.3 * ret + 0.7;

		int min, max;
	    if (word.size() > word2.size()){
	    	min = word2.size();
	    	max = word.size();
	    }
	    else
	    {
	    	max = word2.size();
	    	min = word.size();
	    }
		// Two words per list with one shared and ratio 0.283: 100 × 1 × 0.5^0.2 × 0.283^(1/3) ≈
		// 57.1, raised to 1.05 ≈ 69.96, returned as 69. An empty list makes ret NaN, and the int
		// cast turns NaN into 0.
		ret = 100.0 * Math.pow(1.0*min/max, 0.5) * Math.pow(1.0*common/min, 0.2) * Math.pow(ret, 1.0/3);
		ret = Math.pow(ret, 1.05);
		ret = (ret > 100) ? 100 : ret;
		return (int)ret;
	}

	/**
	 * Downloads the image at imgUrl into the head image directory in 1024-byte chunks. A bad URL
	 * or a failed open returns the path without writing anything.
	 */
	public File getHeadImage(String imgUrl,String name){
		//jdk的api类URL传递进来的图片的URL就可以得到一个URL类
		URL url = null;
		File file = fileIn("/data/headimage/", name);
		try {
			url = new URL(imgUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// not written: createImage cannot read it and falls back to default.jpg
			return file;
		}
		DataInputStream dis = null;
		try {
			//利用URL类的openStream()这个方法可以得到一个inputstream类，这个类就是一个输入流，
			//利用这个输入流我们可以将图像的信息存进文件里去
			dis = new DataInputStream(url.openStream());
		} catch (IOException e1) {
			e1.printStackTrace();
			return file;
		}
		OutputStream os = null;
		try {	
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		byte[] buffer = new byte[1024];
		int len = -1;
		//在这里利用一个循环来将文件的信息储存进要输出的文件中，读的单位一般为1024个byte
		try {
			while((len=dis.read(buffer))!= -1){
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * The call order matters: colours, words, canvas and czoom must exist before createTags, and
	 * placement must finish before createImage. Returns "similarity;rank".
	 */
	public String createTagCloud() {
		color = getColorList(colorNum);
		this.loadFile();
		this.initialize();
		this.similarity = this.getSimilarity();
		this.createTags();
		this.searchPlace();
		this.createImage();
		g.dispose();
		// store the similarity and look up its rank
		return similarity + ";" + Double.toString(getScore());
	}
	
	/**
	 * Loads and scores only, with no drawing; getScore still passes both ids and the score to
	 * DataDB.
	 */
	public static void main(String[] args) {
		FriendTagCloud test = new FriendTagCloud(
				"OUT1000000001_1336918903657.txt", "OUT1000000001_1000000003.txt",
				"TEST.png", 1, true, "http://tp2.sinaimg.cn/1000000001/50/5621364304/1", "http://tp1.sinaimg.cn/1000000002/50/0/1", "111", "222");
		test.loadFile();
		double s = test.similarity = test.getSimilarity();
		System.out.println(s);
		System.out.println(test.getScore());
	}
	
	/**
	 * Resolves name under base and rejects any result whose canonical path leaves base's
	 * directory, such as a name containing "../". Errors from resolving the path also become
	 * IllegalArgumentException.
	 */
	private static File fileIn(String base, String name) {
		File file = new File(base + name);
		// Appending "_" makes the parent of this path the directory named by base.
		File dir = new File(base + "_").getAbsoluteFile().getParentFile();
		try {
			String dirPath = dir.getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			if (!file.getCanonicalPath().startsWith(prefix))
				throw new IllegalArgumentException("path outside " + dirPath + ": " + name);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return file;
	}

	/**
	 * Both ids must parse as long values, or a NumberFormatException is thrown.
	 */
	public double getScore() {
		DataDB db = new DataDB(Long.parseLong(id1), Long.parseLong(id2), similarity);
		db.store(1000L);
		return db.getRank(3000L);
	}
}
