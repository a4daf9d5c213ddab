package com.sellalix.madurito.shell.config;

import java.io.PrintWriter;

/**
 * Spinner shown while a command waits for the relay: each call redraws it in place.
 */
public class ProgressCounter {

	private static final char[] SPINNER = {'|', '/', '-', '\\'};

	private final ShellHelper shellHelper;
	private int step;

	public ProgressCounter(ShellHelper shellHelper) {
		this.shellHelper = shellHelper;
	}

	public void display() {
		PrintWriter writer = shellHelper.getWriter();
		writer.print(ShellHelper.getInfoMessage(String.valueOf(SPINNER[step++ % SPINNER.length])) + "\r");
		writer.flush();
	}
}
