/*
 * Lets callers fetch a user's role and page through spocs and experts, or search experts by
 * keyword.
 */
package com.dortedex.productguide.service.api.impl;

import com.dortedex.productguide.service.projection.ProductGuideProjection;

import java.util.List;

public interface EngageUserService {

	String getUserRole(String username);

	List<ProductGuideProjection.SpocProjection> getAllSpocs(int pageNo);

	List<ProductGuideProjection.ExpertProjection> getAllExperts(int pageNo);

	List<ProductGuideProjection.ExpertProjection> searchExperts(String keyword, int pageNo);

}
