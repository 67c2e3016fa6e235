/*
 * Bundles a multipart file with path strings, an API URL, FTP credentials, a host and an SFTP
 * flag, created through Lombok's builder.
 */
package com.dortedex.productguide.service.api.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

@Getter
@Setter
@Builder
public class FileRequest {

    private MultipartFile file;
    private String basePath;

    private String path;

    private String newPath;
    private String oldPath;

    private String apiUrl;

    private String ftpUser;
    private String ftpPassword;

    private String host;

    /**
     * Lombok names this boolean's accessors isSftp() and setSftp().
     */
    private boolean isSftp;
}
