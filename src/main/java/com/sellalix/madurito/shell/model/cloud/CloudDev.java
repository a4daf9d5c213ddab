/*
 * Dev-profile cloud list: CloudProd's clouds with INT and then STAGE placed in front of them.
 */
package com.sellalix.madurito.shell.model.cloud;

import com.sellalix.madurocom.relay.dto.Cloud;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile("dev")
public class CloudDev extends CloudProd {

    public CloudDev() {
        super.addCloud(Cloud.STAGE);
        super.addCloud(Cloud.INT);
    }
}
