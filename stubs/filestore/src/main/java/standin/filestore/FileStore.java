package standin.filestore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServletRequest;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.UriUtils;

/**
 * Stand-in for the remote file store the product guide service mirrors its tree in. One local
 * folder (filestore.folder) served two ways, as the service's Files class talks to them:
 * - HTTP at /files: POST multipart (path, type folder|file, file), DELETE with a JSON body
 *   {path, type}, PUT ?newpath&oldpath to move a folder, and GET /files/{path} to open a file;
 * - SFTP (Apache MINA SSHD) on filestore.sftp.host:port, password login with the service's
 *   axis.ftp.upload.user and password, "/" being the same folder.
 */
@SpringBootApplication
@RestController
@RequestMapping("/files")
public class FileStore {

    private final Path root;
    private final SshServer sftp;

    public FileStore(@Value("${filestore.folder}") String folder,
                     @Value("${filestore.sftp.host}") String sftpHost,
                     @Value("${filestore.sftp.port}") int sftpPort,
                     @Value("${axis.ftp.upload.user}") String user,
                     @Value("${axis.ftp.upload.password}") String password,
                     @Value("${axis.ftp.upload.path}") String basePath) throws IOException {
        root = Paths.get(folder).toAbsolutePath().normalize();
        // The base folder exists on a real server; SFTP mkdir is not recursive.
        Files.createDirectories(resolve(basePath));

        sftp = SshServer.setUpDefaultServer();
        sftp.setHost(sftpHost);
        sftp.setPort(sftpPort);
        // The host key is kept beside the folder, so a known_hosts entry for it lasts across starts.
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling("filestore-hostkey.ser")));
        sftp.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sftp.start();
    }

    public static void main(String[] args) {
        SpringApplication.run(FileStore.class, args);
    }

    @PreDestroy
    public void stop() throws IOException {
        sftp.stop();
    }

    @PostMapping
    public ResponseEntity<String> create(@RequestParam("path") String path, @RequestParam("type") String type,
                                         @RequestParam(name = "file", required = false) MultipartFile file)
            throws IOException {
        Path target = resolve(path);
        if ("folder".equals(type)) {
            Files.createDirectories(target);
        } else if ("file".equals(type) && file != null && Files.isDirectory(target.getParent())) {
            try (InputStream in = file.getInputStream()) {
                Files.copy(in, target);
            }
        } else {
            return ResponseEntity.badRequest().body("Cannot store " + type + " at " + path);
        }
        return new ResponseEntity<>(path, HttpStatus.CREATED);
    }

    @DeleteMapping
    public ResponseEntity<Void> delete(@RequestBody Map<String, String> request) throws IOException {
        Path target = resolve(request.get("path"));
        if (!Files.exists(target) || target.equals(root)) {
            return ResponseEntity.notFound().build();
        }
        try (Stream<Path> tree = Files.walk(target)) {
            for (Path each : (Iterable<Path>) tree.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(each);
            }
        }
        return ResponseEntity.noContent().build();
    }

    @PutMapping
    public ResponseEntity<Void> move(@RequestParam("newpath") String newPath, @RequestParam("oldpath") String oldPath)
            throws IOException {
        Path source = resolve(oldPath);
        if (!Files.isDirectory(source)) {
            return ResponseEntity.notFound().build();
        }
        Files.move(source, resolve(newPath));
        return ResponseEntity.noContent().build();
    }

    @GetMapping("/**")
    public ResponseEntity<FileSystemResource> open(HttpServletRequest request) {
        String path = UriUtils.decode(request.getRequestURI().substring("/files".length()), StandardCharsets.UTF_8);
        Path target = resolve(path);
        return Files.isRegularFile(target) ? ResponseEntity.ok(new FileSystemResource(target))
                : ResponseEntity.notFound().build();
    }

    private Path resolve(String path) {
        Path target = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!target.startsWith(root)) {
            throw new IllegalArgumentException("Outside the store: " + path);
        }
        return target;
    }
}
