/*
 * Tests SMTWeiboChengyu on text files under Config.TEXTPATH. It covers the answer string, OUT file
 * and idiom cloud of suggestTwoScore, its error answers, the shirt picture from createOneByTwo,
 * the folder limit of deleteImage, idiom segmentation and the clean-up of microblog text.
 */
package org.velrelia.tagsuggest.contentbase;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.Config;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SMTWeiboChengyuTest {
	private static SMTWeiboChengyu smt;

	@BeforeAll
	static void loadModel() throws IOException {
		// One instance serves every test; its constructor declares IOException.
		smt = new SMTWeiboChengyu();
	}

	private static void text(String name, String... lines) throws IOException {
		Files.write(Paths.get(Config.TEXTPATH + name + ".txt"), List.of(lines), UTF_8);
	}

	@Test
	void suggestTwoScoreWritesOutFileScoresAndIdiomCloud() throws Exception {
		// each idiom once: equal counts, which must still draw a cloud
		text("unit_cy", "不入虎穴，焉得虎子，我们出发！", "这真是一举两得的好事abc");

		String ans = smt.suggestTwoScore("unit_cy", "小王", 1);

		// The answer holds the image name, the score, the idioms per 100 characters and a share
		// message; mode 1 words the message in the first person.
		assertEquals("unit_cy.png;1;8.333;我的成语控水平指数为1，原创微博中每100字使用成语8.333个。赶紧来测试你的吧~", ans);
		List<String> out = Files.readAllLines(Paths.get(Config.TEXTPATH + "OUTunit_cy.txt"), UTF_8);
		assertEquals(2, out.size());
		// The saying keeps its comma in the OUT file, though segmentation sees it with a space.
		assertTrue(out.contains("不入虎穴，焉得虎子 1000 1"), out.toString());
		assertTrue(out.contains("一举两得 1000 0"), out.toString());
		BufferedImage img = Images.read("/data/tmpimage/unit_cy.png");
		// A width under 700 shows the canvas was cropped around placed idioms, even with equal
		// counts.
		assertTrue(img.getWidth() < 700, "no idiom placed");
		int opaque = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) >>> 24) == 255)
					opaque++;
		assertTrue(opaque > 500, "opaque pixels: " + opaque);

		assertTrue(smt.suggestTwoScore("unit_cy", "小王", 2).endsWith(";@小王 的成语控水平指数为1，原创微博中每100字使用成语8.333个。赶紧来测试你的吧~"));
	}

	@Test
	void suggestTwoScoreErrorPaths() throws Exception {
		assertEquals("chengyuerror1.png", smt.suggestTwoScore("error1", "小王", 1));
		assertEquals("chengyuerror2.png", smt.suggestTwoScore("error2", "小王", 1));
		text("unit_cy_few", "做事要实事求是。", "今天天气很好");
		// One idiom gives score 0 and chengyuerror1.png but still reports a rate: 7.692 ≈ 100 /
		// 13, and the two lines hold 13 characters once punctuation is gone.
		assertEquals("chengyuerror1.png;0;7.692;我还不是一个成语控。赶紧来测试你的吧~", smt.suggestTwoScore("unit_cy_few", "小王", 1));
		// A name that climbs out of the text folder raises IOException.
		assertThrows(IOException.class, () -> smt.suggestTwoScore("../model/emotions", "小王", 1));
	}

	@Test
	void createOneByTwoCentresTheCloudOnTheShirt() throws Exception {
		Color shirt = new Color(30, 60, 200), cloud = new Color(200, 40, 40);
		Images.write("/data/tmpimage/unit_shirt.png", 200, 200, shirt);
		Images.write("/data/tmpimage/unit_cloudimg.png", 100, 100, cloud);

		String name = smt.createOneByTwo("unit_shirt.png", "unit_cloudimg.png");

		// The name is the cloud image's name without .png, then "cloth", digits and .jpg.
		assertTrue(name.matches("unit_cloudimgcloth\\d+\\.jpg"), name);
		BufferedImage img = Images.read("/data/tmpimage/" + name);
		assertEquals(400, img.getWidth());
		assertEquals(400, img.getHeight());
		// The output is a lossy JPEG, so colours are compared within a total channel difference
		// under 30. The shirt fills the corner, and the cloud sits on the middle column a little
		// above centre.
		assertClose(shirt, img.getRGB(20, 20));
		assertClose(cloud, img.getRGB(200, 185));
		assertThrows(IOException.class, () -> smt.createOneByTwo("unit_shirt.png", "../headimage/default.jpg"));
	}

	private static void assertClose(Color expected, int rgb) {
		Color c = new Color(rgb);
		assertTrue(Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
				+ Math.abs(c.getBlue() - expected.getBlue()) < 30, c + " is not " + expected);
	}

	@Test
	void deleteImageOnlyInsideTmpimage() throws Exception {
		File inside = new File("/data/tmpimage/unit_delete.png");
		File outside = new File("/data/tshirttext/unit_keep.png");
		Files.write(inside.toPath(), new byte[] { 1 });
		Files.write(outside.toPath(), new byte[] { 1 });

		smt.deleteImage("unit_delete.png");
		smt.deleteImage("../tshirttext/unit_keep.png");

		// The file outside /data/tmpimage survives, and its name raises no exception.
		assertFalse(inside.exists());
		assertTrue(outside.exists());
	}

	@Test
	void segmentTakesLongestIdiomLatinRunsAndSpaces() {
		// The longest idiom match wins, a run of Latin letters and digits stays one segment, and
		// other characters stand alone.
		assertArrayEquals(new String[] { "不", "能", "守株待兔" }, smt.segment("不能守株待兔"));
		assertArrayEquals(new String[] { "一举两得", "abc12", "好" }, smt.segment("一举两得abc12好"));
		// the saying with a space where its comma was is one segment; other spaces only separate
		assertArrayEquals(new String[] { "不入虎穴 焉得虎子", "真" }, smt.segment("不入虎穴 焉得虎子 真"));
		// Half a saying is no idiom, so it falls back to single characters.
		assertArrayEquals(new String[] { "不", "入", "虎", "穴", "好" }, smt.segment("不入虎穴 好"));
	}

	@Test
	void dealWithWeiboTextStripsRetweetsMentionsLinksAndEmoticons() {
		// A mention is cut up to the space after it, bracketed emoticons and the link go, and
		// everything from "//@" on is dropped.
		assertEquals("好事一举两得真的看", smt.dealWithWeiboText("好事一举两得@小明 真的[哈哈]看http://t.cn/x1//@老王:转发"));
		assertEquals("半途而废", smt.dealWithWeiboText("半途而废@小明"));
		assertEquals("", smt.dealWithWeiboText("[泪]好"));
	}
}
