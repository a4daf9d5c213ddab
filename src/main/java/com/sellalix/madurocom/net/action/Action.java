package com.sellalix.madurocom.net.action;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A request sent to the NG relay: the action's name and its parameters.
 */
@Getter
@ToString
public abstract class Action<T> implements Serializable {

    private final String name;

    @Setter
    private T params;

    protected Action(String name) {
        this.name = name;
    }
}
