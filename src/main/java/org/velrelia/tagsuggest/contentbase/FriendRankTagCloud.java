/*
 * Draws a two-user word cloud from two word-count files. Words both users have are sized by the
 * harmonic mean of their two counts and placed first. Words only the first user has go on a left
 * band and words only the second user has go on a right band. createTagCloud fixes the call order:
 * colours, loadFile, initialize (creates g and bi), getSimilarity (sets czoom, which shared-word
 * sizing needs), createTags, searchPlace and createImage. Each tag spirals out from a start point
 * until its box covers only white pixels of the 2000x2000 working canvas bi. createImage then
 * redraws the placed tags on a translucent canvas, crops it to their joint bounding box and saves
 * it as a PNG.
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

public class FriendRankTagCloud {
	// 大小定义
	private static final int WIDTH = 2000;
	private static final int HEIGHT = 2000;
	private static final double FONTZOOM = 2.0;
	/**
	 * Font size range for words only one user has; getSize maps counts into it.
	 */
	private static final int MAXSIZE = 20;
	private static final int MINSIZE = 6;
	/**
	 * Size range for shared words before getShareSize scales both ends by czoom.
	 */
	private static final int CMINSIZE = 16;
	private static final int CMAXSIZE = 40;
	/**
	 * Fractions of the centred start offset between which the two-argument searchTagPlace picks a
	 * random start.
	 */
	private static final double LOWER_START = 0.45;
	private static final double UPPER_START = 0.55;
	
	private static final Rectangle BACKRECTANGLE = new Rectangle(0, 0, WIDTH, HEIGHT);
	
	// 螺旋步长及参数
	private static final int STEP_SIZE = 1;
	/**
	 * Spiral offsets are ECCENTRICITY*t*cos t horizontally and RADIUS*t*sin t vertically, so the
	 * spiral is 1.5 times as wide as it is tall.
	 */
	private static final int RADIUS = 1;
	private static final double ECCENTRICITY = 1.5;
	
	// 颜色
	private static final int BACKR = 255;
	/**
	 * doCollide treats exactly this colour as free space, and initialize clears bi to it.
	 */
	private static final int BACKG = 255;
	private static final int BACKB = 255;
	
	/**
	 * Top-left corner of the first tag ever placed; createImage reuses it for that tag.
	 */
	private double startX = 0.0;
	private double startY = 0.0;
	// 图像对象
	private Graphics2D g;
	/**
	 * Working canvas that g draws on. doCollide reads its pixels, so each placed tag must be drawn
	 * here before the next search.
	 */
	private BufferedImage bi;
	private BufferedImage finalImage;
	// 参数
	private String filePath;
	private String filePath2;
	private String imagePath;
	private int colorNum;
	// 用户ID
	private String id1;
	private String id2;
	// 用户相似度
	private int similarity;
	// 字体放缩比例
	private double czoom;
	
	/**
	 * Share of the width given to the first user's band, computed from the left-only to right-only
	 * tag counts. weightedWidth is that share in pixels and serves as the x boundary between the
	 * bands.
	 */
	private double prop;
	private double weightedWidth;
	/**
	 * Right edge of the first user's placed tags; it stays 0 until one is placed.
	 */
	private double maxX = 0.0;
	/**
	 * When true, the first tag of each list is forced horizontal (rot 0).
	 */
	private boolean horizontalPrefer;
	// 单词-频率列表
	private ArrayList<String> word = new ArrayList<String>();
	private ArrayList<Integer> count = new ArrayList<Integer>();
	private ArrayList<String> word2 = new ArrayList<String>();
	private ArrayList<Integer> count2 = new ArrayList<Integer>();
	// 词对象列表
	private ArrayList<Tag> tags = new ArrayList<Tag>();
	/**
	 * Tags for words only in the first file (left band); tagsB holds words only in the second file
	 * (right band).
	 */
	private ArrayList<Tag> tagsA = new ArrayList<Tag>();
	private ArrayList<Tag> tagsB = new ArrayList<Tag>();
	/**
	 * Tags actually placed, in placement order; createImage redraws only these and
	 * getGroupBounding measures them.
	 */
	private ArrayList<Tag> tagUsed = new ArrayList<Tag>();
	// 颜色表
	private ArrayList<Color> color = new ArrayList<Color>();

		
	// 构造函数
	public FriendRankTagCloud(String filePath, String filePath2, String imagePath, int colorNum, boolean horizontalPrefer, String id1, String id2) {
		this.filePath = filePath;
		this.filePath2 = filePath2;
		this.colorNum = colorNum;
		this.imagePath = imagePath;
		this.horizontalPrefer = horizontalPrefer;
		this.id1 = id1;
		this.id2 = id2;
	}

	// 根据需求颜色风格，这里都放入
	public ArrayList<Color> getColorList(int k) {
		// Each call appends to the shared color list and returns that same list; createTags reads
		// index 0 for shared words, 1 for first-user words and 2 for second-user words.
		if (k == 1) {
			color.add(new Color(243, 102, 104));
			color.add(new Color(71, 155, 201));
			color.add(new Color(138, 193, 108));
		} else {
			// 只有这一种配色，其他颜色号也用它
			return getColorList(1);
		}
		return color;
	}
	
	public void getVal(ArrayList<tagStruct> list) {
		for (int i = 0; i < list.size(); i++) {
			// Harmonic mean of the two counts, truncated: valA=4, valB=12 gives 2/(0.25+0.083)=6.
			// A zero count makes one term infinite, so val becomes 0.
			list.get(i).val = (int) (2 / (1 / (double) list.get(i).valA + 1 / (double) list.get(i).valB));
		}
	}
	
	// 格式化词信息
	public void createTags() {
		ArrayList<tagStruct> shareWordList = new ArrayList<tagStruct>();
		ArrayList<tagStruct> tagAList = new ArrayList<tagStruct>();
		ArrayList<tagStruct> tagBList = new ArrayList<tagStruct>();
		
		for(int i = 0; i < word.size(); i++) {
			tagAList.add(new tagStruct(word.get(i), count.get(i)));
		}
 		for(int i = 0; i < word2.size(); i++) {
 			// A word counts as shared when it appears anywhere in the first list; its first-list
 			// count comes from its first occurrence.
 			if(word.contains(word2.get(i))) {
 				int index1 = word.indexOf(word2.get(i));
 				shareWordList.add(new tagStruct(word2.get(i), count.get(index1) , count2.get(i)));
 				// Walks backwards so that removing every duplicate of the shared word does not
 				// skip entries.
 				for (int j = tagAList.size() - 1; j >= 0; j--) {
 					if (tagAList.get(j).word.equals(word2.get(i))) {
 						tagAList.remove(j);
 					}
 				}
 			} else {
 				tagBList.add(new tagStruct(word2.get(i) , count2.get(i)));
 			}
 		}
 		
 		getVal(shareWordList);
 		Collections.sort(shareWordList, new Comparator<tagStruct>() {
 			public int compare(tagStruct o1, tagStruct o2) {
 				int v1 = o1.val;
 				int v2 = o2.val;
 				// Sorts descending by val, so index 0 is the largest shared value and the last
 				// index the smallest.
 				return (v2 - v1);
 			}
 		});
 		
 		int maxcount = 1000;
		int mincount = 50;
		int minA = 0;
		int maxA = 0;
		int minB = 0;
		int maxB = 0;
		// 确定字体大小的共通标准：最大和最小频度
		if (tagAList.size() > 0) {
			// The first entry is taken as the largest and the last as the smallest, which holds
			// only if the file lists are already in descending order; these lists are not sorted
			// here.
			minA = tagAList.get(tagAList.size() - 1).val;
			maxA = tagAList.get(0).val;
		}
		if (tagBList.size() > 0) {
			maxB = tagBList.get(0).val;
			minB = tagBList.get(tagBList.size() - 1).val;
		}
		// An empty list leaves its min and max at 0, so mincount becomes 0 in that case.
		maxcount = (maxA > maxB) ? maxA : maxB;
		mincount = (minA < minB) ? minA : minB;
		
		for (int i = 0; i < shareWordList.size(); i++) {
			String word = shareWordList.get(i).word;
			// 共有词按共有词自己的频度范围定大小，它们常比非共有词的频度大
			int size = getShareSize(shareWordList.get(i).val, shareWordList.get(shareWordList.size() - 1).val, shareWordList.get(0).val);
			// 何种旋转，这里只有水平和垂直，随机到哪个就是哪个
			int rot = (horizontalPrefer && i == 0) ? 0 : ((int) (Math.random() * 2));
			
			Tag tag = new Tag(g, size, word, color.get(0), rot, FONTZOOM);
			tags.add(tag);
		}
		if (tagAList.size() > 0) {
			for (int i = 0; i < tagAList.size(); i++) {
				String word = tagAList.get(i).word;
				int size = getSize(tagAList.get(i).val, mincount, maxcount);
				int rot = (horizontalPrefer && i == 0) ? 0 : ((int) (Math.random() * 2));					
				Tag tag = new Tag(g, size, word, color.get(1), rot, FONTZOOM);
				tagsA.add(tag);
			}
		}
		if (tagBList.size() > 0) {
			for(int i = 0; i < tagBList.size(); i++) {
				String word = tagBList.get(i).word;
				int size = getSize(tagBList.get(i).val, mincount, maxcount);
				int rot = (horizontalPrefer && i == 0) ? 0 : ((int) (Math.random() * 2));					
				Tag tag = new Tag(g, size, word, color.get(2), rot, FONTZOOM);
				tagsB.add(tag);
			}
		}
	}
	
	// 在最小和最大范围内得到字体大小（封顶）
	public int getSize(int count, int mincount, int maxcount) {
		// Divides the count by the range rather than by its distance from the minimum. For
		// example, count 50 with a range of 100 gives 6+14*0.5^0.75, about 14.3, which truncates
		// to 14. Equal max and min make the ratio infinite, which the cap turns into MAXSIZE for a
		// positive count.
		int tmp = (int)(MINSIZE + (MAXSIZE - MINSIZE) * Math.pow(count * 1.0 / (maxcount - mincount), 0.75));
		return (tmp > MAXSIZE) ? MAXSIZE : tmp;
	}
	
	// 共有词的字体大小，按相似度缩放
	public int getShareSize(int count, int mincount, int maxcount) {
		if (mincount == maxcount) return CMINSIZE;
		// The largest shared value gets 40*czoom and the smallest 16*czoom. With czoom 1, max 100,
		// min 20 and count 60, the result is 40-24*sqrt(0.5), about 23.
		return (int)(CMAXSIZE * czoom - ((CMAXSIZE * czoom - CMINSIZE * czoom) * Math.pow((maxcount - count) * 1.0 / (maxcount - mincount), 0.5)));
	}
	
	public Rectangle2D getGroupBounding() {
		// The whole canvas is returned when nothing was placed or when the union of placed boxes
		// extends past the canvas.
		if (tagUsed.size() == 0) return BACKRECTANGLE;
		Rectangle2D tmp = tagUsed.get(0).getRect();
		for (int i = 1; i < tagUsed.size(); i++) {
			Rectangle2D.union(tmp, tagUsed.get(i).getRect(), tmp);
		}
		if (BACKRECTANGLE.contains(tmp))
			return tmp;
		return BACKRECTANGLE;
	}
	
	// 判断是否和已画好的词重合
	public boolean doCollide(Tag tag) {
		// Scans every pixel of the box, right and bottom edges included, so the box must lie
		// inside bi. Callers test BACKRECTANGLE.contains first, and || skips this scan when that
		// test fails.
		for (int i = (int) (tag.getRect().getX()); i <= tag.getRect().getX() + tag.getRect().getWidth(); i++) {
			for (int j = (int) (tag.getRect().getY()); j <= tag.getRect().getY() + tag.getRect().getHeight(); j++) {
				int rgb = bi.getRGB(i, j);
				int R = (rgb & 0xff0000) >> 16;
				int G = (rgb & 0xff00) >> 8;
				int B = rgb & 0xff;
				
				if (!(R == BACKR && G == BACKG && B == BACKB)) {
					return true;
				}
			}
		}
		return false;
	}
	
	// 螺旋法寻找摆放地
	public void searchPlace() {
		try {
			if(tagsB.size() > 0){
				// The ratio is softened by a fourth root. For example, 16 left tags to 1 right tag
				// gives r=2, prop=2/3 and a boundary near 1333 pixels, while equal counts give
				// 1000.
				double tmp = 1.0 * tagsA.size() / tagsB.size();
				tmp = Math.pow(tmp, 0.25);
				prop = tmp / (1.0 + tmp);
				weightedWidth = prop * WIDTH;
				
				// 共有词，先画
				for (Tag tag : tags) { //对于每个单词
					// Shared words use the centred start with a finer step of 0.05.
					searchTagPlace(tag, 0, 0.05);
				}
				
				// 左半边，放用户1
				for (Tag tag : tagsA) { 
					searchTagPlace(tag, 1);
				}
				
				// 右半边，放用户2
				for (Tag tag : tagsB) { 
					// Before each right-band tag, the boundary is pulled back to where the left
					// tags actually end. If no left tag was placed, maxX is 0, so the right band
					// takes the whole width.
					weightedWidth = (weightedWidth < maxX) ? weightedWidth : maxX;
					searchTagPlace(tag, 2);
				}
			}else{
				// With no second-user-only words there is no right band, so the left band spans
				// the full width.
				weightedWidth = WIDTH;
				// 共有词，先画
				for (Tag tag : tags) { //对于每个单词
					searchTagPlace(tag, 0);
				}
				
				// 左半边，放用户1
				for (Tag tag : tagsA) { 
					searchTagPlace(tag, 1);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 螺旋法，这个版本从中间开始，呈椭圆状向四周搜索
	// 针对共有的词
	public void searchTagPlace(Tag tag, int num, double step) throws IOException {
		// 起始点位置
		int xpos = (int) (1000.0 + weightedWidth - tag.getRect().getWidth() / 2.0) / 2;
		int ypos = (int) (HEIGHT - tag.getRect().getHeight()) / 2;
		// Jitters the start by up to 10 pixels up and left, then clamps it to 0.
		xpos = (int) (Math.random() * 10 + xpos - 10);
		ypos = (int) (Math.random() * 10 + ypos - 10);
		ypos = (ypos < 0) ? 0 : ypos;
		xpos = (xpos < 0) ? 0 : xpos;
		tag.updateLocation(xpos, ypos);
		
		int[] choice = new int[]{1, -1};
		// Picks the spiral's turning direction at random.
		int reverse = choice[(int)(2 * Math.random())];
		
		double start_x = xpos;
		double start_y = ypos;
		
		double t = 0;
		boolean flag = true;
		boolean numFlag;
		// 螺旋过程
		while (true) {
			// 移动步长
			t += step * STEP_SIZE * reverse;
			// 计算方位
			double dx = ECCENTRICITY * t * Math.cos(t);
			double dy = RADIUS * t * Math.sin(t);
			
			// 超出搜索范围则放弃
			if (Math.min(dx, dy) > Math.pow(8E06, 0.5)) {
				flag = false;
				break; 
			}
			
			// 更新位置并且测试是否存在碰撞
			tag.updateLocation(start_x + dx, start_y + dy);
			numFlag = true;
			// Band 1 requires the box's right edge to stay at or left of the boundary; band 2
			// requires its left edge at or right of it.
			if (num == 1 && tag.getRect().getX() + tag.getRect().getWidth() > weightedWidth) 
				numFlag = false;
			if (num == 2 && tag.getRect().getX() < weightedWidth)
				numFlag = false;
			
			if (!BACKRECTANGLE.contains(tag.getRect()) || doCollide(tag) || numFlag == false) continue;
			// 不存在碰撞则跳出
			break;
		}
		
		if (flag) {
			// The first tag ever placed records its corner for createImage.
			if (tagUsed.size() == 0) {
				startX = tag.getRect().getX();
				startY = tag.getRect().getY();
			}
			tagUsed.add(tag);
			// maxX keeps the right edge of the placed left-user tags
			if (num == 1 && maxX < tag.getRect().getMaxX())
				maxX = tag.getRect().getMaxX();
			// Drawing onto bi is what lets later doCollide calls see this tag.
			tag.drawTag();
		}
	}
	
	// 和上面的区别主要在取起始点位置：上面的从图片的中间开始，这里在一定范围内随机选择起始点
	public void searchTagPlace(Tag tag, int num) throws IOException {
		// 起始点位置
		int xpos = (int) (1000.0 + weightedWidth - tag.getRect().getWidth() / 2.0);
		xpos = (xpos < 0) ? 0 : xpos;

		int xupb = (int) (xpos * UPPER_START);
		int xlowb = (int) (xpos * LOWER_START);
		xpos = (int) (Math.random() * (xupb - xlowb + 1) + xlowb);
		
		// y uses the same fractions of the free height, so a tag 100 pixels tall starts between
		// 855 and 1045.
		int ypos = (int) (HEIGHT - tag.getRect().getHeight());
		ypos = (ypos < 0) ? 0 : ypos;
		
		int yupb = (int) (ypos * UPPER_START);
		int ylowb = (int) (ypos * LOWER_START);
		ypos = (int) (Math.random() * (yupb - ylowb + 1) + ylowb);
		
		tag.updateLocation(xpos, ypos);
		
		int[] choice = new int[]{1, -1};
		int reverse = choice[(int)(2 * Math.random())];
		
		double start_x = xpos;
		double start_y = ypos;
		
		double DEFAULT_STEP = 0.1;
		
		double t = 0;
		boolean flag = true;
		boolean numFlag;
		// 螺旋过程
		while (true) {
			// 移动步长
			t += DEFAULT_STEP * STEP_SIZE * reverse;
			// 计算方位
			double dx = ECCENTRICITY * t * Math.cos(t);
			double dy = RADIUS * t * Math.sin(t);
			
			// 超出搜索范围则放弃
			if (Math.min(dx, dy) > Math.pow(8E06, 0.5)) {
				flag = false;
				break; 
			}
			
			// 更新位置并且测试是否存在碰撞
			tag.updateLocation(start_x + dx, start_y + dy);
			numFlag = true;
			if (num == 1 && tag.getRect().getX() + tag.getRect().getWidth() > weightedWidth) 
				numFlag = false;
			if (num == 2 && tag.getRect().getX() < weightedWidth)
				numFlag = false;
			
			if (!BACKRECTANGLE.contains(tag.getRect()) || doCollide(tag) || numFlag == false) continue;
			// 不存在碰撞则跳出
			break;
		}
		
		if (flag) {
			if (tagUsed.size() == 0) {
				startX = tag.getRect().getX();
				startY = tag.getRect().getY();
			}
			tagUsed.add(tag);
			// maxX keeps the right edge of the placed left-user tags
			if (num == 1 && maxX < tag.getRect().getMaxX())
				maxX = tag.getRect().getMaxX();
			tag.drawTag();
		}
	}
	
	
	public void initialize() {
		// 创建图片对象
		bi = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		// g draws on bi, so initialize must run before createTags, which builds each Tag with g.
		g = (Graphics2D) bi.getGraphics();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	File fontFile = new File("/data/weibo/fonts/msyhbd.ttf");
		
	    Font font = null;
	    
		try {
			// The font file is loaded and registered with the local graphics environment. The font
			// name and whether registration succeeded are printed, and a failure is only printed.
			font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
			System.out.println(font.getFontName());
			System.out.println(ge.registerFont(font));
		} catch (FontFormatException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// 设置背景颜色及边缘检测
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setBackground(new Color(BACKR, BACKG, BACKB));
		// Fills the canvas with the background colour that doCollide treats as empty.
		g.clearRect(0, 0, WIDTH, HEIGHT);
	}
	
	public void createImage() {
		Rectangle2D boundRec = getGroupBounding();
		int width = (int) boundRec.getWidth();
		int height = (int) boundRec.getHeight();
		
		BufferedImage tmpImage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D gg = (Graphics2D) tmpImage.getGraphics();
		tmpImage = gg.getDeviceConfiguration().createCompatibleImage(WIDTH, HEIGHT, Transparency.TRANSLUCENT);
		gg = (Graphics2D) tmpImage.getGraphics();
		
		// 平滑处理
		gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		for (int i = 0; i < tagUsed.size(); i++) {
			Tag tag = tagUsed.get(i);
			String tagString = tag.getTag();
			int size = tag.getSize();
			Rectangle2D rect = tag.getRect();
			double x = rect.getX();
			double y = rect.getY();
			Color color = tag.getColor();
			int rot = tag.getRot();
			// Rebuilds each tag on gg so it draws onto the translucent canvas instead of bi.
			Tag newTag = new Tag(gg, size, tagString, color, rot, FONTZOOM);

			if (i == 0) {
				// The first placed tag is positioned at the corner saved when it was placed.
				newTag.updateLocation(startX, startY);
			} else {
				newTag.updateLocation(x, y);
			}
			newTag.drawTag();
		}
		
		finalImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		finalImage = g.getDeviceConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);

		// 删除多余空白
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Copies the bounding box out of the full canvas, cropping away the space around
				// the tags.
				int rgb = tmpImage.getRGB((int) (i + boundRec.getX()), (int) (j + boundRec.getY()));
				finalImage.setRGB(i, j, rgb);
			}
		}
		
		// 保存图片
		File file = new File("/data/tmpimage/" + imagePath);
		try {
			// Saved under /data/tmpimage; a write failure is rethrown unchecked.
			ImageIO.write(finalImage, "png", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		gg.dispose();
	}
	
	
	public void loadFile() {
		try {
			// Each line must be a word, one space, then an integer count. A line without a space
			// throws an ArrayIndexOutOfBoundsException, and a non-integer count throws a
			// NumberFormatException. Lines are kept in file order, duplicates included.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(Config.TEXTPATH + filePath)), "utf-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] s = line.split(" ");
				word.add(s[0]);
				count.add(Integer.valueOf(s[1]));
			}
			br.close();
			
			br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(Config.TEXTPATH + filePath2)), "utf-8"));
			while ((line = br.readLine()) != null) {
				String[] s = line.split(" ");
				word2.add(s[0]);
				count2.add(Integer.valueOf(s[1]));
			}
			br.close();
		} catch (FileNotFoundException e) {
			// A missing file is rethrown unchecked; other read errors are only printed, leaving
			// the lists partly filled.
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 返回用户相似度
	public int getSimilarity() {
		HashMap<String, Integer> mapA = new HashMap<String, Integer>();
		HashMap<String, tagStruct> shareMap = new HashMap<String, tagStruct>();
		int common = 0;
		
 		for(int i = 0; i < word.size(); i++) {
 			// A word repeated in the first file keeps its last count here.
 			mapA.put(word.get(i), count.get(i));
 		}
 		for(int i = 0; i < word2.size(); i++) {
 			if(mapA.get(word2.get(i)) != null){
 				shareMap.put(word2.get(i), new tagStruct(word2.get(i), mapA.get(word2.get(i)), count2.get(i)));
 				common++;
 			} else {
 				// Words only in the second file get valA 0; words only in the first get valB 0
 				// below. Their product terms therefore add nothing, but their counts still enlarge
 				// the sums.
 				shareMap.put(word2.get(i), new tagStruct(word2.get(i), 0, count2.get(i)));
 			}
 		}
 		for(int i = 0; i < word.size(); i++) {
 			if(shareMap.get(word.get(i)) == null){
 				shareMap.put(word.get(i), new tagStruct(word.get(i), count.get(i), 0));
 			}
 		}
 		
 		// sum(sqrt(valA * valB)) / sqrt(sum(valA) * sum(valB))
 		double tmp1 = 0;
 		int tmp2 = 0;
 		int tmp3 = 0;
		Iterator<Map.Entry<String, tagStruct>> iter = shareMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, tagStruct> entry = iter.next();
			tagStruct val = entry.getValue();
			tmp1 += Math.pow(1.0 * val.valA * val.valB, 0.5);
			tmp2 += val.valA;
			tmp3 += val.valB;
		}
		
		// A={x:4} and B={x:9,y:3} give 6/sqrt(4*12), about 0.87, czoom about 0.96 and a
		// similarity of 86 percent. For ret between 0 and 1, czoom runs from 0.7 to 1.0.
		double ret = tmp1 / Math.pow(1.0 * tmp2 * tmp3, 0.5);
		czoom = 0.3 * ret + 0.7;
		
		return (int) (100 * ret);
	}
	
	public static void main(String[] args) {
		FriendRankTagCloud test = new FriendRankTagCloud("1.txt", "2.txt", "TEST.png", 1, true, "111", "222");
		test.createTagCloud();
	}
	
	public String createTagCloud() {
		Long start = System.currentTimeMillis(); 
		// Every colorNum gets the three colours that createTags reads.
		color = getColorList(colorNum);
		loadFile();
		initialize();
		
		// Must run before createTags, because shared-word sizes use the czoom it sets.
		similarity = getSimilarity();
		createTags();
		
		searchPlace();
		createImage();
		// g is disposed only after createImage, since it reads g's device configuration.
		g.dispose();
		Long end = System.currentTimeMillis();
		System.out.println(end - start);
		// Returns the number of shared tags, then the line counts of the first and second files,
		// separated by semicolons.
		return tags.size() + ";" + count.size() + ";" + count2.size();
	}
}
