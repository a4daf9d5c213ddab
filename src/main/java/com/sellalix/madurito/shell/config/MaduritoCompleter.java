/*
 * Supplies tab completion for the interactive shell from the picocli command model. complete takes
 * the first word as the subcommand name and branches on it. With no known subcommand and only one
 * word, it offers the root subcommands. With a known subcommand, a word starting with "-" is
 * completed against that subcommand's option names and option values. Any other word gets
 * positional parameter values plus nested subcommand names. Every suggestion is turned into a
 * JLine Candidate by addCandidates.
 */
package com.sellalix.madurito.shell.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;
import org.jline.reader.impl.completer.ArgumentCompleter;
import org.jline.reader.impl.completer.NullCompleter;
import org.jline.utils.AttributedString;
import org.springframework.stereotype.Component;

import picocli.CommandLine;
import picocli.CommandLine.Model.OptionSpec;
import picocli.CommandLine.Model.PositionalParamSpec;

@Component
public class MaduritoCompleter extends ArgumentCompleter implements Completer {

	private final CommandLine cmd;

	public MaduritoCompleter(CommandLine cmd) {
		// The delegate completer is never used, because complete is overridden and builds every
		// candidate from the CommandLine model.
		super(NullCompleter.INSTANCE);
		this.cmd = cmd;
	}

	@Override
	public void complete(
			LineReader reader, final ParsedLine commandLine, final List<Candidate> candidates) {
		// Unknown subcommands that already have further words fall through both branches below, so
		// they get no suggestions.
		if (commandLine == null || candidates == null) {
			return;
		}
		List<String> words = commandLine.words();
		String subCommand = words.get(0);
		String currentWord = commandLine.word();
		CommandLine subCommandLine = findSubcommandLine(subCommand);
		if (subCommandLine == null && words.size() <= 1) {
			// no subcommand has been typed yet: suggest them
			completeSubCommand(cmd, candidates);
		} else if (subCommandLine != null) {
			if (currentWord.startsWith("-")) {
				// autocomplete option
				completeOption(currentWord, commandLine, subCommandLine, candidates);
			} else {
				// it is not an option: it can be a param or another command
				completeParameter(currentWord, commandLine, subCommandLine, candidates);
				// Nested subcommand names are offered next to the parameter values, so both appear
				// in the same list.
				completeSubCommand(subCommandLine, candidates);
			}
		}
	}

	private void completeSubCommand(CommandLine cmd, List<Candidate> candidates) {
		addCandidates(candidates, cmd.getSubcommands().keySet(), "", "", true);
	}

	private void completeOption(String currentWord,
			ParsedLine commandLine,
			CommandLine subCommandLine,
			List<Candidate> candidates) {
		// Only the text before the cursor is matched, so characters after the cursor in the same
		// word are ignored.
		String buffer = currentWord.substring(0, commandLine.wordCursor());
		for (OptionSpec option : subCommandLine.getCommandSpec().options()) {
			List<String> optionNames = Arrays.asList(option.names());
			// Flags with arity 0 and multi-value options complete as bare names. Only single-value
			// options get the "=" form and value completion.
			if (option.arity().max() != 1) {
				optionNames.stream().filter(n -> n.startsWith(buffer)).forEach(n -> addCandidate(candidates, n, "", "", true));
			} else {
				completeOptionArity1(buffer, option, candidates);
			}
		}
	}

	private void completeOptionArity1(String buffer, OptionSpec option, List<Candidate> candidates) {
		int posEquals = buffer.indexOf('=');
		List<String> optionNames = List.of(option.names());
		if (posEquals < 0) {
			// For example, the buffer "--fo" yields "--format=" with complete false, so no space
			// is added and the value can be typed right after "=".
			optionNames.stream().filter(n -> n.startsWith(buffer)).forEach(n -> addCandidate(candidates, n, "", "=", false));
		} else {
			String prefix = buffer.substring(0, posEquals);
			String suffix = buffer.substring(posEquals + 1);
			// The text before "=" must equal one of this option's names exactly. Otherwise this
			// option adds no value candidates.
			Optional<String> optionName = optionNames.stream().filter(prefix::equals).findFirst();
			if (optionName.isPresent() && option.completionCandidates() != null) {
				for (String cc : option.completionCandidates()) {
					if (cc.startsWith(suffix)) {
						// For example, "--format=j" with the candidate json inserts
						// "--format=json", while the list displays just json.
						addCandidate(candidates, cc, buffer.substring(0, posEquals + 1), "", true);
					}
				}
			}
		}
	}

	private void completeParameter(
			String currentWord,
			ParsedLine commandLine,
			CommandLine subCommandLine,
			List<Candidate> candidates) {
		// autocomplete param value
		String buffer = currentWord.substring(0, commandLine.wordCursor());
		for (PositionalParamSpec param : subCommandLine.getCommandSpec().positionalParameters()) {
			// Word 0 is the subcommand, so positional index 0 corresponds to word 1. That is why
			// one is subtracted from the word index.
			if (param.index().contains(commandLine.wordIndex() - 1) && param.completionCandidates() != null) {
				for (String candidate : param.completionCandidates()) {
					if (candidate.startsWith(buffer)) {
						addCandidate(candidates, candidate, "", "", true);
					}
				}
			}
		}
	}

	private CommandLine findSubcommandLine(String subcommand) {
		return cmd.getSubcommands().get(subcommand);
	}

	private void addCandidate(
			List<Candidate> allCandidates,
			String newCandidate,
			String preFix,
			String postFix,
			boolean complete) {
		addCandidates(allCandidates, Collections.singletonList(newCandidate), preFix, postFix, complete);
	}

	private void addCandidates(
			List<Candidate> allCandidates,
			Iterable<String> newCandidates,
			String preFix,
			String postFix,
			boolean complete) {
		for (String s : newCandidates) {
			// The inserted value carries the prefix and suffix with ANSI codes stripped, while the
			// display shows the bare name. complete decides whether JLine adds a space after
			// acceptance.
			allCandidates.add(
					new Candidate(
							AttributedString.stripAnsi(preFix + s + postFix),
							s,
							null,
							null,
							null,
							null,
							complete
					));
		}
	}

}
