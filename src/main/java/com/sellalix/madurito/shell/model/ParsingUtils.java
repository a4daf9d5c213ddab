/*
 * Lenient parsers that turn optional text into a port number or a Cloud constant, returning null
 * when the text is blank or cannot be parsed and logging the parse failure.
 */
package com.sellalix.madurito.shell.model;

import com.sellalix.madurocom.relay.dto.Cloud;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ParsingUtils {

    private static final Logger log = LoggerFactory.getLogger(ParsingUtils.class);

    private ParsingUtils() {
    }

    public static Integer parsePort(final String portStr) {

        if (StringUtils.hasText(portStr)) {
            try {
                // There is no range check here: "70000" and "-1" both parse.
                return Integer.valueOf(portStr);
            }
            catch (NumberFormatException e) {
                log.error("Error parsing port '{}'.", portStr, e);
                return null;
            }
        }

        return null;
    }

    public static Cloud parseCloud(final String cloud) {

        Cloud result = null;
        if (StringUtils.hasText(cloud)) {
            try {
                // Upper-casing lets "aws_eu" match AWS_EU.
                result = Cloud.valueOf(cloud.toUpperCase());
            }
            catch (IllegalArgumentException e) {
                log.error("Error parsing cloud '{}'.", cloud, e);
            }
        }

        return result;
    }
}
