/*
 * Carries the fields of a product update: a name, a web URL, and the string sets mappedSpocs and
 * mappedExperts.
 */
package com.dortedex.productguide.service.api.dto;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;

/*
 * Product update API DTO
 *
 * */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
public class ProductUpdateDto {

    private String name;

    /**
     * Each Set drops duplicate strings. The no-args constructor starts it as an empty
     * LinkedHashSet, which keeps insertion order, while the builder fills it through its
     * one-element-at-a-time adders.
     */
    @Singular
    private Set<String> mappedSpocs = new LinkedHashSet<>();

    @Singular
    private Set<String> mappedExperts = new LinkedHashSet<>();

    // Web URL to be set
    private String url;
}
