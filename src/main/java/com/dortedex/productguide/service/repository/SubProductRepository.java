package com.dortedex.productguide.service.repository;

import com.dortedex.productguide.service.entity.SubProduct;
import com.dortedex.productguide.service.projection.ProductGuideProjection;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the repository interface for SubProduct operations which extends
 * JpaRepository
 *
 */

@Repository
public interface SubProductRepository extends JpaRepository<SubProduct, Long> {

	/**
	 * spocId is matched against the assigned user's name.
	 */
	List<SubProduct> findAllByRootIdAndSpocsUserName(long productId, String spocId);

	List<SubProduct> findByTypeAndParentIdIn(String type, List<Long> parentIds);

	/**
	 * itemCount counts the direct children that are not deleted, as the outer list keeps only
	 * children that are not deleted.
	 */
	@Query(value = "SELECT *,(SELECT COUNT(*) FROM neo_engagepro_sub_product sp WHERE sp.root_id =:productId and parent_id = childs.id AND sp.is_deleted = 0) AS itemCount "
			+ "FROM (SELECT sp.id AS id, sp.name AS name, sp.type AS type, sp.path AS path, sp.is_deleted AS isDeleted, sp.updated_on AS updatedOn FROM neo_engagepro_sub_product sp "
			+ "WHERE sp.root_id =:productId AND sp.parent_id =:subproductId "
			+ "AND sp.is_deleted = 0) AS childs", nativeQuery = true)
	List<ProductGuideProjection.ProductCountProjection> findAllSubproductDeviceView(@Param("productId") long productId,
			@Param("subproductId") long subproductId);

	/**
	 * This query will help us to get first level subproduct of specific product
	 * 
	 * 
	 * @param productId
	 * @return List<ProductCountProjection>
	 */
	@Query(value = "SELECT *,(SELECT COUNT(*) FROM neo_engagepro_sub_product sp WHERE sp.root_id =:productId AND sp.parent_id = childs.id AND sp.is_deleted = 0) AS itemCount "
			+ "FROM (SELECT id AS id, name AS name, is_deleted AS isDeleted, updated_on AS updatedOn, type AS type FROM neo_engagepro_sub_product sp "
			+ "WHERE sp.root_id =:productId AND sp.category_level = 1 "
			+ "AND sp.type='folder' AND sp.is_deleted = 0) AS childs", nativeQuery = true)
	List<ProductGuideProjection.ProductCountProjection> findFirstLevelSubproductDeviceView(@Param("productId") long productId);

	List<SubProduct> findByRootIdAndLevelAndTypeAndSpocsUserName(long rootId, int level, String type,
			String userName);

	/**
	 * Get all subproducts of type folder from subproduct table with the entered
	 * rootid and level
	 * 
	 * @param rootId
	 * @param level
	 * @return List<SubProduct>
	 */

	@Query(value = "SELECT * FROM neo_engagepro_sub_product sp WHERE sp.root_id =:rootId AND sp.category_level=:level AND sp.type='folder'", nativeQuery = true)
	List<SubProduct> findByRootIdAndLevelForSuperAdmin(@Param("rootId") long rootId, @Param("level") int level);

	/**
	 * Returns every subproduct of the root, of any level, type or deleted state.
	 */
	@Query(value = "SELECT * FROM neo_engagepro_sub_product sp WHERE sp.root_id =:rootId", nativeQuery = true)
	List<SubProduct> findByRootIdForSuperAdmin(@Param("rootId") long rootId);

	/***
	 * Method findByRootIdAndType gives the list of all SubProduct present in
	 * neo_engagepro_sub_product table with entered RootId which is Id of product to
	 * which subproduct belongs to.
	 * 
	 * @param rootId
	 * @param type
	 * @return List<SubProduct>
	 */

	List<SubProduct> findByRootIdAndType(long rootId, String type);

	/**
	 * Method findByRootIdAndLevelAndType gives the list of SubProduct of the
	 * entered type which have entered rootid and level
	 * 
	 * @param rootId
	 * @param level
	 * @param type
	 * @return List<SubProduct>
	 */
	List<SubProduct> findByRootIdAndLevelAndType(long rootId, int level, String type);

	/**
	 * Method get all child of a folder type with id equal to given parentid
	 * 
	 * @param parentId
	 * @param rootId
	 * @return List<SubProduct>
	 */

