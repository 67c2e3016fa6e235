/*
 * Reads every product, folder, spoc and expert view through MockMvc, naming the caller in the
 * username header. Each test checks how the admin, super admin and spoc roles shape the answer.
 * Each test first creates its own named data through the shared helpers, sometimes adjusting rows
 * by SQL, and then asserts on the JSON by name.
 */
package com.dortedex.productguide.service;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Jobs 1-9 and 26 through the controllers.
 */
class ReadJobsTest extends ServiceTestSupport {

    /**
     * Every call passes the username header that the role interceptor needs on these paths, and
     * every call must answer 200.
     */
    private ResultActions read(String user, String url) throws Exception {
        return mvc.perform(get(url).header("username", user)).andExpect(status().isOk());
    }

    @Test
    void productListFollowsRoleAndRefusesUnknownUser() throws Exception {
        createFolderProduct("Rspoc", List.of("spoc2"), List.of());
        createProduct(Map.of("name", "Rweb", "isWebView", true, "url", "https://example.com/r"));
        long gone = createFolderProduct("Rgone", List.of("spoc2"), List.of());
        // Disables Rgone before the reads, so the role filters are checked against a disabled
        // product.
        mvc.perform(delete("/product/superadmin/" + gone + "/disable").header("username", "superadmin"));

        // Admin gets the page count in the totalPages header, sees no disabled products, and gets
        // the url on the web view.
        read("admin", "/product?pageno=1").andExpect(header().string("totalPages", "1"))
                .andExpect(jsonPath("$[*].name", hasItems("Rspoc", "Rweb")))
                .andExpect(jsonPath("$[*].name", not(hasItem("Rgone"))))
                .andExpect(jsonPath("$[?(@.name=='Rweb')].url", contains("https://example.com/r")));
        // Super admin also sees disabled products, flagged with isDeleted true.
        read("superadmin", "/product?pageno=1").andExpect(jsonPath("$[*].name", hasItems("Rspoc", "Rweb", "Rgone")))
                .andExpect(jsonPath("$[?(@.name=='Rgone')].isDeleted", contains(true)));
        // A spoc sees only the products mapped to them, so the web view, which has no spocs, is
        // absent.
        read("spoc2", "/product?pageno=1").andExpect(header().exists("totalPages"))
                .andExpect(jsonPath("$[*].name", hasItem("Rspoc")))
                .andExpect(jsonPath("$[*].name", not(hasItem("Rweb"))));
        // An unknown user is refused with 404 and an Errors body that names the username.
        mvc.perform(get("/product?pageno=1").header("username", "nobody"))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.errors[0].title").value("User does not exists!"))
                .andExpect(jsonPath("$.errors[0].detail").value("No user exists with username: nobody"));
    }

    @Test
    void productSearchFollowsRole() throws Exception {
        createFolderProduct("RfindOne", List.of("spoc1"), List.of());
        createFolderProduct("RfindTwo", List.of(), List.of());
        // Search matches anywhere in the name, since findT finds RfindTwo, and it keeps the role
        // filter: spoc1 finds only RfindOne, the product mapped to it.
        read("admin", "/product/search/Rfind?pageno=1")
                .andExpect(jsonPath("$[*].name", containsInAnyOrder("RfindOne", "RfindTwo")));
        read("superadmin", "/product/search/findT?pageno=1").andExpect(jsonPath("$[*].name", contains("RfindTwo")));
        read("spoc1", "/product/search/Rfind?pageno=1").andExpect(jsonPath("$[*].name", contains("RfindOne")));
    }

    @Test
    void listViewGivesTheWholeTreeAndSpocsTheirFoldersWithFiles() throws Exception {
        long pid = createFolderProduct("Rlist", List.of("spoc1"), List.of("expert1"));
        long mine = createFolder("admin", pid, null, "Mine", List.of("spoc1"));
        long other = createFolder("admin", pid, null, "Other", List.of());
        upload("admin", pid, mine, "m.txt", "m");
        upload("admin", pid, other, "o.txt", "o");
        // Sets created_on by SQL so the test can check that it comes back in the same yyyy-MM-dd
        // HH:mm:ss form.
        jdbc.update("UPDATE neo_engagepro_product SET created_on = '2026-01-02 16:13:03' WHERE id = ?", pid);

        // The list view flattens the tree into subProducts, each folder followed by its files,
        // each with a filePath made of product, folder and file names. Folder Other is created
        // before file m.txt, yet m.txt is listed right after Mine. spoc1 gets only the folder
        // mapped to it and that folder's file.
        read("admin", "/product/listview/" + pid)
                .andExpect(jsonPath("$.createdOn").value("2026-01-02 16:13:03"))
                .andExpect(jsonPath("$.mappedExperts[0].email").value("elena.marsh@example.com"))
                .andExpect(jsonPath("$.subProducts[*].filePath",
                        contains("/Rlist/Mine", "/Rlist/Mine/m.txt", "/Rlist/Other", "/Rlist/Other/o.txt")));
        read("spoc1", "/product/listview/" + pid)
                .andExpect(jsonPath("$.subProducts[*].filePath", contains("/Rlist/Mine", "/Rlist/Mine/m.txt")));
    }

