package com.sellalix.madurito.shell.model.validator;

public interface Validator {

    ValidationResult validate(final String value, final String field);
}
