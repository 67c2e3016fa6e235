package com.dortedex.productguide.service;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReadJobsTest extends ServiceTestSupport {

    @Test
    void productListAnswersAdminAndRefusesUnknownUser() throws Exception {
        mvc.perform(get("/product?pageno=1").header("username", "admin"))
                .andExpect(status().isOk()).andExpect(header().exists("totalPages"));
        mvc.perform(get("/product?pageno=1").header("username", "nobody"))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.errors[0].title").value("User does not exists!"))
                .andExpect(jsonPath("$.errors[0].detail").value("No user exists with username: nobody"));
    }
}
