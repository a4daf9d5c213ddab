/*
 * Handles exceptions thrown while a picocli command runs. A JLine interrupt or end-of-input is
 * reported on the command's error stream as a cancellation warning. Any other exception is printed
 * as an error and logged. Both paths return the command spec's configured exit code.
 */
package com.sellalix.madurito.shell.config.handlers;

import com.sellalix.madurito.shell.config.ShellHelper;

import java.util.Objects;

import org.jline.reader.EndOfFileException;
import org.jline.reader.UserInterruptException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
public class MaduritoExecutionExceptionHandler implements CommandLine.IExecutionExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(MaduritoExecutionExceptionHandler.class);

    @Override
    public int handleExecutionException(final Exception ex, final CommandLine commandLine, final CommandLine.ParseResult parseResult) {

        // JLine throws these when the user interrupts or ends input during line reading, so they
        // are not treated as failures.
        if (ex instanceof UserInterruptException || ex instanceof EndOfFileException) {
            String error = String.format("Command %s was cancelled", commandLine.getCommandName());
            String errorMsg = ShellHelper.getWarningMessage(error);
            commandLine.getErr()
                       .println(errorMsg);
        }
        else {
            commandLine.getErr()
                       .println(ShellHelper.getErrorMessage(Objects.toString(ex.getMessage(), ex.toString())));

            // The exception has no matching placeholder, so SLF4J logs it with its stack trace.
            log.error("Error executing command {}: {}", commandLine.getCommandName(), ex.getMessage(), ex);
        }

        return commandLine.getCommandSpec()
                          .exitCodeOnExecutionException();
    }
}
