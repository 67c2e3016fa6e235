/*
 * Runs the service with issftp=true against an embedded Apache MINA SSHD server and checks the
 * temporary folder on disk instead of recorded HTTP calls. The server starts once for the class,
 * and user.home is redirected until stopSftp puts it back. Each test first calls knownHosts to
 * trust the server key or not, and only then sends requests. A separate in-memory H2 database
 * keeps these rows apart from other test classes.
 */
package com.dortedex.productguide.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.context.TestPropertySource;

/**
 * The SFTP form (issftp=true): JSch dials port 22, so an SFTP server runs on 127.0.0.1:22 over a
 * temporary folder, with the login from stubs/standin.properties. JSch reads the server's key
 * from ~/.ssh/known_hosts, so user.home points at a temporary folder while these tests run.
 */
@TestPropertySource(properties = {"issftp=true",
        "spring.datasource.url=jdbc:h2:mem:sftp;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1"})
class SftpStoreTest extends ServiceTestSupport {

    // The server's virtual root, so the path /productguide on the server is folder/productguide
    // here.
    @TempDir
    static Path folder;
    @TempDir
    static Path home;
    // The previous user.home, which System.setProperty returns; stopSftp restores it so later test
    // classes in the same JVM see the real home.
    static String userHome;
    // Static so that the static setup, teardown and knownHosts all use one server.
    static SshServer sftp;

    @BeforeAll
    static void startSftp() throws Exception {
        // Products are expected under this base folder (base below), so it exists before the first
        // product folder is made over SFTP.
        Files.createDirectories(folder.resolve("productguide"));
        sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        // Port 22 is below 1024, which on Unix-like systems usually needs extra privileges to
        // bind; start() throws if the port cannot be bound.
        sftp.setPort(22);
        // With no file path the host key is only generated in memory, so each run has a new key
        // and known_hosts must be rebuilt from it.
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Exactly one user and password pair is accepted; the service must be configured with the
        // same login or authentication fails.
        sftp.setPasswordAuthenticator((user, password, session) ->
                "productguide".equals(user) && "standin-secret".equals(password));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(folder));
        sftp.start();
        userHome = System.setProperty("user.home", home.toString());
        // Files.writeString does not create parent folders, so .ssh must exist before knownHosts
        // writes into it.
        Files.createDirectories(home.resolve(".ssh"));
    }

    /** Writes known_hosts with the server's key, or with no entry at all. */
    private static void knownHosts(boolean trusted) throws Exception {
        // Builds the known_hosts line from the running server: the first loaded key pair's public
        // key, formatted as "<type> <base64>", after the host the service connects to.
        String entry = "127.0.0.1 " + PublicKeyEntry.toString(sftp.getKeyPairProvider().loadKeys(null)
                .iterator().next().getPublic()) + "\n";
        // The file is overwritten on each call, so every test sets its own trust state whatever
        // order the tests run in.
        Files.writeString(home.resolve(".ssh/known_hosts"), trusted ? entry : "");
    }

    @AfterAll
    static void stopSftp() throws Exception {
        sftp.stop();
        System.setProperty("user.home", userHome);
    }

    @Test
    void writeJobsChangeTheSftpFolder() throws Exception {
        // Without this, the first product creation would fail as in
        // serverMissingFromKnownHostsIsRefused.
        knownHosts(true);
        Path base = folder.resolve("productguide");
        long pid = createFolderProduct("Sftp", List.of(), List.of());
        long a = createFolder("admin", pid, null, "A", List.of());
        long b = createFolder("admin", pid, a, "B", List.of());
        // The level-2 folder B gets the file; its id is kept for the file delete below.
        long file = json(upload("admin", pid, b, "manual.txt", "hello").andExpect(status().isCreated()))
                .get("id").asLong();
        // Paths on the server are built from names, not ids: product/folder/folder/file below the
        // base folder.
        assertThat(base.resolve("Sftp/A/B/manual.txt")).hasContent("hello");
        // Even over SFTP, the listed fileUrl is the HTTP file URL built from the same path.
        mvc.perform(get("/product/device/" + pid + "/allfiles"))
                .andExpect(jsonPath("$[0].fileUrl").value("http://127.0.0.1:8090/files/productguide/Sftp/A/B/manual.txt"));

        send("admin", put("/product/admin/" + pid), Map.of("name", "Sftp2")).andExpect(status().isOk());
        // Renaming the product and then the top folder moves the whole subtree; B and the file
        // follow without being renamed.
        send("admin", put("/product/" + pid + "/subproduct/" + a), Map.of("name", "Z")).andExpect(status().isOk());
        assertThat(base.resolve("Sftp2/Z/B/manual.txt")).hasContent("hello");
        // The old product folder is gone, so the rename moved the folder and did not copy it.
        assertThat(base.resolve("Sftp")).doesNotExist();

        // A file is deleted through the same subproduct endpoint as a folder, using its id.
        mvc.perform(delete("/product/" + pid + "/subproduct/" + file).header("username", "admin"))
                .andExpect(status().isNoContent());
        assertThat(base.resolve("Sftp2/Z/B/manual.txt")).doesNotExist();
        mvc.perform(delete("/product/" + pid + "/subproduct/" + b).header("username", "admin"))
                .andExpect(status().isNoContent());
        assertThat(base.resolve("Sftp2/Z/B")).doesNotExist();
        mvc.perform(delete("/product/admin/" + pid).header("username", "admin")).andExpect(status().isNoContent());
        assertThat(base.resolve("Sftp2")).doesNotExist();
        // With issftp on, no request reached the mocked HTTP file API.
        assertThat(storeCalls).isEmpty();
        // Polls up to 50 × 100 ms = 5 s because the server can still list a session for a moment
        // after the client disconnects; the assertion below fails if a session stays open.
        for (int i = 0; i < 50 && !sftp.getActiveSessions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertThat(sftp.getActiveSessions()).isEmpty();
    }

    @Test
    void serverMissingFromKnownHostsIsRefused() throws Exception {
        knownHosts(false);
        // Making a folder product needs its folder on the server, so the refused host key comes
        // back as a 500.
        send("admin", post("/product/admin"), Map.of("name", "Unknown", "isWebView", false,
                "mappedSpocs", List.of(), "mappedExperts", List.of())).andExpect(status().isInternalServerError());
        // The refusal leaves nothing on the server.
        assertThat(folder.resolve("productguide/Unknown")).doesNotExist();
    }
}
