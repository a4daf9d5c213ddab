package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.shell.config.ShellHelper;
import com.sellalix.madurocom.net.action.MaduritoResponse;

import picocli.CommandLine;

/**
 * Base of the commands: the help option and the printing of the relay's response.
 */
public abstract class AbstractCommand {

    @CommandLine.Option(names = {"-h", "--help"}, usageHelp = true, description = "Show this help message and exit")
    private boolean help;

    protected void showResult(ShellHelper shellHelper, MaduritoResponse response) {
        if (response.isError()) {
            shellHelper.printError(response.getMsg());
        } else {
            shellHelper.printSuccess(response.getMsg());
        }
    }
}
