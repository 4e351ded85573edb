/*
 * Turns punctuation and line ends into single spaces, then collapses whitespace runs and trims, so
 * microblog text is ready for segmentation.
 */
package org.velrelia.language.chinese;

/** Text clean-up for segmenting Chinese microblog text. */
public class LangUtils {

	// 中英文标点都换成一个空格：逗号只变成一个空格，含逗号的成语才能整条匹配
	public static String removePunctuationMarks(String text) {
		return text.replaceAll("[\\p{Punct}\\p{P}]", " ");
	}

	public static String removeLineEnds(String text) {
		return text.replaceAll("[\r\n]", " ");
	}

	/**
	 * Cleans up after the other two: "a，。b" becomes "a  b" and then "a b".
	 */
	public static String removeExtraSpaces(String text) {
		return text.replaceAll("\\s+", " ").trim();
	}
}
