/*
 * Runs the shell's test command by submitting the test action through the client asynchronously,
 * redrawing a progress counter while it waits, then passing the finished response to showResult.
 * Failures end with an error message instead of propagating.
 */
package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.client.MaduroClient;
import com.sellalix.madurito.shell.config.ProgressCounter;
import com.sellalix.madurito.shell.config.ShellHelper;
import com.sellalix.madurocom.net.action.MaduritoResponse;
import com.sellalix.madurocom.net.action.TestSendAction;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import picocli.CommandLine;

@Component
@CommandLine.Command(name = "test", synopsisHeading = "%nUsage: ",
        header = "Test if the relay is properly configured and it is working")
public class TestSendCommand extends AbstractCommand implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(TestSendCommand.class);

    private final TestSendAction testSendAction;
    private final ProgressCounter progressCounter;
    private final ShellHelper shellHelper;
    private final MaduroClient maduroClient;

    public TestSendCommand(MaduroClient maduroClient, TestSendAction testSendAction,
            ProgressCounter progressCounter, ShellHelper shellHelper) {
        this.testSendAction = testSendAction;
        this.progressCounter = progressCounter;
        this.shellHelper = shellHelper;
        this.maduroClient = maduroClient;
    }

    @Override
    public void run() {
        shellHelper.printInfo("Sending test data to the relay...");
        shellHelper.printInfo("Retrieving the test data using the query API...");
        shellHelper.printInfo("");
        // The call returns at once. The loop below polls every 100 ms, so a reply taking one
        // second causes about ten counter redraws.
        CompletableFuture<MaduritoResponse> response = maduroClient.callAsync(testSendAction);

        try {
            while (!(response.isDone() || response.isCancelled())) {
                progressCounter.display();
                Thread.sleep(100);
            }

            // The future is already done, so get() does not wait. A failed or cancelled future
            // throws here and lands in the generic catch.
            showResult(shellHelper, response.get());
        } catch(InterruptedException e) {
            shellHelper.printError("Error sending test data to the relay");
            // Restores the interrupt flag that sleep or get cleared, so outer code still sees the
            // interruption.
            Thread.currentThread().interrupt();
        } catch(Exception e) {
            log.error("Error sending test data to the relay", e);
            shellHelper.printError("Error sending test data to the relay");
        }
    }

}
