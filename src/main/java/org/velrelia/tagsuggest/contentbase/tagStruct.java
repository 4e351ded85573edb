package org.velrelia.tagsuggest.contentbase;

/** A word with its count in each user's list; val is the count used for sizing. */
public class tagStruct {
	public String word;
	public int val;
	public int valA;
	public int valB;

	public tagStruct(String word, int val) {
		this.word = word;
		this.val = val;
	}

	public tagStruct(String word, int valA, int valB) {
		this.word = word;
		this.valA = valA;
		this.valB = valB;
	}
}
