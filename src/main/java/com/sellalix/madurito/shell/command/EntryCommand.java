/*
 * Root picocli command. call first probes the relay through MaduroClient.connect and records every
 * returned command type as unsupported in the FeatureManager. It then runs a non-interactive
 * auto-setup from a file or starts the interactive shell. The probe must come first, because it
 * sets the client's host and port for all later calls and fills the set that the shell's command
 * filtering reads. If the probe fails, call prints the target address with hints and returns 1.
 */
package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.client.MaduroClient;
import com.sellalix.madurito.shell.InteractiveShell;
import com.sellalix.madurito.shell.config.FeatureManager;
import com.sellalix.madurito.shell.config.ShellHelper;
import com.sellalix.madurocom.net.command.CommandType;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import picocli.CommandLine;

/**
 * The main command line command. Contains options and methods to start the relay both interactive an automatically
 */
@Component
@CommandLine.Command(name = "devo-ng-relay-cli")
public class EntryCommand extends AbstractCommand implements Callable<Integer> {

    private static final Logger log = LoggerFactory.getLogger(EntryCommand.class);

    /**
     * When the option is absent, picocli injects the default, so canConnect always has a host; the
     * same applies to the port below.
     */
    @CommandLine.Option(
            names = "--host",
            defaultValue = "localhost",
            showDefaultValue = CommandLine.Help.Visibility.ALWAYS,
            description = "Host where the ng-relay is located")
    private String host;

    @CommandLine.Option(
            names = "--port",
            defaultValue = "12998",
            showDefaultValue = CommandLine.Help.Visibility.ALWAYS,
            description = "Port to connect to the ng-relay")
    private int port;

    /**
     * Non-exclusive group: the whole group is optional, so this field stays null when neither
     * option is given, but --force without --autosetup fails parsing because --autosetup is
     * required within the group.
     */
    @CommandLine.ArgGroup(exclusive = false)
    private AutosetupArgs autosetupArgs;
    private final FeatureManager featureManager;
    private final InteractiveShell interactiveShell;
    private final ShellHelper shellHelper;
    private final MaduroClient maduroClient;
    private final SetupCommand setupCommand;

    private static class AutosetupArgs {

        @CommandLine.Option(names = {"-a", "--autosetup"}, required = true, description =
                "File containing all the values to setup a ng-relay")
        private File autosetup;

        @CommandLine.Option(names = {"-f", "--force"}, description = "Force to (re-)setup a ng-relay already configured")
        private boolean force;
    }

    public EntryCommand(MaduroClient maduroClient, FeatureManager featureManager, InteractiveShell interactiveShell,
                        ShellHelper shellHelper, SetupCommand setupCommand) {
        this.featureManager = featureManager;
        this.interactiveShell = interactiveShell;
        this.shellHelper = shellHelper;
        this.maduroClient = maduroClient;
        this.setupCommand = setupCommand;
    }

    @Override
    public Integer call() {
        log.info("Starting madurito client");
        int exitCode;

        if (canConnect()) {
            // Checks for null because the group object exists only when its options appear on the
            // command line.
            if (autosetupArgs != null && autosetupArgs.autosetup != null) {
                exitCode = setupCommand.runAutoSetup(autosetupArgs.autosetup, autosetupArgs.force);

            } else {
                exitCode = interactiveShell.execute();
            }

        } else {
            // With the defaults this prints "Cannot connect to the address localhost:12998."
            // followed by the suggested arguments.
            String msg = "Cannot connect to the address %s:%d.\n" +
                    "Consider launching the application with the following arguments:\n" +
                    "\t--host=<host>\n" +
                    "\t--port=<port>\n";

            shellHelper.printError(String.format(msg, host, port));
            exitCode = 1;
        }

        return exitCode;
    }

    /**
     * Any exception from connect, including a reply that cannot be read as command types, counts
     * as a failed connection. On success, every command type the relay returns for INFO is
     * registered as unsupported.
     */
    private boolean canConnect() {
        try {
            maduroClient.setHost(host);
            maduroClient.setPort(port);

            List<CommandType> unavailableCommands = maduroClient.connect();
            unavailableCommands.forEach(featureManager::addUnsupportedCommand);

            log.info("Connected successfully to the ng-relay");
            return true;

        } catch (Exception e) {
            log.error("Cannot connect to the ng-relay", e);
            return false;
        }
    }
}
