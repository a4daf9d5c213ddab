/*
 * Replaces the default syntax highlighting: the whole input line is drawn bold with a white
 * foreground, whatever it contains.
 */
package com.sellalix.madurito.shell.config;

import org.jline.reader.LineReader;
import org.jline.reader.impl.DefaultHighlighter;
import org.jline.utils.AttributedString;
import org.jline.utils.AttributedStyle;

public class MaduritoHighlighter extends DefaultHighlighter {

	@Override
	public AttributedString highlight(LineReader reader, String buffer) {
		return new AttributedString(
				buffer, AttributedStyle.BOLD.foreground(PromptColor.WHITE.toJlineAttributedStyle()));
	}

}
