/*
 * Picocli subcommand mirror that takes exactly one relay name. run wraps the name in a RelayName,
 * sets it as the parameters of the injected MirrorAction, sends the action through
 * MaduroClient.call and prints the result with showResult.
 */
package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.client.MaduroClient;
import com.sellalix.madurito.shell.config.ShellHelper;
import com.sellalix.madurocom.net.action.MaduritoResponse;
import com.sellalix.madurocom.net.action.MirrorAction;
import com.sellalix.madurocom.relay.dto.payload.RelayName;

import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
@CommandLine.Command(
        name = "mirror",
        synopsisHeading = "%nUsage: ",
        header = "Mirror an existing relay config into your current relay")
public class MirrorCommand extends AbstractCommand implements Runnable {

    private final MirrorAction mirrorAction;
    private final ShellHelper shellHelper;
    private final MaduroClient maduroClient;

    public MirrorCommand(MaduroClient maduroClient, MirrorAction mirrorAction, ShellHelper shellHelper) {
        this.shellHelper = shellHelper;
        this.mirrorAction = mirrorAction;
        this.maduroClient = maduroClient;
    }

    /**
     * Arity 1 makes the name required, so a missing name fails parsing and run never sees null
     * here.
     */
    @CommandLine.Parameters(arity = "1", paramLabel = "RELAY_NAME", description = "The relay name that will be mirrored")
    private String relayName;

    @Override
    public void run() {
        RelayName name = new RelayName(relayName);
        // The name is stored on the shared action bean and replaced on each run before the call
        // serializes the action.
        mirrorAction.setParams(name);

        MaduritoResponse response = maduroClient.call(mirrorAction);
        showResult(shellHelper, response);
    }
}