	List<SubProduct> findByParentIdAndRootId(long parentId, long rootId);

	/**
	 * Method findByIdAndRootId gives the entered subproduct from with id and rootid
	 * 
	 * @param id
	 * @param rootId
	 * @return SubProduct
	 */

	SubProduct findByIdAndRootId(long id, long rootId);

	/**
	 * The subproductId parameter binds to parentId, so the results are that subproduct's children.
	 */
	@Query(value = "SELECT * FROM neo_engagepro_sub_product sp WHERE sp.parent_id=:subproductId AND sp.root_id=:rootId", nativeQuery = true)
	List<SubProduct> findByParentIdAndRootIdSuperAdmin(@Param("subproductId") long parentId, @Param("rootId") long rootId);

	/**
	 * Returns null when the id does not belong to this root.
	 */
	@Query(value = "SELECT sp.* FROM neo_engagepro_sub_product sp WHERE sp.root_id = :rootId AND sp.id=:subproductId", nativeQuery = true)
	SubProduct findOneSubproductSuperAdmin(@Param("subproductId") long subproductId, @Param("rootId") long rootId);

	/**
	 * Gives the Subproduct under specific parent and rootId in
	 * neo_engagepro_sub_product table and also with assigned spocs in
	 * neo_engagepro_sub_product_spoc.
	 * 
	 * @param parentId
	 * @param rootId
	 * @param spocId
	 * @return List<SubProduct>
	 */

	List<SubProduct> findByParentIdAndRootIdAndSpocsUserName(long parentId, long rootId, String spocId);

	/***
	 * Gets Subproducts from specific product with given parent and type in
	 * neo_engagepro_sub_product table
	 * 
	 * @param parentId
	 * @param rootId
	 * @param type
	 * @return
	 */

	List<SubProduct> findByParentIdAndRootIdAndType(long parentId, long rootId, String type);

	/**
	 * Gets specific Subproduct from the superadmin side with given parent and type
	 * in neo_engagepro_sub_product table which is same as rootId as input and
	 * corresponding to entered product
	 * 
	 * @param parentId
	 * @param rootId
	 * @param type
	 * @return
	 */

	@Query(value = "SELECT sp.* FROM neo_engagepro_sub_product sp WHERE sp.root_id = :rootId AND sp.parent_id=:parentId AND sp.type=:type", nativeQuery = true)
	List<SubProduct> findByParentIdAndRootIdAndTypeForSuperAdmin(@Param("parentId") long parentId,
			@Param("rootId") long rootId, @Param("type") String type);

	/***
	 * Gets the Subproduct with the given id and rootId from the subproduct table
	 * assigned to the spoc
	 * 
	 * @param id
	 * @param rootId
	 * @param spocId
	 * @return SubProduct
	 */

	SubProduct findByIdAndRootIdAndSpocsUserName(long id, long rootId, String spocId);

	/***
	 * Checks whether a subproduct with the given name exists under the given
	 * parent, rootId and level.
	 * 
	 * @param name
	 * @param rootId
	 * @param parentId
	 * @param level
	 * @return boolean
	 */
	boolean existsByNameAndRootIdAndParentIdAndLevel(String name, Long rootId, Long parentId, int level);

	/***
	 * Checks whether a subproduct with the given id exists under the given
	 * rootId.
	 * 
	 * @param id
	 * @param rootId
	 * @return boolean
	 */
	boolean existsByIdAndRootId(long id, long rootId);

	/**
	 * Returns a count, 0 or 1, rather than a boolean.
	 */
	@Query(value = "SELECT COUNT(*) FROM neo_engagepro_sub_product WHERE id=:subProductId AND root_id=:rootId", nativeQuery = true)
	int existsByIdAndRootIdForSuperAdmin(@Param("subProductId") long subProductId, @Param("rootId") long rootId);

	/**
	 * Gives number of the given spoc user names which are assigned to the product.
	 * 
	 * @param rootId
	 * @param spocIds
	 * @return Long
	 */
	@Query(value = "SELECT COUNT(user_name) FROM neo_engagepro_product_spoc WHERE product_id = :rootId AND user_name IN (:spocIds)", nativeQuery = true)
	Long countSpocsOfProduct(@Param("rootId") Long rootId, @Param("spocIds") Set<String> spocIds);

