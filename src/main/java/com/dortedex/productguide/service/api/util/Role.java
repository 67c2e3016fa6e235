/*
 * String codes for the user roles this service distinguishes.
 */
package com.dortedex.productguide.service.api.util;

public interface Role {

    String ADMIN = "E_ADMIN";
    String SUPER_ADMIN = "E_SUPER_ADMIN";
    String SPOC = "E_SPOC_ADMIN";
    String MOBILE_USER = "E_USER";

}
