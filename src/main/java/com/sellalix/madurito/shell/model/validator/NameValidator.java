package com.sellalix.madurito.shell.model.validator;

import static com.sellalix.madurito.shell.model.validator.ValidationResult.ko;
import static com.sellalix.madurito.shell.model.validator.ValidationResult.ok;

import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

public class NameValidator implements Validator {

    private static final Pattern PATTERN = Pattern.compile("^[a-zA-Z0-9_-]+$");

    @Override
    public ValidationResult validate(String value, String field) {
        if (!StringUtils.hasText(value)) {
            return ko(String.format("%s cannot be empty. Please enter a valid value.", field));
        }

        if (value.length() > 100) {
            return ko(String.format("%s is too long. Please enter a valid value.", field));
        }

        return !PATTERN.matcher(value).matches() ?
                ko(String.format("%s cannot contain special characters. Only alphanumeric, hyphen and underscore characters. Please enter a valid value.", field))
                : ok();
    }
}
