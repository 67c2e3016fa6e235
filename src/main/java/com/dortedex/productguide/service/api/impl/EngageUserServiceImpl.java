/*
 * Serves user and expert lookups by making one repository call per method and wrapping it in a
 * named StopWatch that is started, stopped and then pretty-printed. Page numbers arrive counting
 * from 1 and are converted to Spring Data's page index counting from 0, with the page size taken
 * from configuration.
 */
package com.dortedex.productguide.service.api.impl;

import com.dortedex.productguide.service.api.util.StopWatch;
import com.dortedex.productguide.service.projection.ProductGuideProjection;
import com.dortedex.productguide.service.repository.EngageUserRepository;
import com.dortedex.productguide.service.repository.ExpertRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class EngageUserServiceImpl implements EngageUserService {

	@Autowired
	private EngageUserRepository engageUserRepository;
	
	@Autowired
	private ExpertRepository expertRepository;
	
	/**
	 * Page size for every paged query here, read from response.data.max.pagination.size.
	 */
	@Value("${response.data.max.pagination.size}")
	private int size;
	
	@Override
	public String getUserRole(String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("getUserRole, username: %s", username));
		stopWatch.start("Fetching user role");
		String role = engageUserRepository.findRoleByUserName(username);
		stopWatch.stop();
		stopWatch.prettyPrint();
		return role;
	}

	@Override
	public List<ProductGuideProjection.SpocProjection> getAllSpocs(int pageNo) {
		StopWatch stopWatch = StopWatch.newStopWatch("get all spocs");
		stopWatch.start("Fetching spocs");
		// Only users whose role name is "E_SPOC_ADMIN" count as spocs. pageNo 1 asks for page
		// index 0, while pageNo 0 would give index -1, which PageRequest.of rejects.
		List<ProductGuideProjection.SpocProjection> spocs = engageUserRepository.findByEngageRoleRoleName("E_SPOC_ADMIN", PageRequest.of(pageNo-1, size));
		stopWatch.stop();
		stopWatch.prettyPrint();
		return spocs;
	}

	@Override
	public List<ProductGuideProjection.ExpertProjection> getAllExperts(int pageNo) {
		StopWatch stopWatch = StopWatch.newStopWatch("get all experts");
		stopWatch.start("Fetching experts");
		List<ProductGuideProjection.ExpertProjection> experts = expertRepository.findAllExperts(PageRequest.of(pageNo-1, size));
		stopWatch.stop();
		stopWatch.prettyPrint();
		return experts;
	}

	@Override
	public List<ProductGuideProjection.ExpertProjection> searchExperts(String keyword, int pageNo) {
		StopWatch stopWatch = StopWatch.newStopWatch("search experts");
		stopWatch.start("Searching experts");
		// The keyword is passed three times, so an expert matches when it occurs in the name, the
		// first name or the last name.
		List<ProductGuideProjection.ExpertProjection> experts = expertRepository.findByNameContainingOrFirstNameContainingOrLastNameContaining(keyword,keyword,keyword,PageRequest.of(pageNo-1, size));
		stopWatch.stop();
		stopWatch.prettyPrint();
		return experts;
	}

}
