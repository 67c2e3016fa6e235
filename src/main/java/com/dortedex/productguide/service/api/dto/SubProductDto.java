package com.dortedex.productguide.service.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A folder or file below a product; the upload fields and url are set for files only.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubProductDto {

    private Long id;
    private String name;
    private String type;
    private Integer level;
    private String filePath;

    private String createdBy;
    private String createdOn;
    private String updatedBy;
    private String updatedOn;
    private Boolean isDeleted;
    private Integer unreadCount;

    // File only
    private String uploadedBy;
    private String uploadedOn;
    private String url;

    private List<SubProductDto> subProducts;
    private List<SpocDto> mappedSpocs;
    private List<ExpertDto> mappedExperts;
}
