package com.sellalix.madurito.shell.model.validator;

import static com.sellalix.madurito.shell.model.validator.ValidationResult.ko;
import static com.sellalix.madurito.shell.model.validator.ValidationResult.ok;

import com.sellalix.madurito.shell.model.ParsingUtils;

public class PortValidator implements Validator {

    private static final int MIN_PORT = 1;
    private static final int MAX_PORT = 65535;

    @Override
    public ValidationResult validate(final String value, final String field) {
        Integer port = ParsingUtils.parsePort(value);
        return port == null || port < MIN_PORT || port > MAX_PORT ?
                ko(String.format("%s should be a valid integer between %d and %d. Please enter a valid value.",
                        field, MIN_PORT, MAX_PORT))
                : ok();
    }
}
