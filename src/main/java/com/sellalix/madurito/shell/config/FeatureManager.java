/*
 * Records the commands marked as unsupported, stored as lowercase hyphenated names, and answers
 * exact-match lookups against that set.
 */
package com.sellalix.madurito.shell.config;

import com.sellalix.madurocom.net.command.CommandType;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class FeatureManager {

	private final Set<String> unsupportedCommands = new HashSet<>();

	public void addUnsupportedCommand(CommandType command) {
		// For example, LIST_ITEMS is stored as list-items; isUnsupported does not normalise its
		// argument.
		String normalizedCommand = command.name().toLowerCase().replace("_", "-");
		this.unsupportedCommands.add(normalizedCommand);
	}

	public boolean isUnsupported(String command) {
		return unsupportedCommands.contains(command);
	}

}
