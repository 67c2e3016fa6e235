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
 * Product create API DTO
 *
 * */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
public class ProductCreateDto {

    private String name;

    @Singular
    private Set<String> mappedSpocs = new LinkedHashSet<>();

    /**
     * Same builder behaviour as mappedSpocs; repeated entries collapse to one.
     */
    @Singular
    private Set<String> mappedExperts = new LinkedHashSet<>();

    // Flag to set if its external web URL
    private Boolean isWebView;

    // Web URL to be set
    private String url;
}
