/*
 * Covers the service's create, update, delete, mark-read and disable/enable endpoints while file
 * storage goes to the recorded HTTP file API. Each case checks up to three things: the JSON
 * response, rows read back through JdbcTemplate, and the requests in storeCalls. The tests share
 * one application context and database, so each uses product names with its own prefix and queries
 * by its own product id. Tests that count store calls clear storeCalls after their setup.
 * refusedUploadLeavesNoRowSoARetryWorks calls reset to replace the recording expectation with a
 * failing one.
 */
package com.dortedex.productguide.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.client.ExpectedCount;

/**
 * Jobs 10-20 through the controllers, with the HTTP file API recorded (see ServiceTestSupport).
 */
class WriteJobsTest extends ServiceTestSupport {

    /**
     * The file API base URL; recorded calls and returned file URLs start with it, followed by
     * /productguide and the item's path.
     */
    private static final String STORE = "http://127.0.0.1:8090/files";

    private List<String> paths(long productId) {
        // Lists folder and file rows under the product, not the product's own row. Ordering by id
        // lets the tests list paths in creation order, e.g. "/Wtree/A" before "/Wtree/A/B".
        return jdbc.queryForList("SELECT path FROM neo_engagepro_sub_product WHERE root_id = ? ORDER BY id",
                String.class, productId);
    }

    private List<String> subProductSpocs(long subProductId) {
        // Only the SPOCs mapped directly on that one sub-product; an empty list when there are
        // none.
        return jdbc.queryForList("SELECT user_name FROM neo_engagepro_sub_product_spoc WHERE sub_product_id = ?",
                String.class, subProductId);
    }

    @Test
    void createsFolderAndWebviewProducts() throws Exception {
        send("admin", post("/product/admin"), Map.of("name", "Wcreate", "isWebView", false,
                "mappedSpocs", List.of("spoc1", "spoc2"), "mappedExperts", List.of("expert1")))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.type").value("folder"))
                .andExpect(jsonPath("$.isWebView").value(false))
                .andExpect(jsonPath("$.mappedSpocs.length()").value(2))
                .andExpect(jsonPath("$.mappedExperts[0].id").value("expert1"));
        // A folder product's stored path is "/" plus its name.
        assertThat(jdbc.queryForObject("SELECT path FROM neo_engagepro_product WHERE name = 'Wcreate'", String.class))
                .isEqualTo("/Wcreate");
        // Exactly one store call, a POST that creates the product folder under /productguide.
        assertThat(storeCalls).singleElement().asString().startsWith("POST " + STORE)
                .contains("/productguide/Wcreate").contains("folder");

        // Cleared so the webview check sees only calls made by the next request.
        storeCalls.clear();
        send("admin", post("/product/admin"), Map.of("name", "Wweb", "isWebView", true, "url", "https://example.com/w"))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.type").value("webview"))
                .andExpect(jsonPath("$.url").value("https://example.com/w"));
        // A webview product makes no call to the store.
        assertThat(storeCalls).isEmpty();
    }

    @Test
    void createsFoldersToLevelThreeAndUploadsUnreadSpocFile() throws Exception {
        long pid = createFolderProduct("Wtree", List.of("spoc1"), List.of());
        long level1 = createFolder("admin", pid, null, "A", List.of("spoc1"));
        // spoc1 is mapped on the product and on A, and creates B under A itself. Levels count from
        // the product (A is 1, B is 2), and filePath is the parent path plus the name.
        send("spoc1", post("/product/" + pid + "/subproduct/" + level1), Map.of("name", "B"))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.level").value(2))
                .andExpect(jsonPath("$.filePath").value("/Wtree/A/B"))
                .andExpect(jsonPath("$.mappedSpocs[0].id").value("spoc1"));
        // The file row takes its folder's level (1). A file uploaded by a SPOC starts with
        // unreadCount 1; the admin upload below starts with 0.
        upload("spoc1", pid, level1, "guide.txt", "hello").andExpect(status().isCreated())
                .andExpect(jsonPath("$.type").value("file"))
                .andExpect(jsonPath("$.level").value(1))
                .andExpect(jsonPath("$.unreadCount").value(1))
                .andExpect(jsonPath("$.url").value(STORE + "/productguide/Wtree/A/guide.txt"));
        upload("admin", pid, level1, "admin.txt", "x").andExpect(jsonPath("$.unreadCount").value(0));

        // Five calls in order: the product folder, A, B, guide.txt and admin.txt.
        assertThat(storeCalls).hasSize(5);
        assertThat(storeCalls.get(1)).contains("/productguide/Wtree/A").contains("folder");
        assertThat(storeCalls.get(2)).contains("/productguide/Wtree/A/B");
        // The upload sends the content as a multipart part carrying the file name.
        assertThat(storeCalls.get(3)).contains("/productguide/Wtree/A/guide.txt").contains("hello")
                .contains("filename=\"guide.txt\"");
        // Files get rows in the same table as folders, with their full path.
        assertThat(paths(pid)).containsExactly("/Wtree/A", "/Wtree/A/B", "/Wtree/A/guide.txt", "/Wtree/A/admin.txt");
    }

