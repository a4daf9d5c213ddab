/*
 * Turns picocli parse errors into shell error output. It checks whether the first argument names
 * the command that failed to parse. If not, it prints an unknown-command hint; otherwise it prints
 * picocli's own message with a pointer to that command's help. It then logs the message and
 * returns exit code 0.
 */
package com.sellalix.madurito.shell.config.handlers;

import com.sellalix.madurito.shell.config.ShellHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
public class MaduritoParameterExceptionHandler implements CommandLine.IParameterExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(MaduritoParameterExceptionHandler.class);

    @Override
    public int handleParseException(final CommandLine.ParameterException ex, final String[] args) {
        // The failing command's name plus its aliases; a match on any of them means the user typed
        // a real command with bad options.
        Set<String> commandNames = new HashSet<>();
        commandNames.add(ex.getCommandLine()
                           .getCommandName());
        commandNames.addAll(Arrays.asList(ex.getCommandLine()
                                            .getCommandSpec()
                                            .aliases()));

        // Only args[0] is checked, so later tokens do not affect which branch runs.
        if (!commandNames.contains(args[0])) {
            String error = String.format("Unknown command: '%s'", args[0]);
            ex.getCommandLine()
              .getErr()
              .println(ShellHelper.getErrorMessage(error));
            ex.getCommandLine()
              .getErr()
              .println(ShellHelper.getErrorMessage("Type 'help' to list all available commands."));
        }
        else {
            ex.getCommandLine()
              .getErr()
              .println(ShellHelper.getErrorMessage(ex.getMessage()));

            String helpMessage = String.format("Type 'help %s' to get more info about the command.", args[0]);
            ex.getCommandLine()
              .getErr()
              .println(ShellHelper.getErrorMessage(helpMessage));
        }

        log.error(ex.getMessage());

        return 0;
    }
}
