/*
 * Starts the Spring Boot application; component scanning and auto-configuration begin at this
 * package.
 */
package cn.com.dalbelia.probe.core;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ProbeApplication {

    public static void main(String[] args) {
        SpringApplication.run(ProbeApplication.class, args);
    }
}
