/*
 * Builds a MANUAL-cloud configuration with a proxy and checks the printed summary: the API key is
 * shown in full, a missing secret shows as <Empty>, the manual URL is printed, the proxy password
 * is masked, and there are no certificate or collector sections.
 */
package com.sellalix.madurito.shell.model;

import static org.assertj.core.api.Assertions.assertThat;

import com.sellalix.madurocom.relay.dto.Cloud;
import com.sellalix.madurocom.relay.dto.payload.RelayConfig;

import org.junit.jupiter.api.Test;

class ConfigPrinterTest {

    @Test
    void summaryShowsTheTypedKeysManualUrlsAndNoCertificateButHidesTheProxyPassword() {
        RelayConfig config = new RelayConfig();
        config.setCloud(Cloud.MANUAL);
        config.setApiKey("KEY0123456789");
        config.setMaduroApiUri("https://h/maduro");
        config.setProxyAddress("proxy");
        config.setProxyUsername("user");
        config.setProxyPassword("pass");

        assertThat(ConfigPrinter.format(config, "Summary:"))
                .contains("API Key             KEY0123456789", "API Secret          <Empty>",
                        "Relay API URL       https://h/maduro", "Password          ****")
                .doesNotContain("Certificate:", "Collector/ELB:");
    }
}
