/*
 * Spring bean for the "get config" action, whose Void params can only be null.
 */
package com.sellalix.madurocom.net.action;

import org.springframework.stereotype.Component;

@Component
public class GetConfigAction extends Action<Void> {

    public GetConfigAction() {
        super("get config");
    }
}
