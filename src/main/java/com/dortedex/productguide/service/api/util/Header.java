/*
 * String names of request headers and request attributes, such as username and role.
 */
package com.dortedex.productguide.service.api.util;

public interface Header {

    String USERNAME = "username";
    String CLIENT_ID = "clientid";
    String ROLE = "role";
    String TOTAL_PAGES = "totalPages";

}
