package com.sellalix.madurito.shell;

import com.sellalix.madurito.shell.command.EntryCommand;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

import picocli.CommandLine;

/**
 * Runs the entry command with the application arguments and exits with its exit code
 */
@Component
public class CommandExecutor implements ApplicationRunner {

    private final EntryCommand entryCommand;

    public CommandExecutor(EntryCommand entryCommand) {
        this.entryCommand = entryCommand;
    }

    public void run(ApplicationArguments args) {
        int exitCode = new CommandLine(entryCommand).execute(args.getSourceArgs());
        System.exit(exitCode);
    }
}
