/*
 * Describes a file for JSON responses. Under NON_NULL inclusion, null fields such as path or
 * experts are omitted, while the primitive id always appears.
 */
package com.dortedex.productguide.service.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FileViewDto {

    private long id;
    private String updatedOn;

    private String fileName;
    private String fileUrl;

    // To delete the file
    private String path;
    private List<ExpertDto> experts;

}
