package org.velrelia.tagsuggest.contentbase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Pixel counts for the image checks of the tests. */
class Images {
	static BufferedImage read(String path) throws IOException {
		BufferedImage img = ImageIO.read(new File(path));
		if (img == null)
			throw new IOException("not an image: " + path);
		return img;
	}

	/** Opaque pixels of exactly this colour; glyph interiors keep it, anti-aliased edges do not. */
	static int count(BufferedImage img, Color c) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == c.getRGB())
					n++;
		return n;
	}

	static void write(String path, int width, int height, Color c) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				img.setRGB(x, y, c.getRGB());
		ImageIO.write(img, "png", new File(path));
	}
}
