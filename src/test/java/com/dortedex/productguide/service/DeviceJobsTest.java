/*
 * Builds products, folders and files through the shared test helpers as admin or super admin, then
 * reads the device endpoints with plain GETs that send no username. Each test makes its own
 * product under a distinct name and picks its rows by that name or by product id. Together the
 * tests pin down several rules: device lists drop disabled products, counts cover only direct
 * children that are not deleted, file URLs are built from names, and files carry the experts of
 * the folder they sit in.
 */
package com.dortedex.productguide.service;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Jobs 21-24: the device API, read without a username.
 */
class DeviceJobsTest extends ServiceTestSupport {

    /**
     * The device API prefixes each file URL with this base, then adds the product, the folder path
     * and the file name; for example, Dchild, A and top.txt give OPEN_URL + /Dchild/A/top.txt.
     */
    private static final String OPEN_URL = "http://127.0.0.1:8090/files/productguide";

    private ResultActions read(String url) throws Exception {
        return mvc.perform(get(url)).andExpect(status().isOk());
    }

    /**
     * Always names the folder A, so call it once per product, because a second A at the same level
     * is refused as a duplicate.
     */
    private long folderWithExpert(long productId, String expert) throws Exception {
        return json(send("admin", post("/product/" + productId + "/subproduct"),
                Map.of("name", "A", "mappedExperts", List.of(expert)))).get("id").asLong();
    }

    @Test
    void productsWithFirstLevelFolderCounts() throws Exception {
        long pid = createFolderProduct("Dlist", List.of(), List.of());
        long a = createFolder("admin", pid, null, "A", List.of());
        createFolder("admin", pid, null, "B", List.of());
        createFolder("admin", pid, a, "Nested", List.of());
        createProduct(Map.of("name", "Dweb", "isWebView", true, "url", "https://example.com/d"));
        long gone = createFolderProduct("Dgone", List.of(), List.of());
        // Disabling Dgone through the super admin endpoint must remove it from the device list.
        mvc.perform(delete("/product/superadmin/" + gone + "/disable").header("username", "superadmin"));

        // A has a nested folder and B has none, yet itemCount is 2, because the product counts
        // only its first-level folders.
        read("/product/device?pageno=1").andExpect(jsonPath("$[?(@.name=='Dlist')].itemCount", contains(2)))
                .andExpect(jsonPath("$[?(@.name=='Dweb')].url", contains("https://example.com/d")))
                .andExpect(jsonPath("$[*].name", not(hasItem("Dgone"))));
        read("/product/device/search/Dli?pageno=1").andExpect(jsonPath("$[*].name", contains("Dlist")));
    }

    @Test
    void firstLevelFoldersWithItemCounts() throws Exception {
        long pid = createFolderProduct("Dfirst", List.of(), List.of());
        long a = createFolder("admin", pid, null, "A", List.of());
        createFolder("admin", pid, null, "B", List.of());
        createFolder("admin", pid, a, "A1", List.of());
        upload("admin", pid, a, "f.txt", "f");

        // A holds A1 and f.txt, which gives 2, while the empty B gives 0.
        read("/product/device/" + pid).andExpect(jsonPath("$[*].name", contains("A", "B")))
                .andExpect(jsonPath("$[*].itemCount", contains(2, 0)));
    }

    @Test
    void childrenCarryOpenUrlsAndFolderExperts() throws Exception {
        long pid = createFolderProduct("Dchild", List.of(), List.of());
        long a = folderWithExpert(pid, "expert2");
        long sub = createFolder("admin", pid, a, "Sub", List.of());
        upload("admin", pid, sub, "inner.txt", "i");
        long gone = json(upload("admin", pid, sub, "gone.txt", "g")).get("id").asLong();
        // Marks gone.txt as deleted directly in the table, so Sub's itemCount of 1 shows that
        // deleted files are not counted.
        jdbc.update("UPDATE neo_engagepro_sub_product SET is_deleted = 1 WHERE id = ?", gone);
        upload("admin", pid, a, "top.txt", "t");

        // The folder row Sub has no experts key, while the file row top.txt carries expert2, which
        // is mapped to its folder A.
        read("/product/device/" + pid + "/subproduct/" + a).andExpect(jsonPath("$[*].name", contains("Sub", "top.txt")))
                .andExpect(jsonPath("$[0].itemCount").value(1))
                .andExpect(jsonPath("$[0].experts").doesNotExist())
                .andExpect(jsonPath("$[1].url").value(OPEN_URL + "/Dchild/A/top.txt"))
                .andExpect(jsonPath("$[1].experts[0].id").value("expert2"));
    }

    @Test
    void allFilesWithOpenUrlsAndTheirFoldersExperts() throws Exception {
        long pid = createFolderProduct("Dall", List.of(), List.of());
        long a = folderWithExpert(pid, "expert1");
        long b = createFolder("admin", pid, a, "B", List.of());
        upload("admin", pid, a, "one.txt", "1");
        upload("admin", pid, b, "two.txt", "2");

        // two.txt lies in B, which has no experts, so its list is empty: a file takes experts from
        // its own folder, not from A above it.
        read("/product/device/" + pid + "/allfiles")
                .andExpect(jsonPath("$[*].fileName", contains("one.txt", "two.txt")))
                .andExpect(jsonPath("$[*].fileUrl", contains(OPEN_URL + "/Dall/A/one.txt", OPEN_URL + "/Dall/A/B/two.txt")))
                .andExpect(jsonPath("$[0].experts[0].mobile").value("5550101"))
                .andExpect(jsonPath("$[1].experts.length()").value(0));
    }
}
