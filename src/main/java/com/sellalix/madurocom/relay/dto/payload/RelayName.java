package com.sellalix.madurocom.relay.dto.payload;

import java.io.Serializable;

import lombok.Value;

/**
 * The name of a relay, as parameter of an action.
 */
@Value
public class RelayName implements Serializable {

    String name;
}
