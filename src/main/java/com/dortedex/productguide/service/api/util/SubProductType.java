/*
 * String codes for sub-product kinds: a folder or a file.
 */
package com.dortedex.productguide.service.api.util;

public interface SubProductType {
    String FOLDER = "folder";
    String FILE = "file";
}
