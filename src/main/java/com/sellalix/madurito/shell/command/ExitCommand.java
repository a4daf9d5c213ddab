/*
 * Picocli command named exit, alias quit, whose call does nothing but return a fixed exit code.
 */
package com.sellalix.madurito.shell.command;

import java.util.concurrent.Callable;

import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
@CommandLine.Command(
        aliases = "quit",
        name = "exit",
        synopsisHeading = "%nUsage: ",
        header = "Exit the shell")
public class ExitCommand extends AbstractCommand implements Callable<Integer> {

    /**
     * Integer.MAX_VALUE, far above the usual small process exit codes.
     */
    public static final int SHELL_EXIT_CODE = Integer.MAX_VALUE;

    @Override
    public Integer call() {
        return SHELL_EXIT_CODE;
    }
}
