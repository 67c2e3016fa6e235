package com.dortedex.productguide.service.api.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

/*
 * Subproduct (file) create API DTO, bound from the multipart form field "file"
 *
 * */
@NoArgsConstructor
@Getter
@Setter
public class SubProductFileCreateDto {

    private MultipartFile file;
}
