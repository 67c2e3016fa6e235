/*
 * Moves files and folders to remote storage by one of two routes: HTTP calls to a file API through
 * one shared RestTemplate, or SFTP through JSch. The FileRequest overloads at the end are the
 * entry points. Each picks a route from isSftp, builds the remote path with underBase, which
 * rejects '..' segments before joining the base and relative paths, and calls the matching
 * low-level method. Each SFTP method opens its own session through establishConnection and ends it
 * in a finally block. Failures surface as FileException or ServiceException with status 500, or
 * 400 for a rejected path.
 */
package com.dortedex.productguide.service.api.util;

import com.dortedex.productguide.service.api.dto.FileDeleteDto;
import com.dortedex.productguide.service.api.dto.FileRequest;
import com.dortedex.productguide.service.exception.FileException;
import com.dortedex.productguide.service.exception.ServiceException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.UriComponentsBuilder;

public class Files {
    private static final Logger log = LoggerFactory.getLogger(Files.class);
    /**
     * With this set to "yes", session.connect fails for a host whose key is missing from the known
     * hosts file or differs from it.
     */
    private static final String CONFIG_KEY = "StrictHostKeyChecking";
    private static final String CONFIG_VALUE = "yes";
    // Host keys the SFTP server must match, in OpenSSH form
    private static final String KNOWN_HOSTS = "~/.ssh/known_hosts";
    private static final String CHANNEL_TYPE = "sftp";
    /**
     * Shared by every HTTP call in this class; with its default error handling, a non-2xx reply
     * throws a subclass of RestClientResponseException.
     */
    private static RestTemplate restTemplate = new RestTemplate();

    /**
     * These two values go in the "type" field of upload, folder and delete requests to the file
     * API.
     */
    private static final String TYPE_FILE = "file";
    private static final String TYPE_FOLDER = "folder";

    /**
     * Posts a multipart form holding the file content, the target path and the type "file"; every
     * failure becomes FileException with status 500.
     */
    public static void uploadFile(MultipartFile fileToUpload, String path, String url) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
            map.add("file", new MultipartInputStreamFileResource(
                    fileToUpload.getInputStream(),
                    fileToUpload.getOriginalFilename(),
                    fileToUpload.getSize()));
            map.add("path", path);
            map.add("type", TYPE_FILE);

            HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(map, headers);

