/*
 * Boots the Spring Boot application from this class, switching the startup banner off before run
 * and handing it the raw command line arguments.
 */
package com.sellalix.madurito;

import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Devo-NG relay command line client.
 */
@SpringBootApplication
public class Madurito {

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(Madurito.class);
        app.setBannerMode(Banner.Mode.OFF);
        app.run(args);
    }
}
