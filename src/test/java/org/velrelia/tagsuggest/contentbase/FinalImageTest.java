/*
 * Checks that FinalImage.imgSave puts the chengyuforward.png strip to the left of a picture from
 * /data/tmpimage and saves the result under the input name plus an underscore and digits.
 */
package org.velrelia.tagsuggest.contentbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FinalImageTest {
	@Test
	void imgSavePutsTheStripLeftOfTheImage() throws Exception {
		Color green = new Color(10, 120, 30);
		Images.write("/data/tmpimage/unit_final.png", 60, 500, green);

		String name = new FinalImage().imgSave("unit_final.png");

		assertTrue(name.matches("unit_final\\.png_\\d+"), name);
		BufferedImage out = Images.read("/data/tmpimage/" + name);
		BufferedImage strip = Images.read("/data/tmpimage/chengyuforward.png");
		// The 160-pixel width is the 60-pixel input plus 100 pixels for the strip, so x = 50
		// samples the strip and x = 130 samples the green input.
		assertEquals(160, out.getWidth());
		assertEquals(500, out.getHeight());
		assertEquals(strip.getRGB(50, 250), out.getRGB(50, 250));
		assertEquals(green.getRGB(), out.getRGB(130, 250));
	}
}