            restTemplate.postForEntity(
                    url,
                    request,
                    String.class);
        } catch (RestClientResponseException ex) {
            // This is caught before Exception so that an error reply logs its response body; other
            // failures, such as reading the upload stream, log a stack trace instead.
            log.error("File upload failed: {}", ex.getResponseBodyAsString());
            throw new FileException("File upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            log.error("File upload failed", ex);
            throw new FileException("File upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    public static void deleteFile(String path, String url) {
        delete(path, url, TYPE_FILE);
    }

    /**
     * Shared by deleteFile and deleteFolder, this sends a DELETE whose JSON body is a
     * FileDeleteDto holding the path and type. The type also prefixes the log and exception text,
     * e.g. "folder delete failed."
     */
    private static void delete(String path, String url, String type) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);

            FileDeleteDto requestDto = FileDeleteDto.builder().path(path).type(type).build();
            HttpEntity<FileDeleteDto> request = new HttpEntity<>(requestDto, headers);

            // exchange is used here because it can send a request body with DELETE, and
            // RestTemplate.delete cannot.
            restTemplate.exchange(url, HttpMethod.DELETE, request, Void.class);
        } catch (RestClientResponseException ex) {
            log.error(type + " delete failed: {}", ex.getResponseBodyAsString());
            throw new FileException(type + " delete failed.", HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            log.error(type + " delete failed", ex);
            throw new FileException(type + " delete failed.", HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Writes the upload to path plus the original filename, so path must already end with a
     * separator: path "/data/docs/" and file "a.pdf" give "/data/docs/a.pdf". The filename is
     * checked for '..' segments before any connection opens.
     */
    public static void uploadFileSftp(MultipartFile fileToUpload,
                                      String path,
                                      String user,
                                      String pass,
                                      String host) throws SftpException, IOException, JSchException {
        requireNoParentSegment(fileToUpload.getOriginalFilename());
        ChannelSftp sftpChannel = establishConnection(user, pass, host);
        // The upload stream is closed when this block ends, even if put fails, and the finally
        // block then ends the session.
        try (InputStream inputStream = fileToUpload.getInputStream()) {
            sftpChannel.put(inputStream, path + fileToUpload.getOriginalFilename());
        } finally {
            // Ending the session also closes its channel, socket and thread
            sftpChannel.getSession().disconnect();
        }
    }

    /**
     * This sends the same multipart post as uploadFile, but with only a path and the type
     * "folder", and no file part.
     */
    public static void createFolder(String path, String url) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
            map.add("path", path);
            map.add("type", TYPE_FOLDER);

            HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(map, headers);

            restTemplate.postForEntity(
                    url,
                    request,
                    String.class);
        } catch (RestClientResponseException ex) {
            log.error("Folder creation failed: {}", ex.getResponseBodyAsString());
            throw new FileException("Folder upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            log.error("Folder upload failed", ex);
            throw new FileException("Folder upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Creates one directory at path; if its parent is missing or the entry already exists, the
     * server refuses and JSch throws SftpException.
     */
    public static void createFolderSftp(String path,
                                        String user,
                                        String pass,
                                        String host) throws SftpException, IOException, JSchException {
        ChannelSftp sftpChannel = establishConnection(user, pass, host);
        try {
            sftpChannel.mkdir(path);
        } finally {
            sftpChannel.getSession().disconnect();
        }
    }

    /**
     * Sends newpath and oldpath as query parameters on a PUT with no body. A URL that is not http
     * or https makes fromHttpUrl throw, which the generic catch turns into FileException 500.
     */
    public static void renameFolder(String newPath, String oldPath, String url) {
        try {

            String urlWithParams = UriComponentsBuilder.fromHttpUrl(url)
                    .queryParam("newpath", newPath)
                    .queryParam("oldpath", oldPath)
                    .build()
                    .toString();


            restTemplate.put(
                    urlWithParams,
                    null);
        } catch (RestClientResponseException ex) {
            log.error("Image upload failed: {}", ex.getResponseBodyAsString());
            throw new FileException("Image upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            log.error("Image upload failed", ex);
            throw new FileException("Image upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * This takes the new path first, but rename takes the old path first, so the arguments are
     * swapped in the call.
     */
    public static void renameFolderSftp(String newPath,
                                        String oldPath,
                                        String user,
                                        String pass,
                                        String host) throws SftpException, IOException, JSchException {
        ChannelSftp sftpChannel = establishConnection(user, pass, host);
        try {
            sftpChannel.rename(oldPath, newPath);
        } finally {
            sftpChannel.getSession().disconnect();
        }
    }

    /**
     * rm removes a single file; a directory path fails with SftpException.
     */
    public static void deleteFileSftp(String path,
                                      String user,
                                      String pass,
                                      String host) throws SftpException, JSchException {
        ChannelSftp sftpChannel = establishConnection(user, pass, host);
        try {
            sftpChannel.rm(path);
        } finally {
            sftpChannel.getSession().disconnect();
        }
    }

    public static void deleteFolder(String path, String url) throws IOException {
        delete(path, url, TYPE_FOLDER);
    }

    /**
     * rmdir removes only an empty directory; a folder that still has contents needs
     * deleteSftpFolderRecursively.
     */
    public static void deleteFolderSftp(String path,
                                        String user,
                                        String pass,
                                        String host) throws SftpException, JSchException {
        ChannelSftp sftpChannel = establishConnection(user, pass, host);
        try {
            sftpChannel.rmdir(path);
        } finally {
            sftpChannel.getSession().disconnect();
        }
    }

    /**
     * It deletes the remote directory recursively including itself
     *
     * @param path path of the directory
     * @throws JSchException JSch exception
     * @throws SftpException Sftp exception
     */
    public static void deleteSftpFolderRecursively(String path,
                                                   String user,
                                                   String pass,
                                                   String host) throws JSchException, SftpException {
        ChannelSftp sftpChannel = establishConnection(user, pass, host);
        try {
            // Changing into the path first makes a missing path, or one that is not a directory,
            // throw before anything is deleted.
            sftpChannel.cd(path);
            deleteFolderRecursively(path, sftpChannel);
            // The top directory is removed last, once its contents are gone, because rmdir fails
            // on a directory that is not empty.
            sftpChannel.rmdir(path);
        } finally {
            sftpChannel.getSession().disconnect();
        }
    }

    /**
     * Works depth-first: each subdirectory is emptied by a recursive call and then removed, and
     * plain files are removed directly, so every rmdir here runs on an empty directory. Child
     * paths append "/" and the entry name, so "/data/x" with child "img" gives "/data/x/img".
     */
    private static void deleteFolderRecursively(String path, ChannelSftp sftpChannel) throws JSchException, SftpException {
        // The listing can include the "." and ".." entries, which the loop skips.
        Vector<ChannelSftp.LsEntry> entries = sftpChannel.ls(path);
        for (int i = 0; i < entries.size(); i++) {
            //if not it will go recursively forever
            if (!entries.get(i).getFilename().equals(".") && !entries.get(i).getFilename().equals("..")) {
                if (entries.get(i).getAttrs().isDir()) {
                    deleteFolderRecursively(path + "/" + entries.get(i).getFilename(), sftpChannel);
                    sftpChannel.rmdir(path + "/" + entries.get(i).getFilename());
                } else {
                    sftpChannel.rm(path + "/" + entries.get(i).getFilename());
                }
            }
        }
    }

    /**
     * Splits on both / and \ and rejects an exact ".." segment with ServiceException 400. "a/../b"
     * fails, while "a..b" and "..x" pass; a null path skips the check.
     */
    private static void requireNoParentSegment(String relativePath) {
        if (relativePath != null) {
            for (String segment : relativePath.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    throw new ServiceException(HttpStatus.BAD_REQUEST, "Invalid path");
                }
            }
        }
    }

    /**
     * Joins the two paths by plain concatenation with no separator added: base "/root/" with "img"
     * gives "/root/img", but base "/root" gives "/rootimg". Only the relative part is checked.
     */
    private static String underBase(String basePath, String relativePath) {
        requireNoParentSegment(relativePath);
        return basePath + relativePath;
    }

    /**
     * Opens a password-authenticated session, checked against the known hosts file, and one sftp
     * channel on it. The caller owns the channel and must end it with getSession().disconnect(),
     * which every caller here does in finally. A JSchException is rethrown as "Connection Failed."
     * with the original as its cause.
     */
    private static ChannelSftp establishConnection(String user, String password, String host) throws JSchException {
        ChannelSftp sftpChannel = new ChannelSftp();
        try {
            JSch jsch = new JSch();
            jsch.setKnownHosts(KNOWN_HOSTS);
            Session session = jsch.getSession(user, host);
            session.setConfig(CONFIG_KEY, CONFIG_VALUE);
            session.setPassword(password);
            session.connect();
            sftpChannel = (ChannelSftp) session.openChannel(CHANNEL_TYPE);
            sftpChannel.connect();
        } catch (JSchException e) {
            throw new JSchException("Connection Failed.", e);
        }
        return sftpChannel;
    }

    /**
     * SFTP checked exceptions become ServiceException 500, while the HTTP route throws
     * FileException from createFolder(String, String).
     */
    public static void createFolder(FileRequest fileRequest) {
        if (fileRequest.isSftp()) {
            try {
                Files.createFolderSftp(
                        underBase(fileRequest.getBasePath(), fileRequest.getPath()),
                        fileRequest.getFtpUser(),
                        fileRequest.getFtpPassword(),
                        fileRequest.getHost()
                );
            } catch (SftpException | IOException | JSchException e) {
                log.error("SFTP create folder exception", e);
                throw new ServiceException(HttpStatus.INTERNAL_SERVER_ERROR, "Folder creation failed");
            }
        } else {
            Files.createFolder(underBase(fileRequest.getBasePath(), fileRequest.getPath()), fileRequest.getApiUrl());
        }
    }

    /**
     * The new and old paths are joined to the same base and each is checked for '..'; both routes
     * take the new path first.
     */
    public static void renameFolder(FileRequest fileRequest) {
        if (fileRequest.isSftp()) {
            try {
                Files.renameFolderSftp(
                        underBase(fileRequest.getBasePath(), fileRequest.getNewPath()),
                        underBase(fileRequest.getBasePath(), fileRequest.getOldPath()),
                        fileRequest.getFtpUser(),
                        fileRequest.getFtpPassword(),
                        fileRequest.getHost()
                );
            } catch (SftpException | IOException | JSchException e) {
                log.error("SFTP rename folder exception", e);
                throw new ServiceException(HttpStatus.INTERNAL_SERVER_ERROR, "Folder renaming failed");
            }
        } else {
            Files.renameFolder(
                    underBase(fileRequest.getBasePath(), fileRequest.getNewPath()),
                    underBase(fileRequest.getBasePath(), fileRequest.getOldPath()),
                    fileRequest.getApiUrl()
            );
        }
    }

    /**
     * The SFTP route deletes the folder and everything under it, while the HTTP route sends a
     * single folder delete request.
     */
    public static void deleteFolder(FileRequest fileRequest) {
        if (fileRequest.isSftp()) {
            try {
                Files.deleteSftpFolderRecursively(
                        underBase(fileRequest.getBasePath(), fileRequest.getPath()),
                        fileRequest.getFtpUser(),
                        fileRequest.getFtpPassword(),
                        fileRequest.getHost()
                );
            } catch (JSchException | SftpException e) {
                log.error("SFTP delete folder exception", e);
                throw new ServiceException(HttpStatus.INTERNAL_SERVER_ERROR, "Folder deletion failed");
            }
        } else {
            try {
                Files.deleteFolder(underBase(fileRequest.getBasePath(), fileRequest.getPath()), fileRequest.getApiUrl());
            } catch (IOException e) {
                log.error("SFTP delete folder exception", e);
                throw new ServiceException(HttpStatus.INTERNAL_SERVER_ERROR, "Folder deletion failed");
            }
        }
    }

    /**
     * The filename is checked before either route runs. For SFTP, the folder path gets a trailing
     * "/" and uploadFileSftp appends the filename; for HTTP, the full path including the filename
     * goes in the form's path field. Base "/data/", path "docs" and file "a.pdf" give
     * "/data/docs/a.pdf" either way.
     */
    public static void uploadFile(FileRequest fileRequest) {
        MultipartFile file = fileRequest.getFile();
        requireNoParentSegment(file.getOriginalFilename());
        if (fileRequest.isSftp()) {
            try {
                Files.uploadFileSftp(
                        file,
                        underBase(fileRequest.getBasePath(), fileRequest.getPath()) + "/",
                        fileRequest.getFtpUser(),
                        fileRequest.getFtpPassword(),
                        fileRequest.getHost()
                );
            } catch (IOException | SftpException | JSchException e) {
                log.error("SFTP upload file exception", e);
                throw new ServiceException(HttpStatus.INTERNAL_SERVER_ERROR, "File upload failed");
            }
        } else {
            Files.uploadFile(
                    file,
                    underBase(fileRequest.getBasePath(), fileRequest.getPath()) + "/" + file.getOriginalFilename(),
                    fileRequest.getApiUrl()
            );
        }
    }

    /**
     * Deletes one file at base plus path, over SFTP or through an HTTP DELETE of type "file".
     */
    public static void deleteFile(FileRequest fileRequest) {
        if (fileRequest.isSftp()) {
            try {
                Files.deleteFileSftp(
                        underBase(fileRequest.getBasePath(), fileRequest.getPath()),
                        fileRequest.getFtpUser(),
                        fileRequest.getFtpPassword(),
                        fileRequest.getHost()
                );
            } catch (SftpException | JSchException e) {
                log.error("SFTP file delete exception", e);
                throw new ServiceException(HttpStatus.INTERNAL_SERVER_ERROR, "Subproduct delete failed");
            }
        } else {
            Files.deleteFile(underBase(fileRequest.getBasePath(), fileRequest.getPath()), fileRequest.getApiUrl());
        }
    }

    /**
     * The class has only static methods, so the private constructor blocks instances.
     */
    private Files() {
    }
}
