/*
 * Holds one tag-cloud word with its font, colour, rotation flag and bounding box. The constructor
 * measures the text on the given Graphics2D and puts the box at the origin, swapping width and
 * height when rot is 1. A layout caller moves the box with updateLocation or setRect; drawTag then
 * paints the word at the box position, and toString writes the word, size, position, colour and
 * rotation separated by semicolons.
 */
package org.velrelia.tagsuggest.contentbase;

/** Represents one tag instance. */
public class Tag {
	private static final int TAG_PADDING = 0;

	private String tag;
	private java.awt.Font font;
	private java.awt.geom.Rectangle2D rect;
	private java.awt.Color color;
	private double ascent;
	private double descent;
	private java.awt.Graphics2D g;
	private int rot;
	private int size;

	public Tag(java.awt.Graphics2D g, int size, String tagString,
			java.awt.Color color, int rotation,double fontzoom) {
		this.g = g;
		this.color = color;
		// The point size is size times fontzoom, truncated.
		this.font = new java.awt.Font("Microsoft YaHei Bold", java.awt.Font.BOLD,(int)(size*fontzoom));
		this.rect = g.getFontMetrics(this.font).getStringBounds(tagString, g);
		// the ascend here is negative by default
		this.ascent = -rect.getY();
		this.descent = rect.getHeight() - ascent;
		this.tag = tagString;
		this.size = size;
		this.rot = rotation;
		// move to origin, swapping width and height for rotated tags
		if (rot == 1)
			rect.setRect(0, 0, rect.getHeight()
					+ TAG_PADDING, rect.getWidth() + TAG_PADDING);
		else
			rect.setRect(0, 0, rect.getWidth()
					+ TAG_PADDING, rect.getHeight() + TAG_PADDING);
	}

	public void drawTag() {
		double x = rect.getX();
		double y = rect.getY();
		this.g.setFont(this.font);
		this.g.setPaint(this.color);
		if (rot == 1) {
			// After a quarter turn, drawing at (y, -(x + descent)) places the baseline at device
			// point (x + descent, y), so the text reads downward inside the box. The turn is
			// undone right after.
			this.g.rotate(Math.PI / 2);
			this.g.drawString(tag, (float) (y + TAG_PADDING),
					(float) -(x + descent + TAG_PADDING));
			this.g.rotate(-Math.PI / 2);
			rect.setRect(x, y, rect.getWidth(), rect.getHeight());
		} else {
			this.g.drawString(tag, (float) (x + TAG_PADDING),
					(float) (y + ascent + TAG_PADDING));
			rect.setRect(x, y, rect.getWidth(), rect.getHeight());
		}
	}

	public void updateLocation(double x, double y) {
		// Moves the box without changing its size; drawTag paints at this position.
		rect.setRect(x, y, rect.getWidth(), rect.getHeight());
	}

	// @生成标签云所需要的数据
	@Override
	public String toString() {
		return tag + ";" + size + ";" + rect.getX() + "," + rect.getY() + ";"
				+ color.getRed() + "," + color.getGreen() + "," + color.getBlue()
				+ ";" + rot;
	}

	public String getTag() {
		return tag;
	}

	public int getSize() {
		return size;
	}

	public java.awt.Color getColor() {
		return color;
	}

	public int getRot() {
		return rot;
	}

	public java.awt.geom.Rectangle2D getRect() {
		return rect;
	}

	public void setRect(java.awt.geom.Rectangle2D rec) {
		rect = rec;
	}
}
