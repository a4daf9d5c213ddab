/*
 * Builds a RelayConfig from a properties file or a Properties object. Each present or required key
 * is checked by a validator, and every error is gathered and reported together in one
 * IllegalArgumentException. Only a fully valid set is copied into the config. Which keys are
 * required depends on the cloud value and on whether the ELB host, proxy host and proxy username
 * are set. The clouds list passed in is handed to the CloudValidator.
 */
package com.sellalix.madurito.shell.model.config;

import com.sellalix.madurito.shell.model.ParsingUtils;
import com.sellalix.madurito.shell.model.validator.CloudValidator;
import com.sellalix.madurito.shell.model.validator.NameValidator;
import com.sellalix.madurito.shell.model.validator.NotEmptyValidator;
import com.sellalix.madurito.shell.model.validator.PortValidator;
import com.sellalix.madurito.shell.model.validator.ValidationResult;
import com.sellalix.madurocom.relay.dto.Cloud;
import com.sellalix.madurocom.relay.dto.payload.RelayConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ConfigLoader {

    private static final Logger log = LoggerFactory.getLogger(ConfigLoader.class);

    private ConfigLoader() {
    }

    public static RelayConfig load(final File configFile, final List<Cloud> clouds) throws IOException {
        // A missing, directory or unreadable path is rejected before opening with an
        // IllegalArgumentException rather than an IOException; read failures after that propagate
        // as IOException.
        if (configFile.exists() && configFile.isFile() && configFile.canRead()) {
            Properties properties = new Properties();
            // Files.newBufferedReader decodes as UTF-8, and try-with-resources closes the reader
            // once from returns or throws.
            try (BufferedReader reader = Files.newBufferedReader(configFile.toPath())) {
                properties.load(reader);
                return from(properties, clouds);
            }
        }
        else {
            log.error("Auto-setup cannot read the file {}", configFile);
            throw new IllegalArgumentException(String.format("File %s does not exist or cannot be read", configFile));
        }
    }

    /**
     * Validation runs on every relevant field before anything is built, so a caller sees all
     * problems at once, for example a missing API key and a bad proxy port in one
     * newline-separated message.
     */
    public static RelayConfig from(final Properties properties, final List<Cloud> clouds) {

        CloudValidator cloudValidator = new CloudValidator(clouds);
        NotEmptyValidator notEmptyValidator = new NotEmptyValidator();
        PortValidator portValidator = new PortValidator();
        NameValidator nameValidator = new NameValidator();

        String cloudStr = properties.getProperty(Keys.KEY_CLOUD);
        // A blank or absent cloud falls back to MANUAL, which then makes the ELB keys and both API
        // URL keys mandatory.
        if (!StringUtils.hasText(cloudStr)) {
            cloudStr = Cloud.MANUAL.name();
        }
        String elbHost = properties.getProperty(Keys.KEY_ELB_HOST);
        String elbPortStr = properties.getProperty(Keys.KEY_ELB_PORT);
        String maduroApiUrl = properties.getProperty(Keys.KEY_API_URL);
        String serreaUrl = properties.getProperty(Keys.KEY_SERREA_URL);
        String relayName = properties.getProperty(Keys.KEY_NAME);
        String apiKey = properties.getProperty(Keys.KEY_API_KEY);
        String apiSecret = properties.getProperty(Keys.KEY_API_SECRET);
        String proxyHost = properties.getProperty(Keys.KEY_PROXY_HOST);
        String proxyPortStr = properties.getProperty(Keys.KEY_PROXY_PORT);
        String proxyUser = properties.getProperty(Keys.KEY_PROXY_USER);
        String proxyPass = properties.getProperty(Keys.KEY_PROXY_PASS);

        // The comparison is case-insensitive, so "manual" in the file counts; parseCloud
        // upper-cases it later in the same way.
        boolean cloudManual = Cloud.MANUAL.name()
                                          .equalsIgnoreCase(cloudStr);
        // For a named cloud the ELB keys are optional, but once elb.host is given its port must
        // validate too; proxy credentials are checked only when both proxy.host and proxy.username
        // are present.
        boolean validateELB = cloudManual || StringUtils.hasText(elbHost);
        boolean validateProxy = StringUtils.hasText(proxyHost);
        boolean validateProxyCred = validateProxy && StringUtils.hasText(proxyUser);

        List<ValidationResult> results = new ArrayList<>();
        results.add(cloudValidator.validate(cloudStr, formatField("Cloud", Keys.KEY_CLOUD)));
        if (validateELB) {
            results.add(notEmptyValidator.validate(elbHost, formatField("Devo ELB host", Keys.KEY_ELB_HOST)));
            results.add(portValidator.validate(elbPortStr, formatField("Devo ELB port", Keys.KEY_ELB_PORT)));
        }
        if (cloudManual) {
            results.add(notEmptyValidator.validate(maduroApiUrl, formatField("Relay API URL", Keys.KEY_API_URL)));
            results.add(notEmptyValidator.validate(serreaUrl, formatField("Query API URL", Keys.KEY_SERREA_URL)));
        }
        // Name, API key and API secret are validated for every cloud.
        results.add(nameValidator.validate(relayName, formatField("Relay Name", Keys.KEY_NAME)));
        results.add(notEmptyValidator.validate(apiKey, formatField("API Key", Keys.KEY_API_KEY)));
        results.add(notEmptyValidator.validate(apiSecret, formatField("API Secret", Keys.KEY_API_SECRET)));
        if (validateProxy) {
            results.add(notEmptyValidator.validate(proxyHost, formatField("HTTP proxy address", Keys.KEY_PROXY_HOST)));
            results.add(portValidator.validate(proxyPortStr, formatField("HTTP proxy port", Keys.KEY_PROXY_PORT)));
            if (validateProxyCred) {
                results.add(notEmptyValidator.validate(proxyUser, formatField("HTTP proxy username", Keys.KEY_PROXY_USER)));
                results.add(notEmptyValidator.validate(proxyPass, formatField("HTTP proxy password", Keys.KEY_PROXY_PASS)));
            }
        }

        // A result counts as failed only if its error text is non-blank; null or empty errors are
        // dropped.
        List<String> errors = results.stream()
                                     .map(ValidationResult::getError)
                                     .filter(StringUtils::hasText)
                                     .toList();
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException(String.join("\n", errors));
        }

        // The same flags that chose which keys to validate decide which fields are set, so
        // unvalidated values stay unset even when present; for example, relay.api.url on an AWS
        // cloud is ignored.
        RelayConfig config = new RelayConfig();
        config.setCloud(ParsingUtils.parseCloud(cloudStr));
        if (validateELB) {
            config.setCollectorEndpoint(elbHost);
            // parsePort returns null for text that is blank or not an integer, so the port can end
            // up null.
            config.setPort(ParsingUtils.parsePort(elbPortStr));
        }
        if (cloudManual) {
            config.setMaduroApiUri(maduroApiUrl);
            config.setSerreaUri(serreaUrl);
        }
        config.setName(relayName);
        config.setApiKey(apiKey);
        config.setApiSecret(apiSecret);
        if (validateProxy) {
            config.setProxyAddress(proxyHost);
            config.setProxyPort(ParsingUtils.parsePort(proxyPortStr));
            if (validateProxyCred) {
                config.setProxyUsername(proxyUser);
                config.setProxyPassword(proxyPass);
            }
        }

        return config;
    }

    /**
     * Labels an error with the display name and the file key, for example ("Cloud", "cloud") gives
     * "Cloud (cloud)".
     */
    private static String formatField(final String field, final String fileKey) {
        return String.format("%s (%s)", field, fileKey);
    }

    /**
     * Property names looked up in the config file.
     */
    public static class Keys {
        public static final String KEY_CLOUD = "cloud";
        public static final String KEY_ELB_HOST = "elb.host";
        public static final String KEY_ELB_PORT = "elb.port";
        public static final String KEY_API_URL = "relay.api.url";
        public static final String KEY_SERREA_URL = "search.api.url";
        public static final String KEY_NAME = "relay.name";
        public static final String KEY_API_KEY = "api.key";
        public static final String KEY_API_SECRET = "api.secret";
        public static final String KEY_PROXY_HOST = "proxy.host";
        public static final String KEY_PROXY_PORT = "proxy.port";
        public static final String KEY_PROXY_USER = "proxy.username";
        public static final String KEY_PROXY_PASS = "proxy.password";

        private Keys() {
        }
    }
}
