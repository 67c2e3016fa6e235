/*
 * Base class for Spring Boot integration tests that call the service's endpoints through MockMvc
 * and read its database through JdbcTemplate. Before each test it binds a MockRestServiceServer to
 * the RestTemplate held in a static field of Files. Each request made through that template is
 * then answered with an empty 200 and added to storeCalls as method, URI and body. The helpers
 * send JSON with a username header, create products and folders that must answer 201 Created and
 * return their new id, and post multipart uploads without checking the status.
 */
package com.dortedex.productguide.service;

import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dortedex.productguide.service.api.util.Files;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * The service as it starts on the stand-in settings, with the HTTP file API replaced by a
 * MockRestServiceServer on Files' RestTemplate that records each call as "METHOD url body".
 */
@SpringBootTest
@AutoConfigureMockMvc
@TestPropertySource(locations = "file:stubs/standin.properties",
        properties = "response.data.max.pagination.size=100")
public abstract class ServiceTestSupport {

    /**
     * Used by send to serialise request bodies and by json to parse responses; a plain
     * ObjectMapper, not the application's bean.
     */
    protected static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * Rebuilt by bindStore before every test; a test that calls reset and registers its own
     * expectations replaces the recording one for the rest of that test.
     */
    protected MockRestServiceServer store;
    /**
     * JUnit's default per-method lifecycle gives every test a new, empty list; tests still clear
     * it to drop calls made during their own setup.
     */
    protected final List<String> storeCalls = new CopyOnWriteArrayList<>();

    @BeforeEach
    void bindStore() {
        // Passing the class rather than an instance means the field is read as a static, so one
        // mock intercepts every call the application makes through that template.
        RestTemplate restTemplate = (RestTemplate) ReflectionTestUtils.getField(Files.class, "restTemplate");
        // bindTo installs the mock's request factory on the template, so binding again each test
        // discards the previous test's expectations.
        store = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
        // The matcher never fails, so it records every request, e.g. a delete becomes "DELETE
        // <uri> <json body>"; manyTimes and withSuccess answer each with an empty 200.
        store.expect(manyTimes(), request -> storeCalls.add(request.getMethod() + " "
                        + request.getURI() + " " + ((MockClientHttpRequest) request).getBodyAsString()))
                .andRespond(withSuccess());
    }

    protected static JsonNode json(ResultActions result) throws Exception {
        return JSON.readTree(result.andReturn().getResponse().getContentAsString());
    }

    /**
     * Used for every JSON request; the username header selects the acting user ("admin", "spoc1",
     * "superadmin"), and a Map body becomes a JSON object with its keys.
     */
    protected ResultActions send(String user, MockHttpServletRequestBuilder request,
                                 Object body) throws Exception {
        return mvc.perform(request.header("username", user).contentType(MediaType.APPLICATION_JSON)
                .content(JSON.writeValueAsString(body)));
    }

    protected long createProduct(Object body) throws Exception {
        return json(send("admin", post("/product/admin"), body).andExpect(status().isCreated())).get("id").asLong();
    }

    protected long createFolderProduct(String name, List<String> spocs, List<String> experts) throws Exception {
        // Map.of throws on null values, so spocs and experts must be non-null lists; empty lists
        // are allowed.
        return createProduct(Map.of("name", name, "isWebView", false, "mappedSpocs", spocs,
                "mappedExperts", experts));
    }

    /** A folder below the product (parentId null) or below a folder. */
    protected long createFolder(String user, long productId, Long parentId, String name, List<String> spocs)
            throws Exception {
        // For example, product 5 with parentId null posts to /product/5/subproduct, and parentId 7
        // posts to /product/5/subproduct/7.
        String url = "/product/" + productId + "/subproduct" + (parentId == null ? "" : "/" + parentId);
        return json(send(user, post(url), Map.of("name", name, "mappedSpocs", spocs))
                .andExpect(status().isCreated())).get("id").asLong();
    }

    protected ResultActions upload(String user, long productId, long folderId, String fileName, String content)
            throws Exception {
        // Returns the raw result with no status check, so callers decide whether success or
        // failure is expected; the content is sent as a part named "file".
        return mvc.perform(multipart("/product/" + productId + "/subproduct/" + folderId + "/file")
                .file(new MockMultipartFile("file", fileName, "text/plain", content.getBytes()))
                .header("username", user));
    }
}
