/*
 * Holds the ordered list of Cloud choices for the default profile and exposes it as a read-only
 * view, while subclasses may prepend extra entries during construction.
 */
package com.sellalix.madurito.shell.model.cloud;

import com.sellalix.madurocom.relay.dto.Cloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile("default")
public class CloudProd implements ICloud {

    private final List<Cloud> clouds;

    public CloudProd() {
        this.clouds = new ArrayList<>();

        clouds.add(Cloud.AWS_EU);
        clouds.add(Cloud.AWS_US);
        clouds.add(Cloud.AWS_US3);
        clouds.add(Cloud.AWS_CA);
        clouds.add(Cloud.AWS_APAC);
        clouds.add(Cloud.MANUAL);
    }

    @Override
    public List<Cloud> getClouds() {
        return Collections.unmodifiableList(clouds);
    }

    protected void addCloud(final Cloud cloud) {
        // Inserts at index 0, so each call puts its cloud ahead of all earlier ones.
        clouds.add(0, cloud);
    }
}
