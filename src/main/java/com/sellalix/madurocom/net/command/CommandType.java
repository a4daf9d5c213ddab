package com.sellalix.madurocom.net.command;

/**
 * Commands of the NG relay. {@link #INFO} asks the relay which of the others it does not support.
 */
public enum CommandType {
    INFO,
    SETUP,
    SHOW,
    STATUS,
    TEST,
    MIRROR,
    LOCAL_SYSLOG_FWD
}
