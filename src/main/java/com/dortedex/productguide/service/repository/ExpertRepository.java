/*
 * Spring Data repository over Expert rows keyed by name: a count over a set of names, plus paged
 * ExpertProjection lookups of all experts or by text search.
 */
package com.dortedex.productguide.service.repository;

import com.dortedex.productguide.service.entity.Expert;
import com.dortedex.productguide.service.projection.ProductGuideProjection;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface ExpertRepository extends JpaRepository<Expert, String> {
	long countByNameIn(Set<String> names);
	
	
	/**
	 * 
	 * @param pageable
	 * @return list of the names of all experts
	 */
	@Query("SELECT e.name as name, e.firstName as firstName, e.lastName as lastName FROM Expert e")
	List<ProductGuideProjection.ExpertProjection> findAllExperts(Pageable pageable);
	
	/**
	 * A row matches when any one of the three fields contains its own argument as a substring.
	 */
	List<ProductGuideProjection.ExpertProjection> findByNameContainingOrFirstNameContainingOrLastNameContaining(String nameQuery, String firstNameQuery, String lastNameQuery,  Pageable pageable);
	
	
}
