/*
 * Holds a relay's reported configuration in flat serializable fields, with the cloud kept as a
 * string. It converts to and from RelayConfig field by field under renamed fields, such as
 * collectorEndpoint to collectorHost. Version and certificate take part in neither conversion, so
 * a round trip through RelayConfig drops them.
 */
package com.sellalix.madurocom.relay.dto.payload;

import com.sellalix.madurocom.relay.dto.Cloud;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Data;
import lombok.Value;

/**
 * The configuration an NG relay reports, with its version and certificate.
 */
@Data
public class ConfigurationInfo implements Serializable {

    private String version;
    /**
     * Holds the Cloud constant's name, such as "AWS_EU", not its description "EU".
     */
    private String cloud;
    private String relayName;
    private String apiKey;
    private String apiSecret;
    private String maduroApiUrl;
    private String serreaUrl;
    private String collectorHost;
    private Integer collectorPort;
    private String proxyHost;
    private Integer proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private Certificate certificate;

    public static ConfigurationInfo from(RelayConfig config) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.setCloud(config.getCloud() != null ? config.getCloud().name() : null);
        info.setRelayName(config.getName());
        info.setApiKey(config.getApiKey());
        info.setApiSecret(config.getApiSecret());
        info.setMaduroApiUrl(config.getMaduroApiUri());
        info.setSerreaUrl(config.getSerreaUri());
        info.setCollectorHost(config.getCollectorEndpoint());
        info.setCollectorPort(config.getPort());
        info.setProxyHost(config.getProxyAddress());
        info.setProxyPort(config.getProxyPort());
        info.setProxyUsername(config.getProxyUsername());
        info.setProxyPassword(config.getProxyPassword());
        return info;
    }

    /**
     * override and allowsImpersonation are left unset, so they come back false.
     */
    public RelayConfig toRelayConfig() {
        RelayConfig config = new RelayConfig();
        // Cloud.valueOf throws IllegalArgumentException for any string that is not a constant
        // name, so "EU" fails here while "AWS_EU" works.
        config.setCloud(cloud != null ? Cloud.valueOf(cloud) : null);
        config.setName(relayName);
        config.setApiKey(apiKey);
        config.setApiSecret(apiSecret);
        config.setMaduroApiUri(maduroApiUrl);
        config.setSerreaUri(serreaUrl);
        config.setCollectorEndpoint(collectorHost);
        config.setPort(collectorPort);
        config.setProxyAddress(proxyHost);
        config.setProxyPort(proxyPort);
        config.setProxyUsername(proxyUsername);
        config.setProxyPassword(proxyPassword);
        return config;
    }

    @Value
    public static class Certificate implements Serializable {

        String domain;
        LocalDate validityFrom;
        LocalDate validityTo;
    }
}
