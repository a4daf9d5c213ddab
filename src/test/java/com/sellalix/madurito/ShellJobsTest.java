/*
 * Each test boots the whole Spring context, but with a DumbTerminal whose input is a pipe the test
 * writes to and whose output is an in-memory buffer, and it opens a fresh StandInRelay on a free
 * port before every test. A run types its input ahead into the pipe, then starts a newly built
 * entry command pointed at that port, so the shell reads the typed lines as if a user entered
 * them. The relay keeps its state only within one test, and a test that changes the shared picocli
 * subcommands dirties the context.
 */
package com.sellalix.madurito;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sellalix.madurito.shell.CommandExecutor;
import com.sellalix.madurito.shell.command.EntryCommand;
import com.sellalix.madurito.shell.config.MaduritoCompleter;
import com.sellalix.madurocom.net.command.CommandType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jline.reader.Candidate;
import org.jline.reader.impl.DefaultParser;
import org.jline.terminal.Terminal;
import org.jline.terminal.impl.DumbTerminal;
import org.jline.utils.AttributedString;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

import picocli.CommandLine;
import relay.StandInRelay;

/**
 * Runs the program's own beans against the relay stand-in, typing into a test terminal and reading its screen.
 */
@SpringBootTest(properties = {"spring.main.banner-mode=off", "shell.history.file=target/test-history",
        "logging.file.name=target/test.log"})
@Timeout(60)
class ShellJobsTest {

    // Static because the @Bean method below creates it while building the context, before any test
    // instance exists; every run writes its typed input here.
    private static PipedOutputStream keyboard;
    // Receives everything the terminal prints; run() clears it, so screen() shows only the latest
    // run.
    private static final ByteArrayOutputStream screen = new ByteArrayOutputStream();

    @TempDir
    Path dir;

    // The context holds a Mockito mock in place of the CommandExecutor bean, so its real behaviour
    // does not run in these tests.
    @MockitoBean
    CommandExecutor commandExecutor;

    @Autowired
    AutowireCapableBeanFactory beanFactory;

    @Autowired
    CommandLine commandLine;

    @Autowired
    Terminal terminal;

    @Autowired
    MaduritoCompleter completer;

    private StandInRelay relay;

    @TestConfiguration
    static class TestTerminal {
        @Bean
        @Primary
        Terminal testTerminal() throws IOException {
            keyboard = new PipedOutputStream();
            // The pipe holds 1 << 16 = 65536 bytes; run() writes the whole input before anything
            // reads it, on the same thread, so longer input would block.
            return new DumbTerminal(new PipedInputStream(keyboard, 1 << 16), screen);
        }
    }

    @BeforeEach
    void startRelay() throws IOException {
        // Port 0 takes a free port; an empty list means the relay supports every command, and a
        // zero wait makes `test` answer at once.
        relay = new StandInRelay(0, List.of(), 0);
        // Sends picocli's own output, such as usage and errors, to the same screen the assertions
        // read.
        commandLine.setOut(terminal.writer());
        commandLine.setErr(terminal.writer());
    }

    @AfterEach
    void stopRelay() throws IOException {
        relay.close();
    }

    private int run(String typed, String... options) throws IOException {
        // Typed ahead on purpose: the shell started below reads these bytes; an empty string
        // starts it with no input.
        keyboard.write(typed.getBytes());
        keyboard.flush();
        screen.reset();
        // The port option always comes first, so every run talks to this test's relay; callers'
        // options follow it.
        List<String> args = new ArrayList<>(List.of("--port", String.valueOf(relay.getPort())));
        args.addAll(List.of(options));
        // a new entry command each run, as each start of the program has: picocli keeps the options it was given
        return new CommandLine(beanFactory.createBean(EntryCommand.class)).execute(args.toArray(String[]::new));
    }

    private String screen() {
        // The terminal writer buffers, so without the flush recent output could be missing from
        // the buffer.
        terminal.flush();
        // ANSI colour codes are stripped so assertions match plain text.
        return AttributedString.stripAnsi(screen.toString());
    }

    private int autoSetup(String properties, String... options) throws IOException {
        // The file lives in the JUnit temp directory, which is deleted after the test.
        Path file = Files.writeString(Files.createTempFile(dir, "relay", ".properties"), properties);
        List<String> args = new ArrayList<>(List.of("-a", file.toString()));
        args.addAll(List.of(options));
        return run("", args.toArray(String[]::new));
    }

    private int configure(String name) throws IOException {
        // A complete set of keys for the AWS_EU cloud, so only the relay name varies between
        // calls.
        return autoSetup("cloud=AWS_EU\nrelay.name=" + name + "\napi.key=KEY0123456789\napi.secret=SECRET0123456\n");
    }

