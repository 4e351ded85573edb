/*
 * Tests TagCloud. createTagCloud turns a word-count file into a placement file in /data/tshirttext
 * and a cropped PNG in /data/tmpimage, and it still draws when the font file is missing. The
 * one-argument constructor re-renders a placement file from the working directory at three times
 * the size.
 */
package org.velrelia.tagsuggest.contentbase;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.Config;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;

class TagCloudTest {
	/**
	 * The palette 1 colours, counted exactly to see that glyphs were filled.
	 */
	private static final Color[] PALETTE_1 = { new Color(78, 138, 201), new Color(114, 190, 112), new Color(233, 79, 97) };

	@Test
	void createTagCloudWritesPlacementsAndCroppedImage() throws Exception {
		Files.write(Paths.get(Config.TEXTPATH + "OUTunit_cloud.txt"), List.of("微博 90", "音乐 60", "电影 30", "旅行 10"), UTF_8);
		new TagCloud("OUTunit_cloud.txt", "unit_cloud.png", 1, true).createTagCloud();

		// "OUT" is dropped from the placement file's name
		List<String> lines = Files.readAllLines(Paths.get("/data/tshirttext/unit_cloud.txt"), UTF_8);
		// Three header lines of "1" come first, then one line per word: 3 + 4 = 7.
		assertEquals(List.of("1", "1", "1"), lines.subList(0, 3));
		assertEquals(7, lines.size());
		// the most frequent word comes first, horizontal, at MAXSIZE
		assertTrue(lines.get(3).matches("微博;34;[0-9.]+,[0-9.]+;\\d+,\\d+,\\d+;0"), lines.get(3));

		BufferedImage img = Images.read("/data/tmpimage/unit_cloud.png");
		// Both sides under 700 show the image was cropped around the placed words.
		assertTrue(img.getWidth() < 700 && img.getHeight() < 700);
		int inked = 0;
		for (Color c : PALETTE_1)
			inked += Images.count(img, c);
		assertTrue(inked > 500, "palette pixels: " + inked);
	}

	@Test
	void createTagCloudWithoutTheFontFileStillDraws() throws Exception {
		Path font = Paths.get("/data/weibo/fonts/msyhbd.ttf"), aside = Paths.get("/data/weibo/fonts/msyhbd.ttf.aside");
		Path image = Paths.get("/data/tmpimage/unit_nofont.png");
		Files.write(Paths.get(Config.TEXTPATH + "unit_nofont.txt"), List.of("微博 90", "音乐 60"), UTF_8);
		// The image is deleted first, so the existence check proves this run wrote it.
		Files.deleteIfExists(image);
		// The font is moved aside and put back in finally, so later tests still find it even if
		// drawing throws.
		Files.move(font, aside);
		try {
			new TagCloud("unit_nofont.txt", "unit_nofont.png", 1, true).createTagCloud();
		} finally {
			Files.move(aside, font);
		}
		assertTrue(Files.exists(image));
	}

	@Test
	void rerenderOfWrittenPlacementFileShowsEveryTagAtThreeTimesTheSize() throws Exception {
		Files.write(Paths.get(Config.TEXTPATH + "OUTunit_rerender.txt"), List.of("数据 80", "科学 50", "标签 20"), UTF_8);
		new TagCloud("OUTunit_rerender.txt", "unit_rerender.png", 1, true).createTagCloud();
		// the re-render reads its file from the working directory
		Path file = Paths.get("unit_rerender.txt");
		Files.copy(Paths.get("/data/tshirttext/unit_rerender.txt"), file, StandardCopyOption.REPLACE_EXISTING);
		List<String> lines;
		try {
			// The one-argument constructor reads the copied file and writes
			// /data/tmpimage/unit_rerender.txt.png.
			new TagCloud("unit_rerender.txt");
			lines = Files.readAllLines(file, UTF_8);
		} finally {
			Files.delete(file);
		}
		BufferedImage cloud = Images.read("/data/tmpimage/unit_rerender.png");
		BufferedImage big = Images.read("/data/tmpimage/unit_rerender.txt.png");
		// Each side may differ from exactly three times the cloud's by up to a tenth of the
		// cloud's side.
		assertEquals(3.0 * cloud.getWidth(), big.getWidth(), 0.1 * cloud.getWidth(), "width");
		assertEquals(3.0 * cloud.getHeight(), big.getHeight(), 0.1 * cloud.getHeight(), "height");

		// "tag;size;x,y;r,g,b;rot": each tag's colour fills the start of its tripled box, which is
		// placed relative to the top left corner of all boxes
		List<String[]> tags = lines.subList(3, lines.size()).stream().map(l -> l.split("[;,]")).toList();
		// Split on ";" and ",", each line after the header gives word, size, x, y, r, g, b and
		// rotation at indices 0 to 7.
		assertEquals(3, tags.size());
		double minX = tags.stream().mapToDouble(t -> Double.parseDouble(t[2])).min().getAsDouble();
		double minY = tags.stream().mapToDouble(t -> Double.parseDouble(t[3])).min().getAsDouble();
		for (String[] t : tags) {
			// A tag at x 120.5 with minX 100.5 starts at pixel 60 of the big image.
			int x = (int) (3 * (Double.parseDouble(t[2]) - minX)), y = (int) (3 * (Double.parseDouble(t[3]) - minY));
			// A tag of size 34 gets a 204-pixel box, clipped where it would pass the image edge.
			int side = 6 * Integer.parseInt(t[1]);
			BufferedImage box = big.getSubimage(x, y, Math.min(side, big.getWidth() - x), Math.min(side, big.getHeight() - y));
			Color c = new Color(Integer.parseInt(t[4]), Integer.parseInt(t[5]), Integer.parseInt(t[6]));
			assertTrue(Images.count(box, c) > 500, t[0]);
		}
	}
}
