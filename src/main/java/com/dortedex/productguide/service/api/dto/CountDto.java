package com.dortedex.productguide.service.api.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A count, such as the number of files marked as read.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CountDto {

    private int count;
}
