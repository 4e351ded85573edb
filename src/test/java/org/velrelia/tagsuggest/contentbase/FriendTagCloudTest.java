/*
 * Tests FriendTagCloud end to end against word files under Config.TEXTPATH, head images given as
 * URLs, and the friend_similarity table. The cases are drawn heads, fallback heads, empty and
 * missing files, the similarity formula, the folder check in loadFile, and the upsert in DataDB.
 * The table is shared across runs, so ranks are checked against whatever rows it holds.
 */
package org.velrelia.tagsuggest.contentbase;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.Config;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FriendTagCloudTest {
	private static void words(String name, String... lines) throws Exception {
		Files.write(Paths.get(Config.TEXTPATH + name), List.of(lines), UTF_8);
	}

	/**
	 * Every cloud built here uses colour number 1 and passes true for horizontalPrefer.
	 */
	private static FriendTagCloud cloud(String a, String b, String image, String url1, String url2, String id1, String id2) {
		return new FriendTagCloud(a, b, image, 1, true, url1, url2, id1, id2);
	}

	/** Similarities stored for the pair, or for every pair when id1 is 0. */
	private static List<Integer> stored(long id1, long id2) throws Exception {
		// An id1 of 0 drops the WHERE clause, so parameters are bound only when the query filters
		// by pair.
		String sql = "SELECT similarity FROM friend_similarity" + (id1 == 0 ? "" : " WHERE id1 = ? AND id2 = ?");
		List<Integer> values = new ArrayList<Integer>();
		try (Connection c = DriverManager.getConnection(Config.DB_URL, Config.DB_USER, Config.DB_PASSWORD);
				PreparedStatement ps = c.prepareStatement(sql)) {
			if (id1 != 0) {
				ps.setLong(1, id1);
				ps.setLong(2, id2);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					values.add(rs.getInt(1));
			}
		}
		return values;
	}

	@Test
	void createTagCloudDrawsHeadsAndRanksTheStoredSimilarity() throws Exception {
		words("unit_fa.txt", "电影 150", "音乐 120", "旅行 90", "摄影 70", "咖啡 50", "读书 40");
		words("unit_fb.txt", "音乐 140", "美食 110", "电影 80", "游戏 60", "动漫 35");
		Color red = new Color(220, 20, 20), blue = new Color(20, 20, 220);
		// The heads are solid 50×50 squares in two distinct colours, so a single pixel shows which
		// user's head landed on which side.
		File head1 = File.createTempFile("head", ".png"), head2 = File.createTempFile("head", ".png");
		Images.write(head1.getPath(), 50, 50, red);
		Images.write(head2.getPath(), 50, 50, blue);
		// The rows at 0 and 100 make the rank check possible: any positive similarity has the 0
		// row below it, and the pair's own row is never below itself.
		new DataDB(9100000001L, 9100000002L, 0).store(1000L);
		new DataDB(9100000003L, 9100000004L, 100).store(1000L);

		String ans = cloud("unit_fa.txt", "unit_fb.txt", "unit_friend.png", head1.toURI().toString(),
				head2.toURI().toString(), "9100000005", "9100000006").createTagCloud();

		String[] parts = ans.split(";");
		int similarity = Integer.parseInt(parts[0]);
		assertEquals(List.of(similarity), stored(9100000005L, 9100000006L));
		List<Integer> all = stored(0, 0);
		long lower = all.stream().filter(v -> v < similarity).count();
		assertTrue(lower > 0 && lower < all.size());
		// The rank must equal the percentage of all stored rows that are strictly below the new
		// value, counted here apart from getRank.
		assertEquals(100.0 * lower / all.size(), Double.parseDouble(parts[1]), 1e-9);

		BufferedImage img = Images.read("/data/tmpimage/unit_friend.png");
		// The first head is on the left and the second is at the same height, 50 pixels in from
		// the right edge.
		assertEquals(red.getRGB(), img.getRGB(50, 30));
		assertEquals(blue.getRGB(), img.getRGB(img.getWidth() - 50, 30));
		assertEquals(0xFF72BE70, img.getRGB(img.getWidth() - 5, 58));
		// (233, 79, 97) is the colour of words that both users have.
		assertTrue(Images.count(img, new Color(233, 79, 97)) > 100, "shared words not drawn");
	}

	@Test
	void createTagCloudFallsBackToDefaultHeadAndTheOnlyPalette() throws Exception {
		words("unit_ha.txt", "电影 150", "音乐 120", "旅行 90");
		words("unit_hb.txt", "音乐 140", "美食 110");
		// The empty .jpg is not an image, so, like the malformed address, it must fall back to
		// /data/headimage/default.jpg.
		File empty = File.createTempFile("head", ".jpg");

		// colour number 2, a malformed head address and a head that is no image
		new FriendTagCloud("unit_ha.txt", "unit_hb.txt", "unit_heads.png", 2, true, "no address", empty.toURI().toString(),
				"9100000007", "9100000008").createTagCloud();

		BufferedImage img = Images.read("/data/tmpimage/unit_heads.png");
		int head = Images.read("/data/headimage/default.jpg").getRGB(25, 25);
		// Both sides match the same pixel of the default head, so each bad head was replaced;
		// colour number 2 still draws shared words in the same colour as number 1.
		assertEquals(head, img.getRGB(50, 30));
		assertEquals(head, img.getRGB(img.getWidth() - 50, 30));
		assertTrue(Images.count(img, new Color(233, 79, 97)) > 100, "shared words not drawn");
	}

	@Test
	void createTagCloudWithoutWordsOrWithoutItsFile() throws Exception {
		words("unit_empty1.txt");
		words("unit_empty2.txt");
		String head = "file:/data/headimage/default.jpg";

		new FriendTagCloud("unit_empty1.txt", "unit_empty2.txt", "unit_empty.png", 1, true, head, head, "9100000009", "9100000010").createTagCloud();
		// nothing placed: the whole canvas, shifted down by the banner's 70 pixels
		BufferedImage img = Images.read("/data/tmpimage/unit_empty.png");
		assertEquals(2000, img.getWidth());
		assertEquals(2070, img.getHeight());

		FriendTagCloud missing = new FriendTagCloud("unit_none.txt", "unit_empty2.txt", "unit_none.png", 1, true, head, head, "9100000011", "9100000012");
		// The missing file fails with UncheckedIOException before any row is stored, so the pair
		// has no row afterwards.
		assertThrows(UncheckedIOException.class, missing::createTagCloud);
		assertEquals(List.of(), stored(9100000011L, 9100000012L));
	}

	@Test
	void getSimilarityWeighsOverlapAndCapsAt100() throws Exception {
		words("unit_s1.txt", "甲 4", "乙 1");
		words("unit_s2.txt", "甲 1", "丙 9");
		words("unit_s3.txt", "丁 4", "戊 1");
		// ratio 2 / sqrt(5 * 10); 100 * (1/2)^0.2 * ratio^(1/3) = 57.1, then ^1.05
		assertEquals(69, similarity("unit_s1.txt", "unit_s2.txt"));
		// The power in the note above gives about 69.96, and the expected 69 shows the fraction is
		// dropped, not rounded. Identical lists reach the cap of 100, and lists with no common
		// word score 0.
		assertEquals(100, similarity("unit_s1.txt", "unit_s1.txt"));
		assertEquals(0, similarity("unit_s1.txt", "unit_s3.txt"));
		// 50000 * 50000 is past int
		words("unit_s4.txt", "甲 50000");
		assertEquals(100, similarity("unit_s4.txt", "unit_s4.txt"));
	}

	private static int similarity(String a, String b) {
		FriendTagCloud c = cloud(a, b, "x.png", "file:/x", "file:/y", "1", "2");
		c.loadFile();
		return c.getSimilarity();
	}

	@Test
	void fileInRefusesNameLeavingItsFolder() {
		FriendTagCloud c = cloud("../model/emotions.txt", "unit_s1.txt", "x.png", "file:/x", "file:/y", "1", "2");
		// The name climbs out of Config.TEXTPATH into the model folder, and loadFile rejects it
		// with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, c::loadFile);
	}

	@Test
	void storingPairAgainReplacesItsSimilarity() throws Exception {
		new DataDB(9200000001L, 9200000002L, 10).store(1000L);
		new DataDB(9200000001L, 9200000002L, 90).store(1000L);
		assertEquals(List.of(90), stored(9200000001L, 9200000002L));
	}
}
