package com.sellalix.madurocom.relay.dto.payload;

import java.io.Serializable;

import lombok.Value;

/**
 * What to do with the forwarding of the local syslog.
 */
@Value
public class SyslogFwdOption implements Serializable {

    Option option;

    /**
     * Enum constants serialize by name, so renaming one breaks a peer that still uses the old
     * name.
     */
    public enum Option {
        STATUS,
        ENABLE,
        DISABLE
    }
}
