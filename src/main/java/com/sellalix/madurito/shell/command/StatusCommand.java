/*
 * Sends the status action through the client and hands the response to the inherited showResult
 * for display. It keeps no state beyond its injected collaborators.
 */
package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.client.MaduroClient;
import com.sellalix.madurito.shell.config.ShellHelper;
import com.sellalix.madurocom.net.action.MaduritoResponse;
import com.sellalix.madurocom.net.action.StatusAction;

import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
@CommandLine.Command(name = "status", header = "Checks the status of the relay", synopsisHeading = "%nUsage: ")
public class StatusCommand extends AbstractCommand implements Runnable {

    private final StatusAction statusAction;
    private final ShellHelper shellHelper;
    private final MaduroClient maduroClient;

    public StatusCommand(MaduroClient maduroClient, StatusAction statusAction,
                         ShellHelper shellHelper) {
        this.shellHelper = shellHelper;
        this.statusAction = statusAction;
        this.maduroClient = maduroClient;
    }

    @Override
    public void run() {
        // Each run makes exactly one call, reusing the injected action object every time.
        MaduritoResponse response = maduroClient.call(statusAction);
        showResult(shellHelper, response);
    }


}
