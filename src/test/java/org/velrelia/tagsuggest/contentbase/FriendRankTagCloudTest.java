/*
 * Tests FriendRankTagCloud on two word-count files written to Config.TEXTPATH. It checks the
 * answer string of createTagCloud and the colours it draws, a colour number other than 1, and
 * getSimilarity, which is called after loadFile has read both files.
 */
package org.velrelia.tagsuggest.contentbase;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.Config;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class FriendRankTagCloudTest {
	@Test
	void wordBothUseMostIsDrawnInTheSharedColour() throws Exception {
		// 数据 is the one shared word and outcounts every one-user word
		Files.write(Paths.get(Config.TEXTPATH + "unit_rank1.txt"), List.of("数据 120", "科学 90", "工程 80", "微博 60", "音乐 30"), UTF_8);
		Files.write(Paths.get(Config.TEXTPATH + "unit_rank2.txt"), List.of("数据 100", "旅行 90", "摄影 50", "美食 40"), UTF_8);

		String ans = new FriendRankTagCloud("unit_rank1.txt", "unit_rank2.txt", "unit_rank.png", 1, true, "1", "2").createTagCloud();

		// "1;5;4" reads as one shared word, five words in the first file and four in the second;
		// the "1;2;2" of the next test fits the same reading.
		assertEquals("1;5;4", ans);
		BufferedImage img = Images.read("/data/tmpimage/unit_rank.png");
		// Counts of an exact colour above 100 show that glyph interiors were filled in that
		// colour, not just their anti-aliased edges.
		assertTrue(Images.count(img, new Color(243, 102, 104)) > 100, "shared word not drawn");
		assertTrue(Images.count(img, new Color(71, 155, 201)) > 100);
		assertTrue(Images.count(img, new Color(138, 193, 108)) > 100);
	}

	@Test
	void otherColourNumberTakesTheOnlyPalette() throws Exception {
		Files.write(Paths.get(Config.TEXTPATH + "unit_rank3.txt"), List.of("数据 120", "科学 90"), UTF_8);
		Files.write(Paths.get(Config.TEXTPATH + "unit_rank4.txt"), List.of("数据 100", "旅行 90"), UTF_8);
		assertEquals("1;2;2", new FriendRankTagCloud("unit_rank3.txt", "unit_rank4.txt", "unit_rank2.png", 2, true, "1", "2").createTagCloud());
	}

	@Test
	void getSimilarityIsAPercentAlsoForLargeCounts() throws Exception {
		// 50000 * 50000 is past int
		Files.write(Paths.get(Config.TEXTPATH + "unit_rank5.txt"), List.of("甲 50000", "乙 2"), UTF_8);
		FriendRankTagCloud same = new FriendRankTagCloud("unit_rank5.txt", "unit_rank5.txt", "x.png", 1, true, "1", "2");
		same.loadFile();
		// 50000² is 2,500,000,000, which is above int's 2,147,483,647, so identical files must
		// still score 100 at counts this large.
		assertEquals(100, same.getSimilarity());
	}
}