    @Test
    void refusedUploadLeavesNoRowSoARetryWorks() throws Exception {
        long pid = createFolderProduct("Wrefuse", List.of(), List.of());
        long folder = createFolder("admin", pid, null, "A", List.of());
        // reset removes the recording expectation; the new one matches one request and answers
        // 500, so nothing more is recorded in storeCalls.
        store.reset();
        store.expect(request -> { }).andRespond(withServerError());

        upload("admin", pid, folder, "doc.txt", "x").andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.errors[0].detail").value("File upload failed."));
        // The failed upload left no file row behind.
        assertThat(paths(pid)).containsExactly("/Wrefuse/A");

        store.reset();
        // The retry with the same file name succeeds, so the first attempt left nothing that
        // blocks it.
        store.expect(ExpectedCount.manyTimes(), request -> { }).andRespond(withSuccess());
        upload("admin", pid, folder, "doc.txt", "x").andExpect(status().isCreated());
    }

    @Test
    void productUpdateRenamesTreeAndDropsRemovedSpocs() throws Exception {
        long pid = createFolderProduct("Wold", List.of("spoc1", "spoc2"), List.of("expert1"));
        long folder = createFolder("admin", pid, null, "A", List.of("spoc1", "spoc2"));
        createFolder("admin", pid, folder, "B", List.of());
        storeCalls.clear();

        // The PUT replaces name, SPOCs and experts together; spoc1 is dropped and both experts are
        // new.
        send("admin", put("/product/admin/" + pid), Map.of("name", "Wnew", "mappedSpocs", List.of("spoc2"),
                "mappedExperts", List.of("expert2", "expert3"))).andExpect(status().isOk());

        // Every descendant path changes from /Wold to /Wnew.
        assertThat(paths(pid)).containsExactly("/Wnew/A", "/Wnew/A/B");
        // A single PUT moves the whole product folder in the store; no call is made for each
        // descendant.
        assertThat(storeCalls).singleElement().asString()
                .startsWith("PUT " + STORE + "?newpath=/productguide/Wnew&oldpath=/productguide/Wold");
        // spoc1, removed from the product, also loses its mapping on folder A.
        assertThat(subProductSpocs(folder)).containsExactly("spoc2");
        mvc.perform(get("/product/listview/" + pid).header("username", "admin"))
                .andExpect(jsonPath("$.name").value("Wnew"))
                .andExpect(jsonPath("$.mappedSpocs.length()").value(1))
                .andExpect(jsonPath("$.mappedExperts.length()").value(2));
    }

    @Test
    void webviewUpdateChangesUrl() throws Exception {
        long pid = createProduct(Map.of("name", "Wweb2", "isWebView", true, "url", "https://example.com/a"));
        send("admin", put("/product/admin/" + pid), Map.of("name", "Wweb3", "url", "https://example.com/b"))
                .andExpect(status().isOk());
        // For a webview product the path column holds its url, so the update replaces it.
        assertThat(jdbc.queryForMap("SELECT name, path FROM neo_engagepro_product WHERE id = ?", pid))
                .containsEntry("name", "Wweb3").containsEntry("path", "https://example.com/b");
        assertThat(storeCalls).isEmpty();
    }