    @Test
    @DirtiesContext
    void startNeedsARelayAndDropsTheCommandsItDoesNotSupport() throws IOException {
        // With the relay closed its port no longer accepts connections, so start-up fails with
        // exit code 1; getPort() still reports the port it was bound to.
        relay.close();
        assertEquals(1, run(""));
        assertThat(screen()).contains("Cannot connect to the address localhost:" + relay.getPort());

        // This relay reports local-syslog-fwd as unsupported, so the shell removes that command
        // while keeping the others, such as mirror.
        relay = new StandInRelay(0, List.of(CommandType.LOCAL_SYSLOG_FWD), 0);
        assertEquals(0, run("local-syslog-fwd\nexit\n"));
        assertThat(screen()).contains("Unknown command: 'local-syslog-fwd'");
        assertThat(commandLine.getSubcommands()).doesNotContainKey("local-syslog-fwd").containsKey("mirror");
    }

    @Test
    void shellAnswersUnknownCommandsListsTheCommandsAndExits() throws IOException {
        assertEquals(0, run("foo\nhelp\nexit\n"));
        assertThat(screen()).contains("Unknown command: 'foo'", "Type 'help' to list all available commands.",
                "AVAILABLE COMMANDS:", "local-syslog-fwd", "setup");
    }

    @Test
    void setupWizardConfiguresTheRelayAndOverridesAReusedNameOnYes() throws IOException {
        // The first setup answers every prompt; the second, with -i, accepts every offered value
        // with empty lines, so the name is reused and the final Y confirms the override.
        run("setup\neu\nn\nrelay-one\nKEY0123456789\nSECRET0123456\nn\nY\n"
                // the second set-up offers the current values: taken as they are, the name is reused
                + "setup -i\n\n\n\n\n\n\n\nY\nexit\n");
        assertThat(screen()).contains("There already exists a relay with the name relay-one",
                "The relay relay-one was configured successfully");
        assertEquals("relay-one", relay.getCurrent().getName());
        assertEquals("KEY0123456789", relay.getCurrent().getApiKey());
        assertTrue(relay.getCurrent().isAllowsImpersonation());
    }

    @Test
    void autoSetupConfiguresFromAValidFileAndRejectsAnInvalidOne() throws IOException {
        assertEquals(0, configure("auto-relay"));
        assertEquals("auto-relay", relay.getCurrent().getName());
        // Same name again without -f: the configuration is refused with a hint instead.
        configure("auto-relay");
        assertThat(screen()).contains("Use '-f' to override the existing relay.");
        // With -f the existing name is overwritten, as the new secret on the current relay shows.
        assertEquals(0, autoSetup("cloud=AWS_US\nrelay.name=auto-relay\napi.key=KEY0123456789\napi.secret=S0123456\n", "-f"));
        assertEquals("S0123456", relay.getCurrent().getApiSecret());

        // No cloud, a name with a space and no secret: exit code 1, and the message names every
        // key that is missing or invalid.
        assertEquals(1, autoSetup("relay.name=bad name\napi.key=KEY0123456789\n"));
        assertThat(screen()).contains("(elb.host)", "(elb.port)", "(relay.name)", "(api.secret)");
    }

    @Test
    void showConfigPrintsTheRelaysConfigurationMasked() throws IOException {
        configure("shown");
        run("show config\nexit\n");
        // The API key keeps its first and last four characters, KEY0 and 6789, with the middle
        // masked; the domain is the configured relay name.
        assertThat(screen()).contains("Relay version       stand-in", "Relay Name          shown",
                "API Key             KEY0****6789", "Domain            shown");
    }

    @Test
    void relayCommandsPrintTheRelaysAnswerForItsState() throws IOException {
        // A fresh relay has no configuration, so `test` answers with an error.
        run("test\nexit\n");
        assertThat(screen()).contains("The relay is not configured yet.");

        configure("relay-a");
        configure("relay-b");
        // relay-b was configured last and is current until `mirror relay-a` copies relay-a's
        // configuration back; `local-syslog-fwd` without an option only reports the state that
        // ENABLE set.
        run("status\ntest\nmirror relay-a\nmirror nobody\nlocal-syslog-fwd ENABLE\nlocal-syslog-fwd\nexit\n");
        assertThat(screen()).contains("Relay name: relay-b", "Test data was sent by the relay relay-b",
                "relay-a was mirrored", "There is no relay with the name nobody", "Local syslog forwarding is enabled");
        assertEquals("relay-a", relay.getCurrent().getName());
    }

    @Test
    void completerOffersCommandsOptionsAndValues() {
        assertThat(complete("")).contains("status", "local-syslog-fwd");
        assertThat(complete("setup --f")).containsExactly("--force");
        assertThat(complete("local-syslog-fwd E")).containsExactly("ENABLE");
        // No candidates are offered for mirror's relay name.
        assertThat(complete("mirror ")).isEmpty();
    }

    private List<String> complete(String line) {
        List<Candidate> candidates = new ArrayList<>();
        // The parser splits the line with the cursor at its end, as if the user pressed tab there;
        // no LineReader is passed.
        completer.complete(null, new DefaultParser().parse(line, line.length()), candidates);
        return candidates.stream().map(Candidate::value).toList();
    }
}
