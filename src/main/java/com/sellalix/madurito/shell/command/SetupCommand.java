/*
 * Runs relay setup, either as an interactive wizard or from a file. The wizard first fetches any
 * current configuration through the client so it can prefill answers. It then loops over prompts
 * for cloud, collector, URLs, name, credentials and proxy, printing a summary each time until the
 * user confirms, and finally sends the result with the setup action. Yes/no defaults come from
 * flag fields that each run re-derives and each answer updates. The file path loads a config,
 * sends it once and maps failures to an exit code, and both paths treat error code 601 as a name
 * clash with an existing relay.
 */
package com.sellalix.madurito.shell.command;

import com.sellalix.madurito.client.MaduroClient;
import com.sellalix.madurito.shell.config.ShellHelper;
import com.sellalix.madurito.shell.config.ShellHelper.CommandOption;
import com.sellalix.madurito.shell.config.ShellHelper.MapOption;
import com.sellalix.madurito.shell.config.ShellHelper.MaskedOption;
import com.sellalix.madurito.shell.config.ShellHelper.SimpleOption;
import com.sellalix.madurito.shell.config.ShellHelper.YesNoOption;
import com.sellalix.madurito.shell.model.ConfigPrinter;
import com.sellalix.madurito.shell.model.ParsingUtils;
import com.sellalix.madurito.shell.model.cloud.ICloud;
import com.sellalix.madurito.shell.model.config.ConfigLoader;
import com.sellalix.madurito.shell.model.validator.NameValidator;
import com.sellalix.madurito.shell.model.validator.NotEmptyValidator;
import com.sellalix.madurito.shell.model.validator.PortValidator;
import com.sellalix.madurito.shell.model.validator.ValidationResult;
import com.sellalix.madurito.shell.model.validator.Validator;
import com.sellalix.madurocom.net.action.GetConfigAction;
import com.sellalix.madurocom.net.action.MaduritoResponse;
import com.sellalix.madurocom.net.action.SetUpAction;
import com.sellalix.madurocom.net.response.MaduritoGenericResponse;
import com.sellalix.madurocom.relay.dto.Cloud;
import com.sellalix.madurocom.relay.dto.payload.ConfigurationInfo;
import com.sellalix.madurocom.relay.dto.payload.RelayConfig;

import java.io.File;
import java.nio.charset.MalformedInputException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import picocli.CommandLine;

