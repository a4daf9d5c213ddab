/*
 * A Spring component: the action named "test send", taking no parameters.
 */
package com.sellalix.madurocom.net.action;

import org.springframework.stereotype.Component;

@Component
public class TestSendAction extends Action<Void> {

    public TestSendAction() {
        super("test send");
    }
}
