/*
 * Turns a list of words and counts into a word-cloud image: counts become font sizes, each tag
 * starts near the middle of a 700 by 700 area and follows a spiral outward until it sits inside
 * the area on background-colored pixels only. Every placed tag is drawn onto the backing image bi,
 * so pixel tests against bi make later tags avoid earlier ones. Placements are written to a text
 * file, and createImage redraws the placed tags on a translucent image cropped to their bounds and
 * saves a PNG. The public steps must run in createTagCloud's order, because tags receive the
 * Graphics2D that initialize creates. The one-argument constructor replays a saved placement file
 * at three times the scale.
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

public class TagCloud {
	private static final int WIDTH = 700;        //画布的长
	private static final int HEIGHT = 700;		 //画布的高
	private static final double FONTZOOM = 2;    //图片放大2倍，以增加分辨率
	private static final int MINSIZE = 4;		 //字体的最小大小;
	private static final int MAXSIZE = 34;		 //字体的最大大小		
	/**
	 * The start point is picked from the middle tenth of the free range: a tag 100 wide leaves
	 * 600, so x falls in 270 to 330.
	 */
	private static final double LOWER_START = (1 - 0.1) / 2.0; 		//图片平均分配的下界
	private static final double UPPER_START = (1 + 0.1) / 2.0;		//图片平均分配的上界
	private static final Rectangle BACKRECTANGLE = new Rectangle(0,0,WIDTH,HEIGHT); //图片矩形
	private static final int STEP_SIZE = 1;			//步长
	private static final int RADIUS = 1;			//曲线的宽窄
	private static final double ECCENTRICITY = 1.5; //曲线的弯曲率,其实就是两个轴的比
	private static final int BACKR = 255;			//背景色r
	private static final int BACKG = 255;			//背景色g
	private static final int BACKB = 255;  			//背景色b
	/**
	 * Cleared to the background color, so any other color in a pixel marks it as taken.
	 */
	private BufferedImage bi;					    //已放置标签的画布，为碰撞检测服务
	private BufferedImage finalImage;
	private Graphics2D g;							//画笔
	private String filePath;						//输入文件路径
	private String imagePath;						//输出图片路径
	private int colorNum;                           //颜色选择

	private boolean horizontalPrefer;				//是否偏好横向
	/**
	 * Position of the first placed tag, which createImage uses when redrawing tag 0.
	 */
	private double startX = 0, startY = 0;
	/**
	 * 700 by 700 unless the replay constructor enlarges it; bi and the redraw image are both sized
	 * from it.
	 */
	private Rectangle canvas = BACKRECTANGLE;		//画布矩形，3倍重绘时放大3倍
	
	private ArrayList<String> word = new ArrayList<String>(); //保存输入的词语
	private ArrayList<Integer> count = new ArrayList<Integer>(); //保存词语的频率
	private ArrayList<Tag> tags = new ArrayList<Tag>(); //保存所有的标签
	private ArrayList<Tag> tagUsed = new ArrayList<Tag>(); //已经用了的标签
	private ArrayList<Color> color = new ArrayList<Color>();
	
	
	
	/**
	 * Only stores settings; createTagCloud does the loading, layout and output.
	 */
	public TagCloud(String filePath, String imagePath, int colorNum, boolean horizontalPrefer)
	{
		this.filePath = filePath;
		this.colorNum = colorNum;
		this.imagePath = imagePath;
		this.horizontalPrefer = horizontalPrefer;
	}
	
	/**
	 * Lines 1 to 3 are the "1" marker, colorNum and the orientation flag, as searchPlace writes
	 * them. Each later line has five fields, and lines with wrong field counts are skipped.
	 * Non-numeric fields throw NumberFormatException, which is not caught here; the file is closed.
	 */
	public TagCloud(String inputFile)
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(inputFile), "UTF-8"))) {
						
			String line;
			in.readLine();
			line = in.readLine();
			this.colorNum = Integer.parseInt(line);
			line = in.readLine();
			int prefer = Integer.parseInt(line);
			if(prefer == 1)
				this.horizontalPrefer = true;
			else
				this.horizontalPrefer = false;
			
			// createImage later puts this name under a fixed output directory.
			this.imagePath = inputFile + ".png";
			
			// Must run before any Tag is built, since the tags are given this.g. The tripled cloud
			// needs a tripled canvas.
			canvas = new Rectangle(0, 0, WIDTH * 3, HEIGHT * 3);
			initialize();
			
			while ((line = in.readLine()) != null) {
				String[] attrs = line.split(";");
				if(attrs.length != 5){
					System.out.println("line error:" + line);
					continue;
				}
				
				String tagString = attrs[0];
				int size = Integer.parseInt(attrs[1]);
				
				String[] xy = attrs[2].split(",");
				if(xy.length != 2){
					System.out.println("xy error:" + line);
					continue;
				}
				
				double x = Double.parseDouble(xy[0]);
				double y = Double.parseDouble(xy[1]);
				
				String[] colors = attrs[3].split(",");
				if(colors.length != 3){
					System.out.println("color error:" + line);
					continue;
				}
				
				int rNum = Integer.parseInt(colors[0]);
				int gNum = Integer.parseInt(colors[1]);
				int bNum = Integer.parseInt(colors[2]);
				int rot = Integer.parseInt(attrs[4]);
				
				// Size and position are both scaled by 3, so size 20 at (100, 50) becomes size 60
				// at (300, 150) on the enlarged canvas.
				Tag tag = new Tag(this.g, size * 3, tagString, new Color(rNum, gNum, bNum), rot, FONTZOOM);
				tag.updateLocation(x * 3, y * 3);
				tag.drawTag();
				// createImage draws tagUsed, and tag 0 at startX, startY
				if(tagUsed.size() == 0){
					startX = x * 3;
					startY = y * 3;
				}
				tagUsed.add(tag);
				
			}
			
			// Redraws the replayed tags onto a fresh translucent image and saves it; g is disposed
			// afterwards and cannot draw again.
			createImage();
			g.dispose();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Appends to the color list without clearing it; values 1 to 8 pick a set palette and any
	 * other value gets the last five colors.
	 */
	public ArrayList<Color> getColorList(int k)
	{
		if(k == 1)
		{
			color.add(new Color(78,138,201));
			color.add(new Color(114,190,112));
			color.add(new Color(233,79,97));
		}
		else if( k == 2){
			color.add(new Color(127,79,33));
			color.add(new Color(0,172,169));
			color.add(new Color(243,153,38));
			color.add(new Color(251,196,33));
		}
		else if( k == 3){
			color.add(new Color(44,80,162));
			color.add(new Color(150,61,146));
			color.add(new Color(249,201,168));
			color.add(new Color(186,186,221));
			color.add(new Color(0,162,154));
			color.add(new Color(104,189,124));
			color.add(new Color(169,206,60));
			color.add(new Color(205,19,28));
			color.add(new Color(234,85,20));
			color.add(new Color(248,182,45));
		}
		else if( k == 4){
			color.add(new Color(155,186,226));
			color.add(new Color(237,118,92));
			color.add(new Color(249,201,168));
			color.add(new Color(158,207,143));
			color.add(new Color(245,164,59));
		}
		else if( k == 5){
			color.add(new Color(0,74,131));
			color.add(new Color(0,104,170));
			color.add(new Color(0,141,215));
			color.add(new Color(68,179,223));
			color.add(new Color(147,210,244));
		}
		else if( k == 6){
			color.add(new Color(110,185,161));
			color.add(new Color(239,167,24));
			color.add(new Color(0,166,186));
			color.add(new Color(225,57,17));
			color.add(new Color(103,68,152));
		}
		else if( k == 7){
			color.add(new Color(130,205,219));
			color.add(new Color(192,221,152));
			color.add(new Color(212,236,234));
			color.add(new Color(107,179,146));
			color.add(new Color(216,229,136));
		}
		else if( k == 8){
			color.add(new Color(0,64,87));
			color.add(new Color(31,133,108));
			color.add(new Color(182,210,65));
			color.add(new Color(245,217,44));
			color.add(new Color(238,114,25));
		}
		else{
			color.add(new Color(252,215,161));
			color.add(new Color(239,132,93));
			color.add(new Color(245,177,162));
			color.add(new Color(233,83,131));
			color.add(new Color(246,174,106));
		}
		
		return color;
	}
	/**
	 * Takes the first count as the maximum and the last as the minimum, so counts are expected in
	 * descending order; an empty list fails at count.get(-1).
	 */
	public void createTags()
	{
		int mincount = count.get(count.size() - 1);
		int maxcount = count.get(0);
		
		for(int i = 0; i < word.size(); i++)
        {
			int size = getSize(count.get(i), mincount, maxcount);
			
			int rot;
			// With horizontalPrefer set, only the first and largest word is forced horizontal.
			if(this.horizontalPrefer && i == 0){
				rot = 0;
			}else{
				// Math.random() lies in [0, 1), so this is 0 or 1 with equal chance; the color
				// index below is uniform over the palette in the same way.
				rot = (int)(Math.random() * 2 );	
			}
			int colorChoice = (int)(Math.random() * this.color.size());
			Tag tag = createTag(this.g, size, word.get(i), this.color.get(colorChoice), rot, FONTZOOM);	
            tags.add(tag);
        }
	}
	// 子类换成自己的标签类，如TagCloudChengyu用TagCY
	protected Tag createTag(Graphics2D g, int size, String tagString, Color color, int rot, double fontzoom)
	{
		return new Tag(g, size, tagString, color, rot, fontzoom);
	}
	public int getSize(int count, int mincount, int maxcount)
	{
		// Example: count 50, min 0, max 100 gives a ratio of 0.5, then 4 + 30 * 0.595 = 21. A
		// count above maxcount - mincount, or equal min and max (Infinity), is capped at MAXSIZE.
		int tmp = (int)(MINSIZE + (MAXSIZE - MINSIZE) * Math.pow((count * 1.0 / (maxcount - mincount)), 0.75));	
		return (tmp > MAXSIZE) ? MAXSIZE : tmp;
	}
	
	public Rectangle2D getGroupBounding()
	{
		if(tagUsed.size() != 0){
			Rectangle2D tmp = tagUsed.get(0).getRect();
			for(int i=1; i<tagUsed.size(); i++){
				Rectangle2D.union(tmp, tagUsed.get(i).getRect(), tmp);
			}
			if(canvas.contains(tmp)){
				return tmp;
			}
		}
		return canvas;
	}
	
	/**
	 * Checks every integer pixel from the box's left and top edges through its right and bottom
	 * edges inclusive, stopping at the first non-background pixel; the alpha byte is masked off.
	 */
	public boolean doCollide(Tag tag) //这个判断碰撞的太暴力了！
	{
		for(int i = (int)tag.getRect().getX(); i <= tag.getRect().getX() + tag.getRect().getWidth(); i++)
			for(int j = (int)tag.getRect().getY(); j <= tag.getRect().getY() + tag.getRect().getHeight(); j++)
			{
				int rgb = bi.getRGB(i, j);
				int R = (rgb & 0xff0000) >> 16;
	            int G = (rgb & 0xff00) >> 8;
	            int B = (rgb & 0xff);
	            
	            if(R != BACKR || G != BACKG || B != BACKB) // 如果不相等说明位置被占用
	            	return true;
			}
		return false;
	}
	/**
	 * Writes three header lines, then for each tag picks a random start, follows the spiral until
	 * the tag fits, draws it on bi and writes its line. Tags whose spiral runs past the limit are
	 * dropped, so they appear neither in tagUsed nor in the file.
	 */
	public void searchPlace(){
		//设置输出文件
		String outputFile = filePath.replaceAll("OUT", "");
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream("/data/tshirttext/" + outputFile), "UTF-8"))) {
				
			//写入标识符
			out.write("1");
			out.newLine();	
			//写入颜色种类
			out.write(colorNum + "");
			out.newLine();	
			//写入方向偏好
			if(this.horizontalPrefer){
				out.write("1");				
			}else{
				out.write("0");	
			}
			out.newLine();	
			out.flush();
		
			Tag tag;
			for(Iterator<Tag> it = tags.iterator(); it.hasNext();){
				tag = it.next();
				int xpos = (int)(WIDTH - tag.getRect().getWidth());
				// A tag wider than the canvas leaves a negative range, clamped to 0, so it starts
				// at x 0.
				if(xpos<0) xpos = 0;
				int xupb = (int)(xpos * UPPER_START);
				int xlowb = (int)(xpos * LOWER_START);
				// Gives an integer from xlowb to xupb inclusive.
				xpos = (int)(Math.random() * (xupb - xlowb + 1) + xlowb);
				
				int ypos = (int)(HEIGHT - tag.getRect().getHeight());
				if(ypos<0) ypos = 0;
				int yupb = (int)(ypos * UPPER_START);
				int ylowb = (int)(ypos * LOWER_START);
				ypos = (int)(Math.random() * (yupb - ylowb + 1) + ylowb);
				tag.updateLocation(xpos, ypos);
				
				//step是步长，可以调控螺线的紧凑程度
				//reverse是逆向，使得向两边走的可能性一样
				int[] choice = {1, -1};
				int reverse = choice[(int)(2 * Math.random())];
				double start_x = xpos;
				double start_y = ypos;
				getGroupBounding();
				// The spiral stops once both offsets exceed the square root of this, about 990.
				double ellipse = 980000;

				double DEFAULT_STEP = 0.05;
				double step = STEP_SIZE * DEFAULT_STEP;
				double t = 0;
				boolean flag = true;
				while(true)
				{
					// Each step advances the angle by 0.05 radians, in the direction chosen by
					// reverse.
					t += step * reverse;
					//曲线变化
					double dx = RADIUS * ECCENTRICITY * t * Math.cos(t);
					double dy = RADIUS * t * Math.sin(t);
					
					//设置终止条件
					if(Math.min(dx, dy) > Math.pow(ellipse, 0.5))
					{
						flag = false;
						break;
					}
					
					tag.updateLocation(start_x + dx, start_y + dy);
					
					// Tested against the fixed 700 by 700 rectangle, not canvas.
					if(BACKRECTANGLE.contains(tag.getRect())) //如果在图片范围内了，而且没有和别人碰撞
						if(!doCollide(tag))
							break;
				}
				
				if(flag){
					if(tagUsed.size() == 0){
						startX = tag.getRect().getX();
						startY = tag.getRect().getY();
					}
					tagUsed.add(tag);
					// Drawing onto bi is what makes doCollide see this tag when placing later
					// ones.
					tag.drawTag();
					
					out.write(tag.toString());
					out.newLine();	
					out.flush();
				}
			}
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates bi at canvas size, sets g to draw into it, registers a TrueType font file with the
	 * local graphics environment, and clears to the background color. A font that fails to load is
	 * only reported, and setup continues.
	 */
	public void initialize()
	{
		this.bi = new BufferedImage(canvas.width, canvas.height, BufferedImage.TYPE_INT_RGB);
		this.g = (Graphics2D)this.bi.getGraphics(); 
		
		//载入字体
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		File fontFile = new File("/data/weibo/fonts/msyhbd.ttf");	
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
	
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	
		g.setBackground(new Color(BACKR, BACKG, BACKB));
		g.clearRect(0, 0, canvas.width, canvas.height);
	}
	
	/**
	 * Redraws each used tag through createTag onto a translucent image the size of canvas, copies
	 * the group bounding box out pixel by pixel, and writes it as PNG; write failures are rethrown
	 * unchecked.
	 */
	public void createImage()
	{
		Rectangle2D boundRec = getGroupBounding();
		int width = (int)boundRec.getWidth();
		int height = (int)boundRec.getHeight();
		
		
		BufferedImage tmpImage = new BufferedImage(canvas.width, canvas.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D gg = (Graphics2D)tmpImage.getGraphics();
		// The RGB image exists only to reach a device configuration that can create a translucent
		// image of the same size; finalImage below is made the same way.
		tmpImage = gg.getDeviceConfiguration().createCompatibleImage(canvas.width,
				canvas.height, Transparency.TRANSLUCENT);
		gg = (Graphics2D) tmpImage.getGraphics();
		
		gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		for(int i=0; i<tagUsed.size(); i++){
			Tag tag = tagUsed.get(i);
			String tagString = tag.getTag();
			int size = tag.getSize();
			Rectangle2D rect = tag.getRect();
			double x = rect.getX();
			double y = rect.getY();
			Color color = tag.getColor();
			int rot = tag.getRot();
			Tag newTag = createTag(gg, size, tagString, color, rot, FONTZOOM);
			
			if(i == 0){
				newTag.updateLocation(startX, startY);
			}else{
				newTag.updateLocation(x, y);	
			}
			
			newTag.drawTag();	
		}
		
		finalImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		finalImage = g.getDeviceConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		
		for(int i=0; i<width; i++){
			for(int j=0; j<height; j++){
				// Offsets by the box origin: with bounds at (120, 80), output pixel (0, 0) reads
				// tmpImage pixel (120, 80).
				int rgb = tmpImage.getRGB((int)(i+boundRec.getX()),(int)(j+boundRec.getY()));
				finalImage.setRGB(i, j, rgb);
			}
		}
		File file = new File("/data/tmpimage/" + imagePath);
		try {
			ImageIO.write(finalImage, "png", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		gg.dispose();
	}
	
	//读入word和count
	public void loadFile()
	{
		// Each line is a word, one space, and an integer count; a line with no space throws
		// ArrayIndexOutOfBoundsException. A missing file is rethrown unchecked, and other read
		// errors are only printed.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(Config.TEXTPATH + filePath)), "utf-8"))) {
					 
			String line;
			while((line = br.readLine()) != null)
			{
				String[] s = line.split(" ");
				word.add(s[0]);
				count.add(Integer.valueOf(s[1]));
			}
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	public void createTagCloud(){
		//初始化颜色，获得输入
		this.color = getColorList(this.colorNum);
		loadFile();
		//所有的准备工作都已经完成
		initialize();
		
		createTags();
		//计算使用标签的矩形位置
		searchPlace();
		//创建真正的图片，会保存到文件中
		createImage();

		// Closes the drawing context for bi; the object cannot draw again after this.
		g.dispose();
	}
    

	/**
	 * Builds a cloud from a fixed input name with palette 1 and horizontal preference.
	 */
	public static void main(String[] args){
	
		TagCloud test = new TagCloud("test5.txt", "test.png", 1, true);
		
		test.createTagCloud();
		
		
	}
}
