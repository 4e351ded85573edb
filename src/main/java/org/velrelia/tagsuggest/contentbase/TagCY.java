/*
 * Builds a tag with a fixed bold font scaled by the zoom factor, measures its text bounds once,
 * and stores them as a box at the origin, with width and height swapped when rot is 1. Callers
 * move the box with updateLocation or setRect and then call drawTag, which paints the word so that
 * its glyphs fill that box. Ascent and descent come from the same measurement, so the text lines
 * up with the box in both orientations.
 */
package org.velrelia.tagsuggest.contentbase;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class TagCY extends Tag {	
	private Rectangle2D rect;		//Tag的外围矩形
	private String tag;         	//该Tag的关键词
	private int size;           	//Tag的大小
	private Color color;        	//Tag的颜色
	private Graphics2D g;       	//画笔
	private double ascent;			//Tag的上升值，　绕过了不对齐的问题
	private Font font;				//Tag的字体
	private double descent;			//Tag的下降值，　绕过了不对齐的问题
	private int rot;                //Tag是否旋转
	private static final int TAG_PADDING = 0;
	
	//构造函数
	public TagCY(Graphics2D g, int size, String tag, Color color, int rot, double fontzoom){
		super(g, size, tag, color, rot, fontzoom);
		this.g = g;
		this.color = color;
		
		// The point size is size times fontzoom, so size 20 at zoom 2 draws at 40.
		this.font = new Font("\u66f8\u9ad4\u574a\u984f\u9ad4\u32a3", Font.BOLD, (int)(size * fontzoom));
		FontMetrics fm = g.getFontMetrics(this.font);
		this.rect = fm.getStringBounds(tag, g);
		
		// getStringBounds measures from the baseline, so its y is negative and its negation is the
		// height above the baseline.
		this.ascent = -rect.getY();				//上升
		this.descent = rect.getHeight() - ascent;  //下降
		
		this.tag = tag;
		this.size = size;
		this.rot = rot;
		
		// For a rotated tag the stored box is tall and narrow: text 80 wide and 20 high gives a 20
		// by 80 box.
		if(this.rot == 1){
			this.rect.setRect(0, 0, rect.getHeight() + TAG_PADDING, rect.getWidth() + TAG_PADDING);
 		}else{
 			this.rect.setRect(0, 0, rect.getWidth() + TAG_PADDING, rect.getHeight() + TAG_PADDING);
 		}
		
	}
	
	//画出Tag
	public void drawTag(){
		
		double x = this.rect.getX();
		double y = this.rect.getY();
		
		//设置新的Font
		this.g.setFont(this.font);
		//设定画笔的颜色

		this.g.setPaint(this.color);
		if(this.rot == 1){
			// After a quarter turn, drawing at (y, -(x + descent)) lands the baseline at screen x
			// + descent and the start of the text at screen y, so the glyphs span x to x + height
			// across and y to y + width down.
			this.g.rotate(Math.PI / 2);
			this.g.drawString(tag, (float)(y + TAG_PADDING)  , (float)(-(x + descent + TAG_PADDING)));
			// Turning back by the same angle restores the transform for the next draw on the
			// shared Graphics2D.
			this.g.rotate(-Math.PI / 2);
			
			this.rect.setRect(x, y, rect.getWidth(), rect.getHeight());
		}else{
			
			// Moving the baseline down by the ascent puts the top of the glyphs at the box's top
			// edge.
			this.g.drawString(tag, (float)(x + TAG_PADDING) , (float)(y + ascent + TAG_PADDING));
			this.rect.setRect(x, y, rect.getWidth(), rect.getHeight());
		}
		
	}
	public void updateLocation(double x, double y){
		this.rect.setRect(x, y, rect.getWidth(), rect.getHeight());
	}
	
	 public String toString()
	  {
		 // Five semicolon-separated fields, "tag;size;x,y;r,g,b;rot", the same layout
		 // TagCloud(String) parses back.
		 return this.tag + ";" + this.size + ";" + this.rect.getX() + ","+this.rect.getY() + ";" + 
		 this.color.getRed() + "," + this.color.getGreen() + "," +this.color.getBlue() + ";" + this.rot;
	  }
	 
	 public String getTag()
	 {
		 return this.tag;
	 }
	 public int getSize()
	 {
		 return this.size;
	 }
	 public Color getColor()
	 {
		 return this.color;
	 }
	 public int getRot()
	 {
		 return this.rot;
	 }
	 public Rectangle2D getRect()
	 {
		 return this.rect;
	 }
	 
	 public void setRect(Rectangle2D rect)
	 {
	 	this.rect = rect;
	 }
	 
}
