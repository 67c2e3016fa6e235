package com.dortedex.productguide.service.repository;

import com.dortedex.productguide.service.entity.EngageUser;
import com.dortedex.productguide.service.projection.ProductGuideProjection;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * This is the repository interface for Spoc management which extends
 * JpaRepository
 *
 */

@Repository
public interface EngageUserRepository extends JpaRepository<EngageUser, String> {
	

	/**method to find Spoc by usernam
	 * @param username
	 * @return
	 */
	EngageUser findByUserName(String username);
	/**method to check existence of spoc 
	 * @param username
	 * @return boolean
	 */
	boolean existsByUserName(String username);
	/**method to check existence of user with the given role
	 * @param username
	 * @param role
	 * @return boolean
	 */
	boolean existsByUserNameAndEngageRoleRoleName(String username, String role);
	/**
	 * Counts users with the role among the given names; a Set holds no duplicates, so a result
	 * equal to its size means each name matched a user with that role.
	 */
	long countByEngageRoleRoleNameAndUserNameIn(String roleName, Set<String> userNames);

	/**method to find role of particular user
	 * @param userName
	 * @return
	 */
	@Query("SELECT u.engageRole.roleName FROM EngageUser u WHERE u.userName = :userName")
	String findRoleByUserName(String userName);
	/**method to find Spoc lists
	 * @param role
	 * @param pageable
	 * @return List<SpocProjection>
	 */
	List<ProductGuideProjection.SpocProjection> findByEngageRoleRoleName(String role,Pageable pageable);
	
	

}
