/*
 * Mutable, serializable setup settings for a relay; Lombok @Data generates getters and setters,
 * and ConfigurationInfo converts to and from it.
 */
package com.sellalix.madurocom.relay.dto.payload;

import com.sellalix.madurocom.relay.dto.Cloud;

import java.io.Serializable;

import lombok.Data;

/**
 * The configuration the client sends to set up an NG relay.
 */
@Data
public class RelayConfig implements Serializable {

    private String name;
    private Cloud cloud;
    private String collectorEndpoint;
    private Integer port;
    private String maduroApiUri;
    private String serreaUri;
    private String apiKey;
    private String apiSecret;
    private String proxyAddress;
    private Integer proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    /**
     * These primitive flags default to false, and ConfigurationInfo's conversions never set them.
     */
    private boolean override;
    private boolean allowsImpersonation;
}
