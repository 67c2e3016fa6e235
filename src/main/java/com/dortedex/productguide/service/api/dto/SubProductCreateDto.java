/*
 * Holds a folder's name and the user names of the spocs and experts to map to it.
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
 * Subproduct (folder) create and update API DTO
 *
 * */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
public class SubProductCreateDto {

    private String name;

    /**
     * Repeated names collapse to one, and the initial empty set stays when the JSON omits the key.
     */
    @Singular
    private Set<String> mappedSpocs = new LinkedHashSet<>();

    @Singular
    private Set<String> mappedExperts = new LinkedHashSet<>();
}
