/*
 * Carries an expert in API answers, and fields left null are dropped from the JSON.
 */
package com.dortedex.productguide.service.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An expert; id is the expert's name.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExpertDto {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Serialized under the key mobile, which the device all-files test reads.
     */
    private String mobile;
}
