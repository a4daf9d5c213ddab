/*
 * Spring bean for the "setup" action, whose params are a RelayConfig set through the inherited
 * setter.
 */
package com.sellalix.madurocom.net.action;

import com.sellalix.madurocom.relay.dto.payload.RelayConfig;

import org.springframework.stereotype.Component;

@Component
public class SetUpAction extends Action<RelayConfig> {

    public SetUpAction() {
        super("setup");
    }
}
