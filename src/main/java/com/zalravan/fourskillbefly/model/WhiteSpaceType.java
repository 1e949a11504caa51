/*
 * Mutable pair of text, empty by default, and an int counter starting at 0.
 */
package com.zalravan.fourskillbefly.model;

public class WhiteSpaceType {
	public String text = "";
	public int added = 0;
}