@Component
@CommandLine.Command(name = "setup", synopsisHeading = "%nUsage: ", header = "(Re)Configure a new relay")
public class SetupCommand extends AbstractCommand implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(SetupCommand.class);

    private final SetUpAction setUpAction;
    private final ICloud cloud;
    private final ShellHelper shellHelper;
    private final GetConfigAction getConfigAction;
    private final MaduroClient maduroClient;

    /**
     * Answers carried between prompts and between passes of the wizard loop; they pick the yes/no
     * defaults and live on the instance, so run resets them before any prompt.
     */
    private boolean hasDedicatedCollector;
    private boolean hasProxy;
    private boolean hasProxyAuth;
    /**
     * Decides whether yes/no prompts show their default: true when a configuration was fetched,
     * and set to true after the first pass.
     */
    private boolean existsPreviousConfig;

    /**
     * One validator of each kind, reused by every prompt on this instance that needs it.
     */
    private final NotEmptyValidator notEmptyValidator = new NotEmptyValidator();
    private final PortValidator portValidator = new PortValidator();
    private final NameValidator nameValidator = new NameValidator();

    /**
     * Copied into the relay's override flag by run; runAutoSetup takes its own force argument
     * instead of reading this field.
     */
    @CommandLine.Option(names = {"-f", "--force"}, description = "Forces to reconfigure an existing relay")
    private boolean force;

    @CommandLine.Option(names = {"-i", "--impersonation"}, description = "Enable impersonation in the relay")
    private boolean allowsImpersonation;

    public SetupCommand(SetUpAction setUpAction, ICloud cloud,
                        ShellHelper shellHelper, GetConfigAction getConfigAction, MaduroClient maduroClient) {
        this.shellHelper = shellHelper;
        this.setUpAction = setUpAction;
        this.cloud = cloud;
        this.getConfigAction = getConfigAction;
        this.maduroClient = maduroClient;
    }

    @Override
    public void run() {
        // Prefills the wizard from the relay's current configuration; when none can be fetched an
        // empty RelayConfig is used and the yes/no prompts hide their defaults.
        Optional<RelayConfig> opRelayConfig = getExistingConfiguration();
        RelayConfig relay = opRelayConfig.orElseGet(RelayConfig::new);
        existsPreviousConfig = opRelayConfig.isPresent();
        // The fetched configuration gives no dedicated-collector answer, so that default always
        // starts at no, while the proxy flags follow whether the fetched proxy address and
        // username have text.
        hasDedicatedCollector = false;
        hasProxy = StringUtils.hasText(relay.getProxyAddress());
        hasProxyAuth = StringUtils.hasText(relay.getProxyUsername());
        // Both picocli options are written once, before the loop, so no pass of the wizard changes
        // them.
        relay.setOverride(force);
        relay.setAllowsImpersonation(allowsImpersonation);

        String configOk;
        // Repeats the whole questionnaire until the user confirms; each pass offers the previous
        // pass's answers as defaults because every prompt reads from and writes into the same
        // relay object.
        do {
            askForCloud(relay);
            // A non-MANUAL cloud only asks whether a dedicated collector is used, while MANUAL
            // always needs the collector host and port plus both API URLs.
            if (relay.getCloud() != Cloud.MANUAL) {
                askForDedicatedCollector(relay);
            } else {
                askForCollectorHost(relay);
                askForCollectorPort(relay);
                askForMaduroApiUri(relay);
                askForSerreaUri(relay);
            }

            askForRelayName(relay);
            askForApiKeySecret(relay);
            askForProxy(relay);

            shellHelper.printInfo("");
            // The summary is built from the relay as it stands after this pass, just before the
            // confirmation question.
            shellHelper.printInfo(ConfigPrinter.format(relay, "Summary:"));
            configOk = shellHelper.read(YesNoOption.builder()
                    .text("Is this configuration correct?")
                    .defaultValue("Y")
                    .build());
            shellHelper.printInfo("");
            // From the second pass on, yes/no prompts show their defaults even when no
            // configuration was fetched.
            existsPreviousConfig = true;
        } while (!"Y".equalsIgnoreCase(configOk));

        // Only a confirmed configuration reaches the server; treatResponse may send the same
        // action a second time if the name is already taken.
        setUpAction.setParams(relay);
        treatResponse(maduroClient.call(setUpAction), relay);
    }

    /**
     * Non-interactive entry point that returns 0 or 1 as an exit code instead of prompting.
     */
    public int runAutoSetup(File autoSetupFile, boolean force) {
        return doAutoSetup(autoSetupFile, force);
    }

    /**
     * Maps each cloud's description to its enum name, keeping the order of cloud.getClouds() for
     * display, and keeps prompting until a reply resolves to a cloud.
     */
    private void askForCloud(RelayConfig config) {
        shellHelper.printInfo("Please select one of the Devo clouds or MANUAL if you are using your own infra:");

        Map<String, String> options = new LinkedHashMap<>();
        cloud.getClouds().forEach((c) ->
                options.put(c.getDescription(), c.name()));

        // Stays null while replies are blank or match no key, which makes the loop ask again.
        Cloud cloudEnum = null;
        do {
            // Recomputed each round from the relay's current cloud, so a previously chosen or
            // fetched cloud is offered as the default.
            String defaultValue = config.getCloud() != null ? config.getCloud().getDescription() : null;
            String cloudValue = shellHelper.read(MapOption.builder()
                    .header(Prompt.CLOUD)
                    .options(options)
                    .text("Please enter one of the values inside the square brackets")
                    .defaultValue(defaultValue)
                    .build());
            if (StringUtils.hasText(cloudValue)) {
                // The reply is upper-cased before the lookup, and a reply that matches no
                // description key yields null and leaves cloudEnum unset.
                String cloudKey = options.get(cloudValue.toUpperCase());
                if (StringUtils.hasText(cloudKey)) {
                    // valueOf cannot fail here because every key in the map came from c.name() of
                    // a listed cloud.
                    cloudEnum = Cloud.valueOf(cloudKey);
                    config.setCloud(cloudEnum);
                }
            }
        } while (cloudEnum == null);
    }

    /**
     * Yes collects the collector host and port; no clears both, so values from a fetched config or
     * an earlier pass are not sent.
     */
    private void askForDedicatedCollector(RelayConfig config) {
        String defaultValue = hasDedicatedCollector ? "Y" : "n";
        String dedicatedCol = shellHelper.read(YesNoOption.builder()
                .text("Are you using a dedicated ELB?")
                .defaultValue(defaultValue)
                .showDefaultValue(existsPreviousConfig)
                .build());
        // Any reply other than Y, compared case-insensitively, counts as no.
        hasDedicatedCollector = "Y".equalsIgnoreCase(dedicatedCol);
        if (hasDedicatedCollector) {
            askForCollectorHost(config);
            askForCollectorPort(config);
        } else {
            config.setCollectorEndpoint(null);
            config.setPort(null);
        }
    }

    private void askForCollectorHost(RelayConfig config) {
        shellHelper.printInfo(
                "Please enter the Devo ELB endpoint details");
        SimpleOption option = SimpleOption.builder()
                .text(Prompt.ELB_HOST)
                .defaultValue(config.getCollectorEndpoint()).build();
        String value = askForString(option, notEmptyValidator);
        config.setCollectorEndpoint(value);
    }

    private void askForCollectorPort(RelayConfig config) {
        // Calling toString on a null port would throw, so a missing port is offered as an empty
        // default instead.
        String defaultText = config.getPort() != null ? config.getPort().toString() : "";
        SimpleOption option = SimpleOption.builder().text(Prompt.ELB_PORT)
                .defaultValue(defaultText).build();
        Integer value = askForPort(option);
        config.setPort(value);
    }

    /**
     * Only asked for the MANUAL cloud; re-prompts until notEmptyValidator accepts the input.
     */
    private void askForMaduroApiUri(RelayConfig config) {
        shellHelper.printInfo("Please enter the Devo Relay API URL (https://<your_host>/maduro)");
        SimpleOption option = SimpleOption.builder()
                .text(Prompt.MADURO_URL)
                .defaultValue(config.getMaduroApiUri()).build();
        String value = askForString(option, notEmptyValidator);
        config.setMaduroApiUri(value);
    }

    /**
     * Only asked for the MANUAL cloud, like the API URL above, with the same non-empty check.
     */
    private void askForSerreaUri(RelayConfig config) {
        shellHelper.printInfo("Please enter the Devo Query API URL (https://<your_host>/search)");
        SimpleOption option = SimpleOption.builder()
                .text(Prompt.SERREA_URL)
                .defaultValue(config.getSerreaUri()).build();
        String value = askForString(option, notEmptyValidator);
        config.setSerreaUri(value);
    }

    private void askForRelayName(RelayConfig config) {
        shellHelper.printInfo(
                "Please enter a name for the relay. You may use hyphens and underscores but please avoid other special characters.");
        SimpleOption option = SimpleOption.builder()
                .text(Prompt.RELAY_NAME)
                .defaultValue(config.getName()).build();
        // Uses nameValidator rather than the non-empty check applied to the other text fields.
        String value = askForString(option, nameValidator);
        config.setName(value);
    }

    private void askForApiKeySecret(RelayConfig config) {
        shellHelper.printInfo(
                "Please enter the API credentials of the Devo domain you want to send data to.\n" +
                        "To obtain the API key / API secret of your Devo domain, "
                        + "please log into the Devo webapp and go to Administration / Credentials.");
        // Key before secret; each is re-prompted on its own until notEmptyValidator accepts it.
        askForApiKey(config);
        askForApiSecret(config);
    }

    private void askForApiKey(RelayConfig config) {
        SimpleOption option = SimpleOption.builder()
                .text(Prompt.API_KEY)
                .defaultValue(config.getApiKey()).build();
        String value = askForString(option, notEmptyValidator);
        config.setApiKey(value);
    }

    private void askForApiSecret(RelayConfig config) {
        SimpleOption option = SimpleOption.builder()
                .text(Prompt.API_SECRET)
                .defaultValue(config.getApiSecret()).build();
        String value = askForString(option, notEmptyValidator);
        config.setApiSecret(value);
    }

    /**
     * Proxy answers cascade: no clears all four proxy fields; yes asks host and port, then whether
     * authentication is used, and no to that clears only username and password.
     */
    private void askForProxy(RelayConfig config) {
        String defaultValue = hasProxy ? "Y" : "n";
        shellHelper.printInfo("Will the relay use an HTTP proxy server to connect to the Internet?");
        String useProxy = shellHelper.read(YesNoOption.builder()
                .text("Use HTTP proxy server")
                .defaultValue(defaultValue)
                .showDefaultValue(existsPreviousConfig)
                .build());
        hasProxy = "Y".equalsIgnoreCase(useProxy);
        if (hasProxy) {
            askForProxyHost(config);
            askForProxyPort(config);
            // Reuses defaultValue for the second yes/no question, now derived from the
            // authentication flag.
            defaultValue = hasProxyAuth ? "Y" : "n";
            shellHelper.printInfo("Is proxy authenticated?");
            String proxyAuth = shellHelper.read(YesNoOption.builder()
                    .text("Proxy authenticated")
                    .defaultValue(defaultValue)
                    .showDefaultValue(existsPreviousConfig)
                    .build());
            hasProxyAuth = "Y".equalsIgnoreCase(proxyAuth);
            if (hasProxyAuth) {
                askForProxyUser(config);
                askForProxyPassword(config);
            } else {
                config.setProxyUsername(null);
                config.setProxyPassword(null);
            }
        } else {
            config.setProxyAddress(null);
            config.setProxyPort(null);
            config.setProxyUsername(null);
            config.setProxyPassword(null);
        }
    }

    private void askForProxyHost(RelayConfig config) {
        shellHelper.printInfo("Please enter the HTTP proxy details");
        SimpleOption option = SimpleOption.builder()
                .text(Prompt.PROXY_HOST)
                .defaultValue(config.getProxyAddress()).build();
        String value = askForString(option, notEmptyValidator);
        config.setProxyAddress(value);
    }

    private void askForProxyPort(RelayConfig config) {
        String defaultText = config.getProxyPort() != null ? config.getProxyPort().toString() : "";
        SimpleOption option = SimpleOption.builder().text(Prompt.PROXY_PORT)
                .defaultValue(defaultText).build();
        Integer value = askForPort(option);
        config.setProxyPort(value);
    }

    private void askForProxyUser(RelayConfig config) {
        SimpleOption option = SimpleOption.builder()
                .text(Prompt.PROXY_USER)
                .defaultValue(config.getProxyUsername()).build();
        String value = askForString(option, notEmptyValidator);
        config.setProxyUsername(value);
    }

    private void askForProxyPassword(RelayConfig config) {
        // The password prompt is masked and built without a default, so it must be typed again on
        // every pass of the wizard.
        MaskedOption option = MaskedOption.builder().text(Prompt.PROXY_PASS).build();
        String value = askForString(option, notEmptyValidator);
        config.setProxyPassword(value);
    }

    /**
     * Reads until the validator accepts the input, printing the validator's error after each
     * rejected reply; the prompt text is passed to the validator along with the input.
     */
    private String askForString(CommandOption option, Validator validator) {
        String input;
        ValidationResult validationResult;
        do {
            input = shellHelper.read(option);
            validationResult = validator.validate(input, option.getText());
            if (!validationResult.isValid()) {
                shellHelper.printWarning(validationResult.getError());
            }
        } while (!validationResult.isValid());
        return input;
    }

    /**
     * Ports are parsed only after portValidator accepts the text, so parsePort never sees rejected
     * input; port keeps its null start value only until then.
     */
    private Integer askForPort(CommandOption option) {
        Integer port = null;
        ValidationResult validationResult;
        do {
            String input = shellHelper.read(option);
            validationResult = portValidator.validate(input, option.getText());
            if (validationResult.isValid()) {
                port = ParsingUtils.parsePort(input);
            } else {
                shellHelper.printWarning(validationResult.getError());
            }
        } while (!validationResult.isValid());
        return port;
    }


    /**
     * Error 601 is treated as a name clash: answering Y sets override and resends, any other
     * answer leaves the relay untouched, and every other response is shown as it is.
     */
    private void treatResponse(MaduritoResponse response, RelayConfig relay) {
        if (response.isError() && response.getErrorCode() == 601) {
            shellHelper.printWarning("There already exists a relay with the name " + relay.getName());
            String override = shellHelper.read(YesNoOption.builder()
                    .text("Do you want to override the existing relay " + relay.getName() + "?")
                    .defaultValue("n")
                    .build());
            if ("Y".equalsIgnoreCase(override)) {
                relay.setOverride(true);
                // Resends the same setUpAction whose parameters run set; the second response is
                // shown without another 601 check.
                response = maduroClient.call(setUpAction);
                showResult(shellHelper, response);
            } else {
                shellHelper.printWarning("Nothing was done.");
            }
        } else {
            showResult(shellHelper, response);
        }
    }

    /**
     * Only a non-error MaduritoGenericResponse counts as an existing configuration; every other
     * response, error or not, yields empty.
     */
    private Optional<RelayConfig> getExistingConfiguration() {
        MaduritoResponse response = maduroClient.call(getConfigAction);

        if (response instanceof MaduritoGenericResponse && !response.isError()) {

            // Unchecked cast: the content of this action's response is taken to be a
            // ConfigurationInfo.
            ConfigurationInfo config = ((MaduritoGenericResponse<ConfigurationInfo>) response).getContent();
            RelayConfig relayConfig = config.toRelayConfig();

            return Optional.of(relayConfig);
        }
        return Optional.empty();
    }

    /**
     * Exit code 0 covers every case that reaches the server, including a 601 name clash, where
     * only a warning is printed, and error responses passed to showResult; 1 is returned only when
     * an exception is caught.
     */
    private int doAutoSetup(File autoSetupFile, boolean force) {
        int exitCode = 0;

        try {
            RelayConfig config = ConfigLoader.load(
                    autoSetupFile,
                    cloud.getClouds());
            config.setOverride(force);

            setUpAction.setParams(config);
            MaduritoResponse response = maduroClient.call(setUpAction);
            // Unlike the wizard, auto-setup never asks before overriding; the user is told to
            // rerun with force.
            if (response.isError() && response.getErrorCode() == 601) {
                String msg = "There already exists a relay with the name " + config.getName()
						+ ". Use '-f' to override the existing relay.";
                shellHelper.printWarning(msg);
            } else {
                showResult(shellHelper, response);
            }
        } catch (IllegalArgumentException e) { //invalid file
            log.error("Invalid auto-setup file ", e);
            shellHelper.printError("There were errors processing auto-setup file:");
            shellHelper.printError(e.getMessage());
            exitCode = 1;
        } catch (MalformedInputException e) {
            log.error("Invalid auto-setup file charset", e);
            shellHelper.printError("The auto-setup charset is not valid. Only UTF-8 charset is supported.");
            exitCode = 1;
        } catch (Exception e) {
            log.error("Error loading auto-setup file", e);
            shellHelper.printError(e.getMessage());
            exitCode = 1;
        }
        return exitCode;
    }

    /**
     * Field labels used as prompt text; askForString and askForPort also pass them to the
     * validators along with the input.
     */
    public static class Prompt {
        public static final String CLOUD = "Cloud";
        public static final String ELB_HOST = "Devo ELB host";
        public static final String ELB_PORT = "Devo ELB port";
        public static final String MADURO_URL = "Relay API URL";
        public static final String SERREA_URL = "Query API URL";
        public static final String RELAY_NAME = "Relay Name";
        public static final String API_KEY = "API Key";
        public static final String API_SECRET = "API Secret";
        public static final String PROXY_HOST = "HTTP proxy address";
        public static final String PROXY_PORT = "HTTP proxy port";
        public static final String PROXY_USER = "HTTP proxy username";
        public static final String PROXY_PASS = "HTTP proxy password";

        private Prompt() {
        }
    }
}
