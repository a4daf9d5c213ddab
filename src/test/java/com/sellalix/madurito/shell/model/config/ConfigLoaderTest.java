/*
 * Loads relay configurations from Properties through ConfigLoader.from, checked against the
 * production cloud list, and checks the defaults, the keys each cloud requires and the errors it
 * collects. A missing cloud key falls back to MANUAL, which needs the ELB and both API URLs; a
 * named cloud needs none of them and drops any URL given.
 */
package com.sellalix.madurito.shell.model.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sellalix.madurito.shell.model.cloud.CloudProd;
import com.sellalix.madurocom.relay.dto.Cloud;
import com.sellalix.madurocom.relay.dto.payload.RelayConfig;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConfigLoaderTest {

    /**
     * The clouds CloudProd offers; the loader accepts only these.
     */
    private static final List<Cloud> CLOUDS = new CloudProd().getClouds();

    /**
     * Starts from a name, key and secret, so each test adds only the keys it checks; pairs are
     * applied in order, and an odd count of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static Properties relay(String... keysAndValues) {
        Properties properties = new Properties();
        properties.setProperty("relay.name", "relay-1");
        properties.setProperty("api.key", "key");
        properties.setProperty("api.secret", "secret");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return properties;
    }

    @Test
    void manualIsTheDefaultAndNeedsTheElbAndBothUrlsAllListedAtOnce() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ConfigLoader.from(relay("elb.port", "0"), CLOUDS));
        // All errors come together, one line each: the missing ELB host, port 0 as an invalid
        // port, and the two missing URLs give four lines.
        assertThat(e.getMessage().split("\n")).hasSize(4);
        assertThat(e.getMessage()).contains("(elb.host)", "(elb.port)", "(relay.api.url)", "(search.api.url)");

        RelayConfig config = ConfigLoader.from(relay("elb.host", "elb", "elb.port", "443",
                "relay.api.url", "https://h/maduro", "search.api.url", "https://h/search"), CLOUDS);
        assertEquals(Cloud.MANUAL, config.getCloud());
        assertEquals(443, config.getPort());
        assertEquals("https://h/search", config.getSerreaUri());
    }

    @Test
    void aCloudNeedsNeitherElbNorUrls() {
        // The cloud name matches regardless of case, and relay.api.url is ignored once a cloud is
        // named.
        RelayConfig config = ConfigLoader.from(relay("cloud", "aws_us", "relay.api.url", "ignored"), CLOUDS);
        assertEquals(Cloud.AWS_US, config.getCloud());
        assertNull(config.getCollectorEndpoint());
        assertNull(config.getMaduroApiUri());
    }

    @Test
    void proxyCredentialsCountOnlyWithAProxyUser() {
        RelayConfig config = ConfigLoader.from(relay("cloud", "AWS_EU", "proxy.host", "proxy", "proxy.port", "3128",
                "proxy.password", "unused"), CLOUDS);
        assertEquals(3128, config.getProxyPort());
        // Without proxy.username the password is not kept.
        assertNull(config.getProxyPassword());

        // A user without a password is rejected with exactly this message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ConfigLoader.from(
                relay("cloud", "AWS_EU", "proxy.host", "proxy", "proxy.port", "3128", "proxy.username", "user"), CLOUDS));
        assertThat(e.getMessage()).isEqualTo("HTTP proxy password (proxy.password) cannot be empty. Please enter a valid value.");
    }
}