    @Test
    void treeViewGivesFirstLevelFoldersWithUnreadCounts() throws Exception {
        long pid = createFolderProduct("Rtree", List.of("spoc1"), List.of());
        long a = createFolder("admin", pid, null, "A", List.of("spoc1"));
        long b = createFolder("admin", pid, a, "B", List.of("spoc1"));
        createFolder("admin", pid, null, "C", List.of());
        upload("spoc1", pid, a, "a.txt", "1");
        upload("spoc1", pid, b, "b.txt", "2");

        // Unread counts include files at any depth. A holds a.txt and, through B, b.txt, so both A
        // and the product show 2 while C shows 0. B is not listed because it sits at level two.
        read("admin", "/product/treeview/" + pid).andExpect(jsonPath("$.unreadCount").value(2))
                .andExpect(jsonPath("$.subProducts[*].name", contains("A", "C")))
                .andExpect(jsonPath("$.subProducts[*].unreadCount", contains(2, 0)));
        read("superadmin", "/product/treeview/" + pid).andExpect(jsonPath("$.unreadCount").value(2));
        // A spoc gets no unreadCount key and sees only the first-level folders mapped to them.
        read("spoc1", "/product/treeview/" + pid).andExpect(jsonPath("$.unreadCount").doesNotExist())
                .andExpect(jsonPath("$.subProducts[*].name", contains("A")));
    }

    @Test
    void subProductTreeViewGivesChildrenWithUnreadCounts() throws Exception {
        long pid = createFolderProduct("Rchild", List.of("spoc1"), List.of());
        long a = createFolder("admin", pid, null, "A", List.of("spoc1"));
        long b = createFolder("admin", pid, a, "B", List.of("spoc1"));
        createFolder("admin", pid, a, "C", List.of());
        upload("spoc1", pid, b, "deep.txt", "1");
        upload("spoc1", pid, a, "top.txt", "2");

        // Lists A's direct children in this order. B counts deep.txt and shows 1, the empty C
        // shows 0, and the unread file top.txt shows 1 for itself. spoc1 then loses C, which is
        // not mapped to it.
        read("admin", "/product/treeview/" + pid + "/subproduct/" + a)
                .andExpect(jsonPath("$[*].name", contains("B", "C", "top.txt")))
                .andExpect(jsonPath("$[*].unreadCount", contains(1, 0, 1)));
        read("spoc1", "/product/treeview/" + pid + "/subproduct/" + a)
                .andExpect(jsonPath("$[*].name", contains("B", "top.txt")));
    }

    @Test
    void subProductDetailsCarryTheFilesInside() throws Exception {
        long pid = createFolderProduct("Rdetail", List.of("spoc1"), List.of());
        long a = createFolder("admin", pid, null, "A", List.of("spoc1"));
        createFolder("admin", pid, a, "B", List.of("spoc1"));
        upload("spoc1", pid, a, "x.txt", "1");

        // Details return the folder with its spocs and, in subProducts, only its files, so folder
        // B is left out. The file url joins the open-files base with the product, folder and file
        // names.
        read("spoc1", "/product/treeview/" + pid + "/subproduct/" + a + "/details")
                .andExpect(jsonPath("$.name").value("A"))
                .andExpect(jsonPath("$.mappedSpocs[0].id").value("spoc1"))
                .andExpect(jsonPath("$.subProducts[*].name", contains("x.txt")))
                .andExpect(jsonPath("$.subProducts[0].uploadedBy").value("spoc1"))
                .andExpect(jsonPath("$.subProducts[0].url")
                        .value("http://127.0.0.1:8090/files/productguide/Rdetail/A/x.txt"));
    }

    @Test
    void spocsListHoldsOnlySpocs() throws Exception {
        // The spocs list holds spoc users only, so the admin user must be missing.
        read("admin", "/product/admin/spocs?pageno=1").andExpect(jsonPath("$[*].id", hasItems("spoc1", "spoc2")))
                .andExpect(jsonPath("$[*].id", not(hasItem("admin"))))
                .andExpect(jsonPath("$[?(@.id=='spoc1')].firstName", contains("Pia")));
    }

    @Test
    void expertsListAndSearch() throws Exception {
        read("admin", "/product/experts?pageno=1")
                .andExpect(jsonPath("$[*].id", containsInAnyOrder("expert1", "expert2", "expert3")));
        // Expert search matches more than ids: Re finds only expert2, Lin matches a name field,
        // and a full id finds exactly one expert.
        read("admin", "/product/experts/search/Re?pageno=1").andExpect(jsonPath("$[*].id", contains("expert2")));
        read("admin", "/product/experts/search/Lin?pageno=1").andExpect(jsonPath("$[*].lastName", contains("Okafor")));
        read("admin", "/product/experts/search/expert3?pageno=1").andExpect(jsonPath("$.length()").value(1));
    }

    @Test
    void apiDocsListBothControllers() throws Exception {
        // The Swagger docs must tag both controllers and list the device all-files path.
        mvc.perform(get("/v2/api-docs")).andExpect(status().isOk())
                .andExpect(jsonPath("$.tags[*].name",
                        hasItems("Product and Subproduct APIs", "Product and Subproduct Device APIs")))
                .andExpect(jsonPath("$.paths['/product/device/{productid}/allfiles']").exists());
    }
}
