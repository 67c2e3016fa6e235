/*
 * Sends requests that break one or more rules and compares the status and the exact Errors
 * entries, in order. Titles differ by endpoint and method and are compared character for
 * character. Changing a message, or the order in which checks run, therefore fails these tests.
 */
package com.dortedex.productguide.service;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The checks the jobs rest on: Request's rules (400 with every collected error), the spoc
 * assignment checks of the services (403) and the Errors body.
 */
class RequestRulesTest extends ServiceTestSupport {

    /**
     * Passes only on 400 with one entry per detail, in the given order, all with the same title;
     * nCopies builds the title list, so two details expect [title, title].
     */
    private static void rejected(ResultActions result, String title, String... details) throws Exception {
        result.andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors[*].title", contains(Collections.nCopies(details.length, title)
                        .toArray())))
                .andExpect(jsonPath("$.errors[*].detail", contains(details)));
    }

    /**
     * Returns the result unchecked so that each test can assert its own failure status.
     */
    private ResultActions read(String user, String url) throws Exception {
        return mvc.perform(get(url).header("username", user));
    }

    @Test
    void pageNumbersAndIds() throws Exception {
        // A page number below one is refused both on the role-checked list and on the device list,
        // which needs no username.
        rejected(read("admin", "/product?pageno=0"), "Inavlid GET request", "Page number must be greater than zero");
        rejected(mvc.perform(get("/product/device?pageno=-1")), "Inavlid GET request",
                "Page number must be greater than zero");
        // Id 0 fails the id check, while a well-formed id with no row fails the existence check,
        // and each gives a different detail.
        rejected(read("admin", "/product/listview/0"), "Invalid GET request", "Invalid product id");
        rejected(read("admin", "/product/listview/99999"), "Invalid GET request", "Product does not exist");
        long one = createFolderProduct("Qids1", List.of(), List.of());
        long two = createFolderProduct("Qids2", List.of(), List.of());
        long folder = createFolder("admin", one, null, "A", List.of());
        // A folder asked for under the wrong product is reported as not existing rather than as
        // forbidden.
        rejected(read("admin", "/product/treeview/" + two + "/subproduct/" + folder), "Invalid GET request",
                "Subproduct does not exist");
        // Both bad ids are reported in one answer, product first, so the checks collect errors
        // instead of stopping at the first one.
        rejected(read("admin", "/product/treeview/0/subproduct/0"), "Invalid GET request",
                "Invalid product id", "Invalid subproduct id");
        rejected(mvc.perform(delete("/product/" + two + "/subproduct/" + folder).header("username", "admin")),
                "Inavlid DELETE request", "SubProduct does not exists under this product");

        // Once disabled, the product looks missing to admin but still opens for super admin.
        mvc.perform(delete("/product/superadmin/" + two + "/disable").header("username", "superadmin"));
        rejected(read("admin", "/product/treeview/" + two), "Invalid GET request", "Product does not exist");
        read("superadmin", "/product/treeview/" + two).andExpect(status().isOk());
    }

    @Test
    void productCreateRules() throws Exception {
        String title = "Invalid POST request";
        // One body that breaks four rules gets four details in this order: empty name, missing
        // url, then spocs refused and experts refused on a web view.
        rejected(send("admin", post("/product/admin"), Map.of("name", "", "isWebView", true,
                "mappedSpocs", List.of("spoc1"), "mappedExperts", List.of("expert1"))), title,
                "Product name expected", "Url expected", "Spocs cannot be assigned to webview",
                "Experts cannot be assigned to webview");
        // A folder product gets both the underscore rule and the no-url rule.
        rejected(send("admin", post("/product/admin"), Map.of("name", "Q_x", "isWebView", false,
                "url", "https://example.com")), title,
                "Product name must not contain underscore or slash", "Folder product should not have url");
        // Without isWebView only the flag is reported, and the url checks that depend on it add
        // nothing.
        rejected(send("admin", post("/product/admin"), Map.of("name", "Qnoflag")), title, "isWebView expected");
        // Five spocs exceed the limit of four, and only the limit is reported, not the unknown
        // names.
        rejected(send("admin", post("/product/admin"), Map.of("name", "Qmany", "isWebView", false,
                "mappedSpocs", List.of("s1", "s2", "s3", "s4", "s5"))), title,
                "Maximum 4 spocs can be assigned to a product");
        // One non-spoc user among the spocs, or one unknown expert, fails the whole list even when
        // a valid name sits beside it.
        rejected(send("admin", post("/product/admin"), Map.of("name", "Qwho", "isWebView", false,
                "mappedSpocs", List.of("spoc1", "admin"), "mappedExperts", List.of("expert1", "nobody"))), title,
                "Illeagal spocs assignment", "Illeagal experts assignment");

        long pid = createFolderProduct("Qtaken", List.of(), List.of());
        rejected(send("admin", post("/product/admin"), Map.of("name", "Qtaken", "isWebView", false)), title,
                "Product with name Qtaken already exists");
        mvc.perform(delete("/product/superadmin/" + pid + "/disable").header("username", "superadmin"));
        // When the product holding the name is disabled, the detail changes to send the user to
        // super admin.
        rejected(send("admin", post("/product/admin"), Map.of("name", "Qtaken", "isWebView", true, "url", "u")),
                title, "Product with name Qtaken already exists and is disabled, please ask super admin to enable the product");
    }

    @Test
    void subProductCreateRules() throws Exception {
        String title = "Inavlid POST request";
        long web = createProduct(Map.of("name", "Qweb", "isWebView", true, "url", "https://example.com"));
        // A web view cannot hold folders.
        rejected(send("admin", post("/product/" + web + "/subproduct"), Map.of("name", "A")), title,
                "Cannot add subproduct to a webview");

        long pid = createFolderProduct("Qsub", List.of("spoc1"), List.of());
        // A spoc may not map spocs at all, and the empty name is also reported, first.
        rejected(send("spoc1", post("/product/" + pid + "/subproduct"), Map.of("name", "", "mappedSpocs",
                List.of("spoc1"))), title, "SubProduct name expected", "Spoc cannot assign spocs");
        // spoc2 is not on Qsub, so it cannot be mapped to a first-level folder there.
        rejected(send("admin", post("/product/" + pid + "/subproduct"), Map.of("name", "A",
                "mappedSpocs", List.of("spoc2"))), title, "Illeagal spocs assignment");
        // An unknown expert is refused the same way.
        rejected(send("admin", post("/product/" + pid + "/subproduct"), Map.of("name", "A",
                "mappedExperts", List.of("nobody"))), title, "Illeagal experts assignment");
        long a = createFolder("admin", pid, null, "A", List.of("spoc1"));
        rejected(send("admin", post("/product/" + pid + "/subproduct"), Map.of("name", "A")), title,
                "SubProduct with name: A already exists");
        long b = createFolder("admin", pid, a, "B", List.of());
        // B has no spocs, so spoc1 is refused for a folder under B even though the product has
        // spoc1: a folder's spocs must be mapped to its parent.
        rejected(send("admin", post("/product/" + pid + "/subproduct/" + b), Map.of("name", "C",
                "mappedSpocs", List.of("spoc1"))), title, "Illeagal spocs assignment");
        long c = createFolder("admin", pid, b, "C", List.of());
        // A, B and C fill levels one to three, so a folder under C is refused, while a file can
        // still be uploaded into C.
        rejected(send("admin", post("/product/" + pid + "/subproduct/" + c), Map.of("name", "D")), title,
                "Cannot add subproduct(folder) below level more than 3");
        long file = json(upload("admin", pid, c, "deep.txt", "x").andExpect(status().isCreated())).get("id").asLong();
        // File names go through the same per-folder duplicate check.
        rejected(upload("admin", pid, c, "deep.txt", "x"), title, "SubProduct with name: deep.txt already exists");
        rejected(send("admin", post("/product/" + pid + "/subproduct/" + file), Map.of("name", "D")), title,
                "Cannot add subproduct to file");
        // A multipart request with no file part is refused.
        rejected(mvc.perform(multipart("/product/" + pid + "/subproduct/" + c + "/file").header("username", "admin")),
                title, "File expected");
    }

    @Test
    void updateRules() throws Exception {
        String title = "Invalid PUT request";
        long web = createProduct(Map.of("name", "Qupweb", "isWebView", true, "url", "https://example.com"));
        // Updating a web view without a url is refused.
        rejected(send("admin", put("/product/admin/" + web), Map.of("name", "Qupweb")), title, "Url is expected");
        rejected(send("admin", put("/product/admin/" + web), Map.of("name", "Qupweb", "url", "u",
                "mappedExperts", List.of("expert1"))), title, "Experts cannot be assigned to webview");
        long pid = createFolderProduct("Qupfold", List.of("spoc1"), List.of());
        // A folder product may not take a url on update.
        rejected(send("admin", put("/product/admin/" + pid), Map.of("name", "Qupfold", "url", "u")), title,
                "Url is not expected as product is not webview");
        // Renaming a product to another product's name is refused.
        rejected(send("admin", put("/product/admin/" + pid), Map.of("name", "Qupweb")), title,
                "Product with name Qupweb already exists");
        rejected(send("admin", put("/product/admin/" + pid), Map.of("name", "Qupfold", "mappedSpocs",
                List.of("spoc1", "admin"))), title, "Illeagal spocs assignment");

        String subTitle = "Inavlid PUT request";
        long a = createFolder("admin", pid, null, "A", List.of("spoc1"));
        long b = createFolder("admin", pid, a, "B", List.of());
        createFolder("admin", pid, a, "C", List.of());
        long file = json(upload("admin", pid, a, "f.txt", "x")).get("id").asLong();
        // Files cannot be updated at all through this endpoint.
        rejected(send("admin", put("/product/" + pid + "/subproduct/" + file), Map.of("name", "g.txt")), subTitle,
                "Cannot update file");
        // B cannot take the name of its sibling C under A.
        rejected(send("admin", put("/product/" + pid + "/subproduct/" + b), Map.of("name", "C")), subTitle,
                "SubProduct with name C already exists");
        long d = createFolder("admin", pid, null, "D", List.of());
        // First-level folders are checked against each other too, so D cannot become A.
        rejected(send("admin", put("/product/" + pid + "/subproduct/" + d), Map.of("name", "A")), subTitle,
                "SubProduct with name A already exists");
        long other = createFolderProduct("Qupother", List.of(), List.of());
        long e = createFolder("admin", other, null, "E", List.of());
        // The same name in another product passes, so the check stays within one product.
        send("admin", put("/product/" + other + "/subproduct/" + e), Map.of("name", "A")).andExpect(status().isOk());
        // Folder spocs must be on the parent folder, and A has only spoc1.
        rejected(send("admin", put("/product/" + pid + "/subproduct/" + b), Map.of("name", "B",
                "mappedSpocs", List.of("spoc2"))), subTitle, "Illeagal spocs assignment");
        // A spoc may not send spocs on update, even ones already mapped.
        rejected(send("spoc1", put("/product/" + pid + "/subproduct/" + a), Map.of("name", "A",
                "mappedSpocs", List.of("spoc1"))), subTitle, "Spoc cannot assign spocs");
        // With spoc1 on the parent A, B may take spoc1.
        send("admin", put("/product/" + pid + "/subproduct/" + b), Map.of("name", "B",
                "mappedSpocs", List.of("spoc1"))).andExpect(status().isOk());
    }

    @Test
    void spocsReachOnlyWhatIsAssignedToThem() throws Exception {
        long theirs = createFolderProduct("Qspoc1", List.of("spoc1", "spoc2"), List.of());
        long other = createFolderProduct("Qspoc2", List.of(), List.of());
        long open = createFolder("admin", theirs, null, "Open", List.of("spoc2"));
        long closed = createFolder("admin", theirs, null, "Closed", List.of());

        // A product not mapped to the spoc is refused with 403, titled with the status reason
        // phrase.
        read("spoc2", "/product/treeview/" + other).andExpect(status().isForbidden())
                .andExpect(jsonPath("$.errors[0].title").value("Forbidden"))
                .andExpect(jsonPath("$.errors[0].detail").value("Product not assigned!"));
        read("spoc2", "/product/listview/" + other).andExpect(status().isForbidden());
        send("spoc2", post("/product/" + other + "/subproduct"), Map.of("name", "X"))
                .andExpect(status().isForbidden());
        // spoc2 is on the product but not on Closed, so every folder action on Closed below is
        // refused.
        read("spoc2", "/product/treeview/" + theirs + "/subproduct/" + closed + "/details")
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.errors[0].detail").value("Subproduct not assigned!"));
        read("spoc2", "/product/treeview/" + theirs + "/subproduct/" + closed).andExpect(status().isForbidden());
        send("spoc2", post("/product/" + theirs + "/subproduct/" + closed), Map.of("name", "X"))
                .andExpect(status().isForbidden());
        // Upload uses its own detail text for the same refusal.
        upload("spoc2", theirs, closed, "x.txt", "x").andExpect(status().isForbidden())
                .andExpect(jsonPath("$.errors[0].detail").value("SubProduct is not assigned"));
        send("spoc2", put("/product/" + theirs + "/subproduct/" + closed), Map.of("name", "Y"))
                .andExpect(status().isForbidden());
        mvc.perform(delete("/product/" + theirs + "/subproduct/" + closed).header("username", "spoc2"))
                .andExpect(status().isForbidden());
        // Open is mapped to spoc2, so the same child read succeeds.
        read("spoc2", "/product/treeview/" + theirs + "/subproduct/" + open).andExpect(status().isOk());
    }
}
