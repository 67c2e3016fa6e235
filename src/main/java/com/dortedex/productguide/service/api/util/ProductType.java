/*
 * String codes for product kinds: a web view or a folder.
 */
package com.dortedex.productguide.service.api.util;

public interface ProductType {
    String WEB_VIEW = "webview";
    String FOLDER = "folder";
}
