package com.sellalix.madurito.shell.model.validator;

import static com.sellalix.madurito.shell.model.validator.ValidationResult.ko;
import static com.sellalix.madurito.shell.model.validator.ValidationResult.ok;

import com.sellalix.madurito.shell.model.ParsingUtils;
import com.sellalix.madurocom.relay.dto.Cloud;

import java.util.List;

public class CloudValidator implements Validator {

    private final List<Cloud> clouds;

    public CloudValidator(final List<Cloud> clouds) {
        this.clouds = clouds;
    }

    @Override
    public ValidationResult validate(final String value, final String field) {
        Cloud cloud = ParsingUtils.parseCloud(value);
        return cloud == null || clouds == null || !clouds.contains(cloud) ?
                ko(String.format("%s does not contain a valid cloud. Valid clouds are %s", field, clouds)) : ok();
    }
}