    @Test
    void folderUpdateRenamesDescendantsAndCascadesSpocRemoval() throws Exception {
        long pid = createFolderProduct("Wfold", List.of("spoc1", "spoc2"), List.of());
        long a = createFolder("admin", pid, null, "A", List.of("spoc1", "spoc2"));
        long b = createFolder("admin", pid, a, "B", List.of("spoc1", "spoc2"));
        long c = createFolder("admin", pid, b, "C", List.of("spoc1"));
        // AB is a sibling of A whose path starts with the same text, "/Wfold/A".
        long sibling = createFolder("admin", pid, null, "AB", List.of("spoc1"));
        storeCalls.clear();

        send("admin", put("/product/" + pid + "/subproduct/" + a), Map.of("name", "Z", "mappedSpocs",
                List.of("spoc2"), "mappedExperts", List.of("expert1"))).andExpect(status().isOk());

        // Only A and its descendants are renamed; "/Wfold/AB" stays, so the rename does not match
        // "/Wfold/A" as a bare text prefix.
        assertThat(paths(pid)).containsExactly("/Wfold/Z", "/Wfold/Z/B", "/Wfold/Z/B/C", "/Wfold/AB");
        assertThat(storeCalls).singleElement().asString().contains("newpath=/productguide/Wfold/Z&oldpath=/productguide/Wfold/A");
        assertThat(subProductSpocs(a)).containsExactly("spoc2");
        // Dropping spoc1 from A also drops it from B and C (C had only spoc1 and ends with none).
        // AB keeps spoc1 because it is outside A's subtree.
        assertThat(subProductSpocs(b)).containsExactly("spoc2");
        assertThat(subProductSpocs(c)).isEmpty();
        assertThat(subProductSpocs(sibling)).containsExactly("spoc1");
        // A's experts are replaced by the single one sent.
        assertThat(jdbc.queryForList("SELECT expert_name FROM neo_engagepro_sub_product_expert WHERE sub_product_id = ?",
                String.class, a)).containsExactly("expert1");
    }

