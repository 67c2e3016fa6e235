package com.dortedex.productguide.service.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A product as the list view, tree view and create answer it; null fields are left out.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductDto {

    private Long id;
    private String name;
    private String type;
    private String url;
    private Boolean isWebView;

    private String createdBy;
    private String createdOn;
    private String updatedBy;
    private String updatedOn;
    private Boolean isDeleted;

    // Unread files below the product, for admin and super admin tree views
    private Integer unreadCount;

    private List<SubProductDto> subProducts;
    private List<SpocDto> mappedSpocs;
    private List<ExpertDto> mappedExperts;
}
