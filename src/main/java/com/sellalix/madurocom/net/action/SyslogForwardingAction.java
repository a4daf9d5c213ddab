/*
 * Spring bean for the "local syslog forwarding" action, whose params are a SyslogFwdOption set
 * through the inherited setter.
 */
package com.sellalix.madurocom.net.action;

import com.sellalix.madurocom.relay.dto.payload.SyslogFwdOption;

import org.springframework.stereotype.Component;

@Component
public class SyslogForwardingAction extends Action<SyslogFwdOption> {

    public SyslogForwardingAction() {
        super("local syslog forwarding");
    }
}