    @Test
    void markReadCountsOnlyDirectUnreadFiles() throws Exception {
        long pid = createFolderProduct("Wread", List.of("spoc1"), List.of());
        long a = createFolder("admin", pid, null, "A", List.of("spoc1"));
        long b = createFolder("admin", pid, a, "B", List.of("spoc1"));
        // spoc1 uploads two files directly in A and one in B below it, and each starts unread.
        upload("spoc1", pid, a, "one.txt", "1");
        upload("spoc1", pid, a, "two.txt", "2");
        upload("spoc1", pid, b, "deep.txt", "3");

        // Marking A read counts only its two direct files; deep.txt in B is not counted.
        mvc.perform(put("/product/admin/" + pid + "/subproduct/" + a + "/read").header("username", "admin"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.count").value(2));
        // Repeating the call returns 0 because those files are already read.
        mvc.perform(put("/product/admin/" + pid + "/subproduct/" + a + "/read").header("username", "admin"))
                .andExpect(jsonPath("$.count").value(0));
        // The product's tree view still shows the one unread file in B.
        mvc.perform(get("/product/treeview/" + pid).header("username", "admin"))
                .andExpect(jsonPath("$.unreadCount").value(1));
    }

    @Test
    void disableHidesProductUntilEnabled() throws Exception {
        long pid = createFolderProduct("Wdisable", List.of("spoc1"), List.of());
        createFolder("admin", pid, null, "A", List.of());

        mvc.perform(delete("/product/superadmin/" + pid + "/disable").header("username", "superadmin"))
                .andExpect(status().isNoContent());
        // Disabling is a soft delete: every sub-product row of the product gets is_deleted true,
        // and containsOnly also fails if there are no rows.
        assertThat(jdbc.queryForList("SELECT is_deleted FROM neo_engagepro_sub_product WHERE root_id = ?",
                Boolean.class, pid)).containsOnly(true);
        // A disabled product is missing from admin's search, while superadmin still finds it,
        // flagged as deleted.
        mvc.perform(get("/product/search/Wdisable?pageno=1").header("username", "admin"))
                .andExpect(jsonPath("$.length()").value(0));
        mvc.perform(get("/product/search/Wdisable?pageno=1").header("username", "superadmin"))
                .andExpect(jsonPath("$[0].isDeleted").value(true));

        mvc.perform(put("/product/superadmin/" + pid + "/enable").header("username", "superadmin"))
                .andExpect(status().isNoContent());
        mvc.perform(get("/product/search/Wdisable?pageno=1").header("username", "admin"))
                .andExpect(jsonPath("$[0].isDeleted").value(false));
        // Enabling clears the flag on the product and on all its sub-products.
        assertThat(jdbc.queryForList("SELECT is_deleted FROM neo_engagepro_sub_product WHERE root_id = ?",
                Boolean.class, pid)).containsOnly(false);
        // A webview product, which has no sub-products, can be disabled too.
        long web = createProduct(Map.of("name", "Wdisweb", "isWebView", true, "url", "https://example.com"));
        mvc.perform(delete("/product/superadmin/" + web + "/disable").header("username", "superadmin"))
                .andExpect(status().isNoContent());
        mvc.perform(get("/product/search/Wdisweb?pageno=1").header("username", "superadmin"))
                .andExpect(jsonPath("$[0].isDeleted").value(true));
    }

    @Test
    void deletesFileFolderTreeAndProduct() throws Exception {
        long pid = createFolderProduct("Wdel", List.of("spoc1"), List.of());
        long a = createFolder("admin", pid, null, "A", List.of("spoc1"));
        long b = createFolder("admin", pid, a, "B", List.of());
        long keep = createFolder("admin", pid, null, "K", List.of());
        // The admin's file is uploaded into K, a folder with no SPOC, and C is added under B
        // afterwards.
        long file = json(upload("admin", pid, keep, "f.txt", "x")).get("id").asLong();
        createFolder("admin", pid, b, "C", List.of());
        storeCalls.clear();

        // spoc1 is mapped on the product and on A but not on K, and gets 403 when deleting the
        // file in K; admin may delete it.
        mvc.perform(delete("/product/" + pid + "/subproduct/" + file).header("username", "spoc1"))
                .andExpect(status().isForbidden());
        mvc.perform(delete("/product/" + pid + "/subproduct/" + file).header("username", "admin"))
                .andExpect(status().isNoContent());
        // spoc1 may delete A, which is mapped to it, and that removes B and C too.
        mvc.perform(delete("/product/" + pid + "/subproduct/" + a).header("username", "spoc1"))
                .andExpect(status().isNoContent());
        assertThat(paths(pid)).containsExactly("/Wdel/K");
        // Two calls, one per deleted item; the folder delete covers B and C without a separate
        // call for each.
        assertThat(storeCalls).hasSize(2);
        // A delete sends a JSON body with the item's path and type.
        assertThat(storeCalls.get(0)).startsWith("DELETE " + STORE)
                .contains("\"path\":\"/productguide/Wdel/K/f.txt\"").contains("\"type\":\"file\"");
        assertThat(storeCalls.get(1)).contains("\"path\":\"/productguide/Wdel/A\"").contains("\"type\":\"folder\"");

        mvc.perform(delete("/product/admin/" + pid).header("username", "admin")).andExpect(status().isNoContent());
        assertThat(paths(pid)).isEmpty();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM neo_engagepro_product WHERE id = ?", Integer.class, pid))
                .isZero();
        // Deleting the product makes a third call that removes its folder.
        assertThat(storeCalls.get(2)).contains("\"path\":\"/productguide/Wdel\"").contains("\"type\":\"folder\"");
        long web = createProduct(Map.of("name", "Wdelweb", "isWebView", true, "url", "https://example.com"));
        mvc.perform(delete("/product/admin/" + web).header("username", "admin")).andExpect(status().isNoContent());
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM neo_engagepro_product WHERE id = ?", Integer.class, web))
                .isZero();
        // Deleting the webview product adds no call, so the count stays at 3.
        assertThat(storeCalls).hasSize(3);
    }
}
