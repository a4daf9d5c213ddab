/*
 * Wires the interactive shell as Spring beans: a startup banner, a JLine terminal, a picocli
 * CommandLine rooted at MaduritoCommands, and a line reader. The CommandLine bean feeds
 * MaduritoCompleter, which the reader uses for tab completion. The reader and the terminal writer
 * go into ShellHelper, which in turn backs ProgressCounter. Spring derives the creation order from
 * these parameter dependencies.
 */
package com.sellalix.madurito.shell.config;

import com.sellalix.madurito.shell.command.MaduritoCommands;

import java.io.IOException;
import java.nio.file.Path;

import org.jline.reader.LineReader;
import org.jline.reader.LineReader.Option;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.impl.DefaultParser;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.Banner;
import org.springframework.boot.ResourceBanner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

import picocli.CommandLine;
import picocli.CommandLine.IExecutionExceptionHandler;
import picocli.CommandLine.IFactory;
import picocli.CommandLine.IParameterExceptionHandler;

@Configuration
public class ShellConfiguration {
	private static final Logger log = LoggerFactory.getLogger(ShellConfiguration.class);

	@Bean
	public Banner resourceBanner(
			@Value("classpath:banner.txt") Resource resource) {
		return new ResourceBanner(resource);
	}

	/**
	 * On context shutdown Spring calls close, which releases the terminal.
	 */
	@Bean(destroyMethod = "close")
	public Terminal terminal() {
		try {
			return TerminalBuilder.builder().build();
		} catch (IOException e) {
			// A terminal I/O failure aborts context startup; only the message is kept, not the
			// original exception.
			throw new BeanCreationException("Could not create Terminal: " + e.getMessage());
		}
	}

	@Bean
	public CommandLine commandLine(
			IFactory factory,
			IExecutionExceptionHandler executionExceptionHandler,
			IParameterExceptionHandler parameterExceptionHandler) {

		// Subcommand names and enum values match in any case, option names must match exactly, and
		// unknown arguments are rejected. Parse and execution failures go to the injected
		// handlers.
		return new CommandLine(MaduritoCommands.class, factory)
				.setSubcommandsCaseInsensitive(true) // General config
				.setCaseInsensitiveEnumValuesAllowed(true)
				.setOptionsCaseInsensitive(false)
				.setUnmatchedArgumentsAllowed(false)
				.setExecutionExceptionHandler(executionExceptionHandler) // Exception handling
				.setParameterExceptionHandler(parameterExceptionHandler);
	}

	@Bean
	public ShellHelper shellHelper(
			Terminal terminal,
			MaduritoCompleter maduritoCompleter,
			@Value("${shell.history.file}") String historyFile) {
		// History is saved to the path from shell.history.file. LIST_MAX makes JLine ask before
		// listing more than 50 completion candidates.
		var reader =
				LineReaderBuilder.builder()
						.terminal(terminal)
						.completer(maduritoCompleter)
						.highlighter(new MaduritoHighlighter())
						.parser(new DefaultParser())
						.variable(LineReader.LIST_MAX, 50)
						.variable(LineReader.HISTORY_FILE, Path.of(historyFile))
						.build();

		// With INSERT_TAB off, tab triggers completion even on an empty line instead of inserting
		// a tab character.
		reader.unsetOpt(Option.INSERT_TAB);
		return new ShellHelper(reader, terminal.writer());
	}

	@Bean
	public ProgressCounter progressCounter(ShellHelper shellHelper) {
		return new ProgressCounter(shellHelper);
	}
}
