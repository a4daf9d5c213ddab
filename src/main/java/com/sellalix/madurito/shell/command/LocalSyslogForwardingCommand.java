/*
 * Picocli subcommand local-syslog-fwd. It takes one optional option value that defaults to STATUS,
 * wraps it in a SyslogFwdOption and sets it on the injected SyslogForwardingAction. It then sends
 * that action through MaduroClient.call and prints the reply with showResult. The accepted values
 * and the completion candidates both come from the SyslogFwdOption.Option enum.
 */
package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.client.MaduroClient;
import com.sellalix.madurito.shell.config.ShellHelper;
import com.sellalix.madurocom.net.action.MaduritoResponse;
import com.sellalix.madurocom.net.action.SyslogForwardingAction;
import com.sellalix.madurocom.relay.dto.payload.SyslogFwdOption;

import java.util.Iterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
@CommandLine.Command(
        name = "local-syslog-fwd",
        synopsisHeading = "%nUsage: ",
        header = "Forward local machine system logs to Devo")
public class LocalSyslogForwardingCommand extends AbstractCommand implements Runnable {

    private final SyslogForwardingAction syslogForwardingAction;
    private final ShellHelper shellHelper;
    private final MaduroClient maduroClient;

    public LocalSyslogForwardingCommand(MaduroClient maduroClient,
                                        SyslogForwardingAction syslogForwardingAction,
                                        ShellHelper shellHelper) {
        this.syslogForwardingAction = syslogForwardingAction;
        this.shellHelper = shellHelper;
        this.maduroClient = maduroClient;
    }

    /**
     * Picocli converts the word to an enum constant, so an unknown name fails parsing before run.
     * With arity 0..1 and this default, running the command with no argument sends STATUS.
     */
    @CommandLine.Parameters(
            index = "0", arity = "0..1", defaultValue = "STATUS",
            description = "Valid options: ${COMPLETION-CANDIDATES}",
            showDefaultValue = CommandLine.Help.Visibility.ALWAYS,
            completionCandidates = Candidates.class,
            paramLabel = "OPTION")
    private SyslogFwdOption.Option option;

    /**
     * Supplies the enum constant names for the help text and for completion, so adding a constant
     * updates both.
     */
    static class Candidates implements Iterable<String> {
        public Iterator<String> iterator() {
            return Stream.of(SyslogFwdOption.Option.values()).map(Enum::name).collect(Collectors.toList()).iterator();
        }
    }

    @Override
    public void run() {
        // The parameters are stored on the shared action bean and replaced on every run before
        // call serializes the action.
        syslogForwardingAction.setParams(new SyslogFwdOption(option));

        MaduritoResponse response = maduroClient.call(syslogForwardingAction);
        showResult(shellHelper, response);
    }
}
