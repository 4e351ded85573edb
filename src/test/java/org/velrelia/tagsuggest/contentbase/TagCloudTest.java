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
import java.util.List;

import org.junit.jupiter.api.Test;

class TagCloudTest {
	private static final Color[] PALETTE_1 = { new Color(78, 138, 201), new Color(114, 190, 112), new Color(233, 79, 97) };

	@Test
	void createTagCloudWritesPlacementsAndCroppedImage() throws Exception {
		Files.write(Paths.get(Config.TEXTPATH + "OUTunit_cloud.txt"), List.of("微博 90", "音乐 60", "电影 30", "旅行 10"), UTF_8);
		new TagCloud("OUTunit_cloud.txt", "unit_cloud.png", 1, true).createTagCloud();

		// "OUT" is dropped from the placement file's name
		List<String> lines = Files.readAllLines(Paths.get("/data/tshirttext/unit_cloud.txt"), UTF_8);
		assertEquals(List.of("1", "1", "1"), lines.subList(0, 3));
		assertEquals(7, lines.size());
		// the most frequent word comes first, horizontal, at MAXSIZE
		assertTrue(lines.get(3).matches("微博;34;[0-9.]+,[0-9.]+;\\d+,\\d+,\\d+;0"), lines.get(3));

		BufferedImage img = Images.read("/data/tmpimage/unit_cloud.png");
		assertTrue(img.getWidth() < 700 && img.getHeight() < 700);
		int inked = 0;
		for (Color c : PALETTE_1)
			inked += Images.count(img, c);
		assertTrue(inked > 500, "palette pixels: " + inked);
	}

	@Test
	void rerenderOfPlacementFileDrawsItsTagsCropped() throws Exception {
		Path file = Paths.get("unit_rerender.txt");
		Files.write(file, List.of("1", "1", "1", "数据;10;10.0,20.0;200,0,0;0", "科学;8;70.0,10.0;0,0,200;1"), UTF_8);
		try {
			new TagCloud("unit_rerender.txt");
		} finally {
			Files.delete(file);
		}
		BufferedImage img = Images.read("/data/tmpimage/unit_rerender.txt.png");
		assertTrue(img.getWidth() < 700 && img.getHeight() < 700, img.getWidth() + "x" + img.getHeight());
		assertTrue(Images.count(img, new Color(200, 0, 0)) > 100);
		assertTrue(Images.count(img, new Color(0, 0, 200)) > 100);
	}
}
