/*
 * Starts the product guide Spring Boot service. It scans components under the service package, JPA
 * entities under its entity package and repositories under its repository package. It also turns
 * on transaction management, discovery client registration and whatever EnableIpBlocker brings in.
 */
package com.dortedex.productguide.service;

import com.dortedex.ip.blocker.EnableIpBlocker;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/*
 * Main class of productguide microservice software.
 *
 * */

@SpringBootApplication(scanBasePackages = {"com.dortedex.productguide.service"})
@EntityScan(basePackages = {"com.dortedex.productguide.service.entity"})
@EnableJpaRepositories(basePackages = {"com.dortedex.productguide.service.repository"})
@EnableTransactionManagement
@EnableDiscoveryClient
@EnableIpBlocker
public class EngageProProductGuideServiceApplication {

    public static void main(String[] args) {
        // The class passed here carries all the annotations above, so it sets the scan roots and
        // enabled features for the whole context.
        SpringApplication.run(EngageProProductGuideServiceApplication.class, args);
    }
}
