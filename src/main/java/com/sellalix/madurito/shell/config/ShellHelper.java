/*
 * Wraps a JLine LineReader and a PrintWriter so the shell can print colored status messages and
 * read user input through option types. Callers build an option (plain prompt, defaulted, masked,
 * yes/no or keyed menu) with its builder and pass it to read, which hands the shared reader to
 * that option's own read. The color helpers are static, so the option classes reuse the info color
 * to highlight their default. enableFeatures and disableFeatures switch history and completion on
 * the same reader, so they affect every later read.
 */
package com.sellalix.madurito.shell.config;

import static org.springframework.util.StringUtils.hasText;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

import org.jline.reader.LineReader;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.AttributedStyle;

public class ShellHelper {
    /**
     * Echo character for masked input; MaskedOption passes it to readLine so each typed character
     * shows as this instead of the text itself.
     */
    private static final Character MASK = '*';

    private final LineReader reader;
    private final PrintWriter writer;

    public ShellHelper(LineReader reader, PrintWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    public PrintWriter getWriter() {
        return writer;
    }

    public void enableFeatures() {
        reader.setVariable(LineReader.DISABLE_HISTORY, false);
        reader.setVariable(LineReader.DISABLE_COMPLETION, false);
    }

    public void disableFeatures() {
        reader.setVariable(LineReader.DISABLE_HISTORY, true);
        reader.setVariable(LineReader.DISABLE_COMPLETION, true);
    }

    public String read(ReadableOption option) {
        return option.read(reader);
    }

    /**
     * Flushing after each line makes the message appear at once even if the writer buffers output.
     */
    public void print(String message) {
        this.writer.println(message);
        this.writer.flush();
    }

    public void printInfo(String message) {
        print(getInfoMessage(message));
    }

    public void printSuccess(String message) {
        print(getSuccessMessage(message));
    }

    public void printWarning(String message) {
        print(getWarningMessage(message));
    }

    public void printError(String message) {
        print(getErrorMessage(message));
    }

    public static String getInfoMessage(String message) {
        return getColored(message, PromptColor.CYAN);
    }

    public static String getSuccessMessage(String message) {
        return getColored(message, PromptColor.GREEN);
    }

    public static String getWarningMessage(String message) {
        return getColored(message, PromptColor.YELLOW);
    }

    public static String getErrorMessage(String message) {
        return getColored(message, PromptColor.RED);
    }

    /**
     * Applies only a foreground color and renders the result as ANSI escape codes, so the string
     * shows colored only on a terminal that interprets them.
     */
    private static String getColored(String message, PromptColor color) {
        return new AttributedStringBuilder()
                .append(message, AttributedStyle.DEFAULT.foreground(color.toJlineAttributedStyle()))
                .toAnsi();
    }

    public interface ReadableOption {
        String read(LineReader reader);
    }

    @SuperBuilder
    @Getter
    @AllArgsConstructor
    public static class CommandOption implements ReadableOption {

        protected String text;

        @Override
        public String read(LineReader reader) {
            // The prompt is the text plus one space, with no mask and no prefilled default.
            return reader.readLine(String.format("%s ", text));
        }
    }

    @SuperBuilder
    public static class SimpleOption extends CommandOption {

        protected String defaultValue;

        @Override
        public String read(LineReader reader) {
            // The null mask leaves input echoed; defaultValue is passed as the initial buffer, so
            // JLine shows it prefilled and editable.
            return reader.readLine(String.format("%s: ", text), null, defaultValue);
        }
    }

    @SuperBuilder
    public static class MaskedOption extends CommandOption {

        @Override
        public String read(LineReader reader) {
            return reader.readLine(String.format("%s: ", text), MASK);
        }
    }

    @SuperBuilder
    public static class YesNoOption extends SimpleOption {

        public static final String YES = "Y";
        public static final String NO = "n";

        /**
         * Answers are matched against these in lowercase below, so "y" and "N" are accepted as
         * well.
         */
        private final List<String> options = List.of(YES, NO);

        private boolean showDefaultValue;

        @Override
        public String read(LineReader reader) {
            var formattedOpts =
                    options.stream()
                            .map(o -> (o.equals(defaultValue)) ? ShellHelper.getInfoMessage(o) : o)
                            .collect(Collectors.joining("|", "[", "]"));

            var textToShow = String.format("%s %s: ", text, formattedOpts);

            // Empty input is allowed only when defaultValue equals an option exactly, for example
            // "Y"; with a default of "y" nothing matches, so pressing Enter just prompts again.
            var allowEmpty = hasText(defaultValue) && options.stream().anyMatch(o -> o.equals(defaultValue));

            var optionSet = options.stream().map(String::toLowerCase).collect(Collectors.toSet());

            if (allowEmpty) {
                optionSet.add("");
            }

            String answer;
            do {
                // When showDefaultValue is set the line is prefilled with the default; otherwise
                // the default applies only when the user enters nothing.
                if (showDefaultValue) {
                    answer = reader.readLine(textToShow, null, defaultValue);
                } else {
                    answer = reader.readLine(textToShow);
                }
            } while (!optionSet.contains(answer.toLowerCase()));

            // A non-empty answer is returned as typed, so callers may receive "y" or "Y".
            return hasText(answer) ? answer : defaultValue;
        }
    }

    @SuperBuilder
    public static class MapOption extends SimpleOption {
        @Singular
        private Map<String, String> options;

        private String header;

        @Override
        public String read(LineReader reader) {
            var sb = new StringBuilder();
            if (hasText(header)) {
                sb.append(header).append(":\n");
            }

            var allowedAnswers = new HashSet<String>();
            for (var entry : options.entrySet()) {
                // Only the entry whose key equals defaultValue gets the asterisk and info color,
                // and only that case makes an empty answer acceptable.
                if (entry.getKey().equals(defaultValue)) {
                    sb.append(ShellHelper.getInfoMessage(String.format("* [%s] %s ", entry.getKey(), entry.getValue())));
                    allowedAnswers.add(""); // default option
                } else {
                    sb.append(String.format("  [%s] %s ", entry.getKey(), entry.getValue()));
                }
                // Keys are stored lowercased, so a key "A" accepts "a" or "A"; the returned answer
                // keeps the case the user typed.
                allowedAnswers.add(entry.getKey().toLowerCase());
                sb.append("\n");
            }

            sb.append("\n").append(text).append(": ");

            var formattedText = sb.toString();

            String answer;
            do {
                // Unlike YesNoOption, this prompt is always prefilled with defaultValue.
                answer = reader.readLine(formattedText, null, defaultValue);
            } while (!allowedAnswers.contains(answer.toLowerCase()));

            return hasText(answer) ? answer : defaultValue;
        }
    }
}
