package com.sellalix.madurito.shell.model.validator;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class ValidationResult {

    private boolean valid;
    private String error;

    public static ValidationResult ok() {
        return ValidationResult.builder()
                .valid(true)
                .build();
    }

    public static ValidationResult ko(final String error) {
        return ValidationResult.builder()
                .valid(false)
                .error(error)
                .build();
    }
}
