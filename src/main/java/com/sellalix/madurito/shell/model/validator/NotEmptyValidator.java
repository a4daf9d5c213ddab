package com.sellalix.madurito.shell.model.validator;

import static com.sellalix.madurito.shell.model.validator.ValidationResult.ko;
import static com.sellalix.madurito.shell.model.validator.ValidationResult.ok;

import org.springframework.util.StringUtils;

public class NotEmptyValidator implements Validator {

    @Override
    public ValidationResult validate(final String value, final String field) {
        return StringUtils.hasText(value) ?
                ok() : ko(String.format("%s cannot be empty. Please enter a valid value.", field));
    }
}
