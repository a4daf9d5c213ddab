/*
 * Fetches the relay's current configuration through the client and prints it under a heading. A
 * response counts as a configuration only when it is not an error and is a
 * MaduritoGenericResponse, whose content is cast to ConfigurationInfo; any other response has its
 * message printed as an error.
 */
package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.client.MaduroClient;
import com.sellalix.madurito.shell.config.ShellHelper;
import com.sellalix.madurito.shell.model.ConfigPrinter;
import com.sellalix.madurocom.net.action.GetConfigAction;
import com.sellalix.madurocom.net.action.MaduritoResponse;
import com.sellalix.madurocom.net.response.MaduritoGenericResponse;
import com.sellalix.madurocom.relay.dto.payload.ConfigurationInfo;

import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
@CommandLine.Command(name = "config", header = "Show the current relay configuration", synopsisHeading = "%nUsage: ")
public class ShowConfigCommand extends AbstractCommand implements Runnable {

    private final GetConfigAction getConfigAction;
    private final ShellHelper shellHelper;
    private final MaduroClient maduroClient;

    public ShowConfigCommand(MaduroClient maduroClient, GetConfigAction getConfigAction,
                             ShellHelper shellHelper) {
        this.shellHelper = shellHelper;
        this.getConfigAction = getConfigAction;
        this.maduroClient = maduroClient;
    }

    @Override
    public void run() {
        MaduritoResponse response = maduroClient.call(getConfigAction);

        // Because isError is checked first, an error of any type goes to the else branch, and a
        // non-error response of another type also has its message printed as an error.
        if (!response.isError() && response instanceof MaduritoGenericResponse) {
            ConfigurationInfo config = ((MaduritoGenericResponse<ConfigurationInfo>) response).getContent();

            shellHelper.printInfo("");
            shellHelper.printInfo(ConfigPrinter.format(config, "Current configuration:"));
        } else {
            shellHelper.printError(response.getMsg());
        }
    }


}
