/*
 * Maps each prompt colour to its JLine AttributedStyle colour constant, which
 * toJlineAttributedStyle returns unchanged for styling output.
 */
package com.sellalix.madurito.shell.config;

import org.jline.utils.AttributedStyle;

public enum PromptColor {
	WHITE(AttributedStyle.WHITE),
	CYAN(AttributedStyle.CYAN),
	GREEN(AttributedStyle.GREEN),
	YELLOW(AttributedStyle.YELLOW),
	RED(AttributedStyle.RED);

	private final int value;

	PromptColor(int value) {
		this.value = value;
	}

	public int toJlineAttributedStyle() {
		return value;
	}
}
