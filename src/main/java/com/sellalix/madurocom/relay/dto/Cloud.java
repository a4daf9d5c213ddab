package com.sellalix.madurocom.relay.dto;

import lombok.Getter;

/**
 * The Devo clouds a relay can send to. The description is the key the setup wizard shows and matches.
 */
@Getter
public enum Cloud {
    AWS_EU("EU"),
    AWS_US("US"),
    AWS_US3("US3"),
    AWS_CA("CA"),
    AWS_APAC("APAC"),
    MANUAL("MANUAL"),
    STAGE("STAGE"),
    INT("INT");

    private final String description;

    Cloud(String description) {
        this.description = description;
    }
}
