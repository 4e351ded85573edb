/*
 * Builds one PNG from two images: the fixed banner chengyuforward.png on the left and a named
 * image from /data/tmpimage on the right. Both are stretched to 500 pixels high, and the result is
 * saved in the same folder under a timestamped name.
 */
package org.velrelia.tagsuggest.contentbase;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 类似于滤镜，把两张图片合并
 * 在本类中，是在原图上又画了一张图
 */
public class FinalImage {
	
	public String imgSave(String image) throws IOException {
		// 原图的地址
		String file = "/data/tmpimage/" + image;
			// 原图，之后要在这张图上画其他的图
		BufferedImage bimage = ImageIO.read(new File(file));
		int width = bimage.getWidth();
		// The height is fixed at 500 whatever the source height, so the original is scaled
		// vertically to fit.
		int height = 500;
		// 另一张图
		BufferedImage bimage2 = ImageIO.read(new File("/data/tmpimage/" + "chengyuforward" + ".png"));
		int width2 = 100;
		// 创建一张新的图，宽度为两张图片宽度之和
		BufferedImage outImage = new BufferedImage(width + width2, height, BufferedImage.TYPE_INT_RGB);
		// 创建画笔
		Graphics2D g = (Graphics2D) outImage.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// 把每张要合并的图片画上去，原图在x轴起始点为100，另一张图在x轴起始点为0
		g.drawImage(bimage2, 0, 0, width2, height, null);
		// The original keeps its own width but starts at x=100, right after the banner.
		g.drawImage(bimage, width2, 0, width, height, null);		
		g.dispose();
		// The returned name is the input name plus an underscore and the millisecond time, so
		// test1.png becomes test1.png_<millis>, with no extension added.
		image = image + "_" + System.currentTimeMillis();
		String outPath = "/data/tmpimage/" + image;
		// 保存之前生成的新图片
		ImageIO.write(outImage, "png", new File(outPath));
		return image;
	}
	
	public static void main(String[] args) {
		FinalImage test = new FinalImage();
		try {
			System.out.println(test.imgSave("test1.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
