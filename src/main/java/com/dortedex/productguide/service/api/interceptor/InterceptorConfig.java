/*
 * Registers the role interceptor with Spring MVC so that it runs before the handlers on the paths
 * below.
 */
package com.dortedex.productguide.service.api.interceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Puts the caller's role on every /product request; the device API reads no username.
 */
@Configuration
public class InterceptorConfig implements WebMvcConfigurer {
    @Autowired
    private UserRoleInterceptor userRoleInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(userRoleInterceptor)
                .addPathPatterns("/product/**")
                .excludePathPatterns("/product/device/**");
    }
}
