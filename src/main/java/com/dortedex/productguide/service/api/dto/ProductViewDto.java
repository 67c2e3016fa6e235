package com.dortedex.productguide.service.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of a product or subproduct list; the count fields are set by the count projections only.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductViewDto {

    private Long id;
    private String name;
    private String type;
    private String url;
    private String updatedOn;
    private Long itemCount;
    private Boolean isDeleted;

    // Experts of the folder, on file rows of the device view
    private List<ExpertDto> experts;
}
