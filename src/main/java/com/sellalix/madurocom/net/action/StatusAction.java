/*
 * Spring bean for the "status" action, whose Void params can only be null.
 */
package com.sellalix.madurocom.net.action;

import org.springframework.stereotype.Component;

@Component
public class StatusAction extends Action<Void> {

    public StatusAction() {
        super("status");
    }
}
