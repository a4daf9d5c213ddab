package com.sellalix.madurito.shell.model;

import com.sellalix.madurocom.relay.dto.Cloud;
import com.sellalix.madurocom.relay.dto.payload.ConfigurationInfo;
import com.sellalix.madurocom.relay.dto.payload.RelayConfig;

import org.springframework.util.StringUtils;

/**
 * Class to format the Relay configuration properties for printing
 */
public class ConfigPrinter {

    private ConfigPrinter() {
    }

    /**
     * Formats the relay config as aligned columns for printing
     * @param config RelayConfig
     * @param header Header of the formatted text
     * @return The formatted relay config
     */
    public static String format(final RelayConfig config, final String header) {
        return format(ConfigurationInfo.from(config), header, false, false);
    }
    /**
     * Formats the relay config as aligned columns for printing
     * @param config ConfigurationInfo
     * @param header Header of the formatted text
     * @return The formatted relay config
     */
    public static String format(final ConfigurationInfo config, final String header) {
        return format(config, header, true, true);
    }

    /**
     * Formats the relay config as aligned columns for printing
     * @param config ConfigurationInfo
     * @param header Header of the formatted text
     * @param showCertificateInfo Show the relay certificate information
     * @param mask Whether the key and secret of the relay should be partially hidden or not
     * @return The formatted relay config
     */
    public static String format(final ConfigurationInfo config, final String header, boolean showCertificateInfo, boolean mask) {
        MaskType keySecretMask = mask
                                 ? MaskType.BEGIN_END
                                 : MaskType.NONE;

        StringBuilder sb = new StringBuilder();

        sb.append(headerSection(header, 0));
        sb.append("\n");
        sb.append(field("Relay version", config.getVersion(), 2));
        sb.append(field("Cloud", config.getCloud(), 2));
        sb.append(field("Relay Name", config.getRelayName(), 2));
        sb.append(field("API Key", config.getApiKey(), 2, keySecretMask));
        sb.append(field("API Secret", config.getApiSecret(), 2, keySecretMask));

        if (Cloud.MANUAL.name()
                        .equalsIgnoreCase(config.getCloud())) {
            sb.append(field("Relay API URL", config.getMaduroApiUrl(), 2));
            sb.append(field("Query API URL", config.getSerreaUrl(), 2));
        }

        if (showCertificateInfo) {
            sb.append("\n");
            sb.append(headerSection("Certificate:", 2));
            sb.append(field("Domain", config.getCertificate()
                                            .getDomain(), 4));
            sb.append(field("Date of Issue", config.getCertificate()
                                                   .getValidityFrom(), 4));
            sb.append(field("Expiration Date", config.getCertificate()
                                                     .getValidityTo(), 4));
        }

        sb.append("\n");

        if (StringUtils.hasText(config.getCollectorHost())) {
            sb.append(headerSection("Collector/ELB:", 2));
            sb.append(field("Host", config.getCollectorHost(), 4));
            sb.append(field("Port", config.getCollectorPort(), 4));
            sb.append("\n");
        }

        if (StringUtils.hasText(config.getProxyHost())) {
            sb.append(headerSection("Proxy:", 2));
            sb.append(field("Host", config.getProxyHost(), 4));
            sb.append(field("Port", config.getProxyPort(), 4));
            if (StringUtils.hasText(config.getProxyUsername())) {
                sb.append(field("User", config.getProxyUsername(), 4));
                sb.append(field("Password", config.getProxyPassword(), 4, MaskType.ALL));
            }
        }

        return sb.toString();
    }

    private static String headerSection(final String text, final int leftPad) {
        if (leftPad <= 0) {
            return String.format("%s%n", text);
        }

        return String.format(getFormatter(leftPad), "", text, "");
    }

    private static String field(final String key, final Object value, final int leftPad) {
        return field(key, value, leftPad, MaskType.NONE);
    }

    private static String field(final String key, final Object value, final int leftPad, MaskType maskType) {
        String textToShow;
        if (isEmpty(value)) {
            textToShow = "<Empty>";
        }
        else {
            textToShow = maskIfNeeded(value.toString(), maskType);
        }

        return String.format(getFormatter(leftPad), "", key, textToShow);
    }

    private static String maskIfNeeded(final String text, final MaskType maskType) {
        return switch (maskType) {
            case BEGIN_END -> text.substring(0, 4) + "****" + text.substring(text.length() - 4);
            case ALL -> "*".repeat(text.length());
            case NONE -> text;
        };
    }

    private static boolean isEmpty(final Object object) {
        return object == null || (object instanceof String string && !StringUtils.hasText(string));
    }

    private static String getFormatter(final int leftPad) {
        return "%" + leftPad + "s%-" + (22 - leftPad) + "s%-20s%n";
    }

    private enum MaskType {
        BEGIN_END,
        ALL,
        NONE
    }

}
