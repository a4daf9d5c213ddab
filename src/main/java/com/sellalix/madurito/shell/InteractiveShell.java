/*
 * Runs the interactive REPL. execute prints the banner, removes each subcommand that the feature
 * manager marks unsupported, then loops reading lines and passing them to picocli. The loop ends
 * when a command returns the exit code or input ends. Filtering must come before the loop so that
 * removed commands can never be invoked. The shell helper's line features are disabled while each
 * line is processed and re-enabled afterwards.
 */
package com.sellalix.madurito.shell;

import com.sellalix.madurito.shell.command.ExitCommand;
import com.sellalix.madurito.shell.config.FeatureManager;
import com.sellalix.madurito.shell.config.ShellHelper;

import java.io.PrintStream;

import org.jline.reader.EndOfFileException;
import org.jline.reader.UserInterruptException;
import org.jline.terminal.Terminal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.Banner;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import picocli.CommandLine;

@Component
public class InteractiveShell {

    private static final Logger log = LoggerFactory.getLogger(InteractiveShell.class);

    private final Environment environment;
    private final Banner banner;
    private final Terminal terminal;
    private final ShellHelper shell;
    private final CommandLine commandLine;
    private final FeatureManager featureManager;


    public InteractiveShell(Terminal terminal, ShellHelper shell, CommandLine commandLine,
                            Environment environment, Banner banner, FeatureManager featureManager) {
        this.banner = banner;
        this.environment = environment;
        this.terminal = terminal;
        this.shell = shell;
        this.commandLine = commandLine;
        this.featureManager = featureManager;
    }

    public int execute() {
        showBanner();
        filterCommands();

        return enterShell();
    }

    private void showBanner() {
        banner.printBanner(environment, InteractiveShell.class, new PrintStream(terminal.output()));
    }

    /**
     * Removes the subcommands that the relay reports as unsupported.
     *
     * @see com.sellalix.madurito.shell.command.MaduritoCommands subcommands annotation
     */
    private void filterCommands() {
        // Subcommand names are the map's keys, and these are the strings checked against the
        // feature manager's unsupported set.
        for (String command : commandLine.getSubcommands().keySet()) {
            if (featureManager.isUnsupported(command)) {
                commandLine.getCommandSpec().removeSubcommand(command);
            }
        }
    }

    private int enterShell() {
        int commandExitCode = 0;

        // Prompt shown before each line is read.
        ShellHelper.CommandOption commandOption = ShellHelper.CommandOption.builder().text("DEVO-RELAY:>").build();

        // Only ExitCommand.SHELL_EXIT_CODE stops the loop; any other exit code, including a
        // failure code from a command, just returns to the prompt.
        while (commandExitCode != ExitCommand.SHELL_EXIT_CODE) {
            try {
                String line = shell.read(commandOption);
                // Re-enabled in the finally block, so features come back even when reading,
                // parsing or execution throws.
                shell.disableFeatures();

                String[] parsedLine = parseLine(line);
                if (parsedLine.length > 0) {
                    commandExitCode = commandLine.execute(parsedLine);
                }
            } catch (EndOfFileException | UserInterruptException e) {
                log.info("Terminating the shell");
                commandExitCode = ExitCommand.SHELL_EXIT_CODE;
            } catch (Exception e) {
                shell.printError(e.getMessage());
                log.error("Unknown error processing REPL", e);
            } finally {
                shell.enableFeatures();
            }
        }
        // Returns 0 whatever the last command returned.
        return 0;
    }

    private String[] parseLine(String line) {
        // Trims, then splits on runs of whitespace, so "  mirror   relay1 " becomes ["mirror",
        // "relay1"]. Quotes do not group words. A null or blank line gives an empty array, so
        // nothing is executed.
        return StringUtils.hasText(line) ? line.trim().split("\\s+") : new String[0];
    }
}
