/*
 * Checks the input validators one by one: each returns a result that is either valid or carries an
 * error message built from the field label it is given. Covers empty or blank values, port range
 * and format, relay name length and characters, and cloud names.
 */
package com.sellalix.madurito.shell.model.validator;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sellalix.madurocom.relay.dto.Cloud;

import java.util.List;

import org.junit.jupiter.api.Test;

class ValidatorTest {

    @Test
    void notEmptyRejectsBlankValues() {
        NotEmptyValidator validator = new NotEmptyValidator();
        assertTrue(validator.validate("x", "API Key").isValid());
        assertThat(validator.validate(" ", "API Key").getError()).isEqualTo("API Key cannot be empty. Please enter a valid value.");
        // Null is treated like a blank value rather than throwing.
        assertFalse(validator.validate(null, "API Key").isValid());
    }

    @Test
    void portIsAnIntegerFrom1To65535() {
        PortValidator validator = new PortValidator();
        assertTrue(validator.validate("1", "Port").isValid());
        assertTrue(validator.validate("65535", "Port").isValid());
        // Both ends are checked: 0 and 65536 fall just outside the 1 to 65535 range.
        assertFalse(validator.validate("0", "Port").isValid());
        assertFalse(validator.validate("65536", "Port").isValid());
        assertFalse(validator.validate("80a", "Port").isValid());
        // Non-numeric and empty text fail too, not only out-of-range numbers.
        assertFalse(validator.validate("", "Port").isValid());
    }

    @Test
    void nameHasUpTo100LettersDigitsHyphensAndUnderscores() {
        NameValidator validator = new NameValidator();
        assertTrue(validator.validate("relay_1-A", "Name").isValid());
        // 100 characters is the longest accepted name; 101 gives the length error.
        assertTrue(validator.validate("a".repeat(100), "Name").isValid());
        assertThat(validator.validate("a".repeat(101), "Name").getError()).contains("too long");
        assertThat(validator.validate("relay!", "Name").getError()).contains("special characters");
        assertThat(validator.validate(" ", "Name").getError()).contains("cannot be empty");
    }

    @Test
    void cloudIsOneOfTheOfferedClouds() {
        CloudValidator validator = new CloudValidator(List.of(Cloud.AWS_EU, Cloud.MANUAL));
        // Matching ignores case; STAGE is a real Cloud constant but fails because it is not in the
        // offered list.
        assertTrue(validator.validate("aws_eu", "Cloud").isValid());
        assertFalse(validator.validate("STAGE", "Cloud").isValid());
        assertFalse(validator.validate("MARS", "Cloud").isValid());
    }
}