	/**
	 * Integer, so the result is null when no subproduct has the id.
	 */
	@Query(value = "SELECT sp.level FROM SubProduct sp WHERE sp.id=:subProductId", nativeQuery = false)
	Integer findLevelById(Long subProductId);

	/**
	 * The aliases must match SubProductDetails getters. getLevel returns an int.
	 */
	@Query(value = "SELECT sp.level AS level, sp.type AS type, sp.rootId AS rootId, sp.path AS path FROM SubProduct sp WHERE sp.id=:subProductId", nativeQuery = false)

	ProductGuideProjection.SubProductDetails findLevelAndTypeAndRootIdById(Long subProductId);

	/**
	 * The result equals the size of spocIds only when every given user is assigned to this
	 * subproduct.
	 */
	@Query(value = "SELECT COUNT(user_name) FROM neo_engagepro_sub_product_spoc WHERE sub_product_id=:subProductId AND user_name IN (:spocIds)", nativeQuery = true)
	Long countSpocs(Long subProductId, Set<String> spocIds);

	/**
	 * The subquery finds the parent only for a subproduct that is not deleted. For a deleted
	 * subproduct, or one without a parent, the count is 0.
	 */
	@Query(value = "SELECT COUNT(user_name) FROM neo_engagepro_sub_product_spoc "
			+ "WHERE sub_product_id=(SELECT parent_id FROM neo_engagepro_sub_product WHERE id=:subProductId AND is_deleted='false') "
			+ "AND user_name IN (:spocIds)", nativeQuery = true)
	Long countParentsSpocs(Long subProductId, Set<String> spocIds);

	/**
	 * Returns null when no subproduct has the id.
	 */
	@Query("SELECT sp.path FROM SubProduct sp WHERE sp.id = :subProductId")
	String findPathBySubProductId(Long subProductId);

	/**
	 * Removes the users from every subproduct of the product; product-level spoc rows are left
	 * untouched. It runs in its own transaction.
	 */
	@Modifying
	@Transactional
	@Query(value = "DELETE FROM neo_engagepro_sub_product_spoc WHERE sub_product_id IN(SELECT id FROM neo_engagepro_sub_product WHERE root_id = :rootId) AND user_name IN(:spocs)", nativeQuery = true)
	Integer deleteSpocsAssignment(@Param("spocs") List<String> spocUserNames, @Param("rootId") Long rootId);

	 /**
	  * Replaces the first LEN(oldPath) characters of every path under the root, so each path there
	  * must start with oldPath. Example: oldPath "/a", newPath "/b", path "/a/x" gives "/b/x".
	  */
	 @Transactional
	    @Modifying
	    @Query(value = "UPDATE neo_engagepro_sub_product SET path = :newPath + SUBSTRING(path, LEN(:oldPath) + 1, LEN(path) - LEN(:oldPath)) WHERE root_id = :rootId",nativeQuery = true)
	    Integer replacePath(@Param("newPath") String newPath, @Param("oldPath") String oldPath, @Param("rootId") Long rootId);
	 /**
	  * Null when no row exists or when the subproduct has no parent.
	  */
	 @Query("SELECT parentId FROM SubProduct WHERE id = :id")
	    Long findParentIdById(Long id);

	    /**
	     * Same rewrite, limited to rows at or below the level whose path matches startsWith. The
	     * caller supplies any % in that pattern.
	     */
	    @Transactional
	    @Modifying
	    @Query(value = "UPDATE neo_engagepro_sub_product SET path = :newPath + SUBSTRING(path, LEN(:oldPath) + 1, LEN(path) - LEN(:oldPath)) "
	            + "WHERE root_id = :rootId AND category_level >= :level AND path LIKE :startsWith", nativeQuery = true)
	    Integer replacePath(@Param("newPath") String newPath, @Param("oldPath") String oldPath, @Param("rootId") Long rootId, @Param("level") int level, @Param("startsWith") String startsWith);

		/**
		 * Returns direct children only; callers repeat it to go deeper.
		 */
		@Query("SELECT id FROM SubProduct WHERE parentId IN (:parentIds)")
		List<Long> findChildrenIds(List<Long> parentIds);

