/*
 * Supplies the ordered Cloud values that a profile-specific bean makes available.
 */
package com.sellalix.madurito.shell.model.cloud;

import com.sellalix.madurocom.relay.dto.Cloud;

import java.util.List;

public interface ICloud {

    List<Cloud> getClouds();
}
