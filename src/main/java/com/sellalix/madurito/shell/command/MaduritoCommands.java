package com.sellalix.madurito.shell.command;

import org.springframework.stereotype.Component;

import picocli.CommandLine;
import picocli.shell.jline3.PicocliCommands;

/**
 * Groups the commands available in the interactive shell.
 *
 * @see PicocliCommands.ClearScreen Clear the screen
 * @see ExitCommand Exit the shell
 * @see CommandLine.HelpCommand Help about commands
 */
@Component
@CommandLine.Command(
        name = "",
        synopsisHeading = "",
        synopsisSubcommandLabel = "",
        commandListHeading = "AVAILABLE COMMANDS:%n",
        footerHeading = "%n",
        footer = "To get a more detailed info about a command execute:%n  - 'help <command>'%n  - '<command> -h'%n",
        subcommands = {
                PicocliCommands.ClearScreen.class,
                ExitCommand.class,
                CommandLine.HelpCommand.class,
                LocalSyslogForwardingCommand.class,
                MirrorCommand.class,
                SetupCommand.class,
                ShowCommand.class,
                StatusCommand.class,
                TestSendCommand.class,
        })
public class MaduritoCommands {
}