	    /**
	     * Overload that takes ids first, unlike the rootId form above.
	     */
	    @Modifying
	    @Transactional
	    @Query(value = "DELETE FROM neo_engagepro_sub_product_spoc WHERE sub_product_id IN(:ids) AND user_name IN(:spocs)", nativeQuery = true)
	    Integer deleteSpocsAssignment(@Param("ids") List<Long> ids, @Param("spocs") List<String> spocs);
	 
    /**
     * Counts siblings under the same parent with this name, leaving out the subproduct itself. A
     * first-level subproduct has no parent, so its siblings are the first-level ones of its root.
     */
    @Query("SELECT COUNT(*) FROM SubProduct WHERE rootId=(SELECT rootId FROM SubProduct WHERE id=:id) AND COALESCE(parentId, 0)=(SELECT COALESCE(parentId, 0) FROM SubProduct WHERE id=:id) AND name=:name AND id != :id")
    int existsByNameAndNotId(String name, Long id);
    
    /**
     * Bulk update, so it needs the caller's transaction and leaves loaded entities stale.
     */
    @Modifying
    @Query(value = "UPDATE SubProduct sp SET sp.isDeleted = 'true', sp.updatedBy = :username, sp.updatedOn = :timestamp WHERE sp.id = :id", nativeQuery = false)
    void softDelete(Long id, String username, Timestamp timestamp);
    
    /**
     * Same rules as the single-id softDelete.
     */
    @Modifying
    @Query(value = "UPDATE SubProduct sp SET sp.isDeleted = 'true', sp.updatedBy = :username, sp.updatedOn = :timestamp WHERE sp.id IN (:ids)", nativeQuery = false)
    void softDelete(List<Long> ids, String username, Timestamp timestamp);
    
    @Modifying
    @Query(value = "UPDATE SubProduct sp SET sp.isDeleted = 'true', sp.updatedBy = :username, sp.updatedOn = :timestamp WHERE sp.rootId = :rootId", nativeQuery = false)
    void softDeleteByRootId(Long rootId, String username, Timestamp timestamp);
    
    /**
     * Re-enables every subproduct of the root, including ones that were deleted one by one before.
     */
    @Modifying
    @Query(value = "UPDATE SubProduct sp SET sp.isDeleted = 'false', sp.updatedBy = :username, sp.updatedOn = :timestamp WHERE sp.rootId = :rootId", nativeQuery = false)
    void enableByRootId(Long rootId, String username, Timestamp timestamp);
    
    /**
     * Any value above 0 means the user is assigned to the subproduct.
     */
    @Query(value = "SELECT COUNT(sub_product_id) FROM neo_engagepro_sub_product_spoc WHERE sub_product_id = :subProductId AND user_name = :username", nativeQuery = true)
	int isSpocAssignedToSubProduct(@Param("subProductId") Long subProductId, @Param("username") String username);

    /**
     * JPQL bulk delete: it needs the caller's transaction and runs no entity cascades.
     */
    @Modifying
    @Query("DELETE FROM SubProduct WHERE id IN (:subProductIds)")
    void deleteAllByIds(List<Long> subProductIds);
    
    /**
     * Same bulk-delete rules, applied to the whole product tree.
     */
    @Modifying
    @Query("DELETE FROM SubProduct WHERE rootId=:rootId")
  	void deleteByRootId(Long rootId);
    
    /**
     * Null when no subproduct has the id.
     */
    @Query("SELECT sp.type AS type, sp.parentId AS parentId FROM SubProduct sp WHERE sp.id=:subProductId")
	ProductGuideProjection.SubProductInfo findTypeAndParentIdById(Long subProductId);
    
    /**
     * Marks only direct file children; files in nested folders stay unread. Returns the number of
     * rows updated.
     */
    @Transactional
	@Modifying
	@Query("UPDATE SubProduct sp SET sp.isRead = 'true' WHERE sp.parentId = :subProductId AND sp.type = 'file' AND isRead='false'")
	int markSubProductAsRead(Long subProductId);
    

	/**
	 * See Queries.FETCH_COUNT. The id list fills its IN clause.
	 */
	@Query(value = Queries.FETCH_COUNT, nativeQuery = true)
	List<ProductGuideProjection.ProductUnreadCountProjection> findUnreadRecursively(@Param("subProducts") List<Long> subProductIds,
			@Param("rootId") Long rootId);
}
