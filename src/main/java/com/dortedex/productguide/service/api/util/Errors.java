/*
 * Collects error entries in the order they are added.
 */
package com.dortedex.productguide.service.api.util;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * Error body of every rejected request: {"errors":[{"title":…,"detail":…}]}.
 */
@Getter
@Builder
@AllArgsConstructor
public class Errors {

    @Singular
    private List<Error> errors;

    public Errors() {
        this.errors = new ArrayList<>();
    }

    public void addError(Error error) {
        errors.add(error);
    }

    @Getter
    @Builder
    @AllArgsConstructor
    public static class Error {

        private String title;
        private String detail;
    }
}
