/*
 * Groups the show subcommands under one parent command. Run without a subcommand, it prints its
 * own usage, which lists config, to the shell helper's writer.
 */
package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.shell.config.ShellHelper;

import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
@CommandLine.Command(name = "show", header = "Shows info about the relay", synopsisHeading = "%nUsage: ",
    subcommands = ShowConfigCommand.class)
public class ShowCommand extends AbstractCommand implements Runnable {

    private final ShellHelper shellHelper;

    public ShowCommand(ShellHelper shellHelper) {
        this.shellHelper = shellHelper;
    }

    @Override
    public void run() {
        new CommandLine(this).usage(shellHelper.getWriter());
    }

}
