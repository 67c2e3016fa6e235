/*
 * Pairs a path string with a type string, exposed through Lombok getters, setters, an all-args
 * constructor and a builder.
 */
package com.dortedex.productguide.service.api.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@Builder
public class FileDeleteDto {

    private String path;
    private String type;
}
