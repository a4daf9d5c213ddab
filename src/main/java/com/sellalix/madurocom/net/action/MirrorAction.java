/*
 * Spring bean for the "mirror" action, whose params are a RelayName set through the inherited
 * setter.
 */
package com.sellalix.madurocom.net.action;

import com.sellalix.madurocom.relay.dto.payload.RelayName;

import org.springframework.stereotype.Component;

@Component
public class MirrorAction extends Action<RelayName> {

    public MirrorAction() {
        super("mirror");
    }
}
