/*
 * Carries a spoc in the mappedSpocs lists of product and folder answers, and name parts left null
 * are omitted from the JSON.
 */
package com.dortedex.productguide.service.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A spoc; id is the user name.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SpocDto {

    private String id;
    private String firstName;
    private String lastName;
}
