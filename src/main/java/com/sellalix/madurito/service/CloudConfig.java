/*
 * Registers an empty Spring component that has no fields or behaviour.
 */
package com.sellalix.madurito.service;

import org.springframework.stereotype.Component;

@Component
public class CloudConfig {
}
