/*
 * Checks the caller's role before a Spring MVC handler runs. It reads the username header and asks
 * EngageUserService for that user's role, then either rejects the request or records the role on
 * it for later code.
 */
package com.dortedex.productguide.service.api.interceptor;

import com.dortedex.productguide.service.api.impl.EngageUserService;
import com.dortedex.productguide.service.api.util.Errors;
import com.dortedex.productguide.service.api.util.Header;
import com.dortedex.productguide.service.exception.ClientException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class UserRoleInterceptor implements HandlerInterceptor {
    @Autowired
    private EngageUserService engageUserService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        final String username = request.getHeader(Header.USERNAME);
        final String role = engageUserService.getUserRole(username);
        // A null role means no user matched the header, so the handler is never reached and the
        // client gets a 404 with the error detail.
        if (role == null) {
            Errors errors = new Errors();
            errors.addError(
                    new Errors.Error("User does not exists!", String.format("No user exists with username: %s", username))
            );
            throw new ClientException(HttpStatus.NOT_FOUND, errors);
        }
        // Later handlers read the role from this attribute without a second lookup, and returning
        // true lets the chain continue.
        request.setAttribute(Header.ROLE, role);
        return true;
    }
}
