package org.velrelia.tagsuggest.contentbase;

import java.awt.Color;
import java.awt.Graphics2D;

/** The idiom cloud: a TagCloud whose tags are drawn as TagCY. */
public class TagCloudChengyu extends TagCloud {

	public TagCloudChengyu(String filePath, String imagePath, int colorNum, boolean horizontalPrefer)
	{
		super(filePath, imagePath, colorNum, horizontalPrefer);
	}

	@Override
	protected Tag createTag(Graphics2D g, int size, String tagString, Color color, int rot, double fontzoom)
	{
		return new TagCY(g, size, tagString, color, rot, fontzoom);
	}
}
