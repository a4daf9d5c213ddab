/*
 * Spring configuration that scans the com.sellalix.madurocom.net package for components and loads
 * application.properties from the classpath.
 */
package com.sellalix.madurito.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@ComponentScan(basePackages = "com.sellalix.madurocom.net")
@PropertySource("classpath:application.properties")
public class MaduritoConfig {
}
