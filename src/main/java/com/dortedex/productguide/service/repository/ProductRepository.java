package com.dortedex.productguide.service.repository;

import com.dortedex.productguide.service.entity.Product;
import com.dortedex.productguide.service.projection.ProductGuideProjection;

import java.sql.Timestamp;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * This is the repository interface for product operations which extends
 * JpaRepository
 *
 */

@Repository
public interface ProductRepository extends JpaRepository<Product, Long> {

	/**
	 * Mehtod findAllProductsForSuperAdmin gives the list of all products in
	 * neo_engagepro_product with paging attributes. It also has a query annotation
	 * which is used to select id, name, isdeleted, type and path columns from the
	 * neo_engagepro_product table.
	 * 
	 * @param pageable
	 * @return Page<BasicFieldModuleProjection>
	 */
	@Query(value = "SELECT id AS id, name AS name, is_deleted AS isDeleted, type AS type, path AS path FROM neo_engagepro_product", countQuery = "SELECT COUNT(*) FROM neo_engagepro_product", nativeQuery = true)
	Page<ProductGuideProjection.BasicFieldModuleProjection> findAllProductsForSuperAdmin(Pageable pageable);
	
	/**
	 * Native LIKE adds no wildcards, so the caller must put % into name for a contains match.
	 */
	@Query(value = "SELECT id AS id, name AS name, is_deleted AS isDeleted, type AS type, path AS path FROM neo_engagepro_product WHERE name LIKE :name", countQuery = "SELECT COUNT(*) FROM neo_engagepro_product WHERE name LIKE :name", nativeQuery = true)
	Page<ProductGuideProjection.BasicFieldModuleProjection> findAllProductsForSuperAdminByNameContaining(String name, Pageable pageable);

	/**
	 * Mehtod findAllBy gives the list of all products in neo_engagepro_product with
	 * paging attributes.
	 * 
	 * @param pageable
	 * @return Page<BasicFieldModuleProjection>
	 */

	Page<ProductGuideProjection.BasicFieldModuleProjection> findAllBy(Pageable pageable);

	/**
	 * Mehtod findAllByNameContaining gives the list of all products in
	 * neo_engagepro_product with paging attributes where name contains the input
	 * name.
	 * 
	 * @param name
	 * @param pageable
	 * @return Page<BasicFieldModuleProjection>
	 */

	Page<ProductGuideProjection.BasicFieldModuleProjection> findAllByNameContaining(String name, Pageable pageable);

	/***
	 * Method findBySpocsUserName gives the products which are assigned to the
	 * entered user name, with pagination.
	 * 
	 * @param userName
	 * @param pageable
	 * @return Page<BasicFieldModuleProjection>
	 */
	Page<ProductGuideProjection.BasicFieldModuleProjection> findBySpocsUserName(String userName, Pageable pageable);

	/**
	 * method to fetch products assigned to the user whose name contains
	 * productName, with pagination
	 * 
	 * @param productName
	 * @param userName
	 * @param pageable
	 * @return
	 */

	Page<ProductGuideProjection.BasicFieldModuleProjection> findByNameContainingAndSpocsUserName(String productName, String userName,
			Pageable pageable);
	
	/**
	 * Method gives the list which includes details of all the products present in
	 * neo_engagepro_product table along with the count of their first level
	 * folder subproducts.
	 * 
	 * @param pageable
	 * @return Page<ProductCountProjection>
	 */
	
	@Query(value = "SELECT p.id AS id, p.name AS name, p.isDeleted AS isDeleted, p.updatedOn AS updatedOn, p.type AS type, p.path AS path, COUNT(sub.id) AS itemCount "
			+ "FROM Product AS p "
			+ "LEFT JOIN p.subProducts sub ON p.id =sub.rootId AND sub.level = 1 "
			+ "AND sub.type='folder' "
			+ "GROUP BY p.id, p.name, p.isDeleted, p.updatedOn, p.type, p.path", nativeQuery = false)

	Page<ProductGuideProjection.ProductCountProjection> findAllProductsDeviceView(Pageable pageable);
	
	
	/**
	 * The level and folder tests sit in the ON clause so products with no first-level folders stay
	 * in the result with itemCount 0; in WHERE they would drop out. %:searchProduct% matches the
	 * term anywhere in the name.
	 */
	@Query(value = "SELECT p.id AS id, p.name AS name, p.isDeleted AS isDeleted, p.updatedOn AS updatedOn, p.type AS type, p.path AS path, COUNT(sub.id) AS itemCount "
			+ "FROM Product AS p "
			+ "LEFT JOIN p.subProducts sub ON p.id =sub.rootId AND sub.level = 1 "
			+ "AND sub.type='folder' "
			+ "WHERE p.name LIKE %:searchProduct% "
			+ "GROUP BY p.id, p.name, p.isDeleted, p.updatedOn, p.type, p.path", nativeQuery = false)

	Page<ProductGuideProjection.ProductCountProjection> findAllSearchProductsDeviceView(Pageable pageable, String searchProduct);

	/***
	 * Gives the product with the entered id from neo_engagepro_product
	 * 
	 * @param id
	 * @return Product
	 */
	@Query(value = "SELECT * FROM neo_engagepro_product WHERE id=:id", nativeQuery = true)
	Product findOneListViewProductsForSuperAdmin(@Param("id") long id);
	
	/**
	 * Returns null when the product does not exist or is not assigned to that user.
	 */
	Product findByIdAndSpocsUserName(long id, String userName);

	/**
	 * Native query; returns null when no row has this id.
	 */
	@Query(value = "SELECT * FROM neo_engagepro_product p WHERE p.id=:id", nativeQuery = true)
	Product findProductForSuperAdmin(@Param("id") long id);
	
	@Query("SELECT p.path FROM Product p WHERE p.id = :id")
    String findPathByProductId(@Param("id") Long id);
	
	@Query("SELECT p.type FROM Product p WHERE p.id = :id")
	String findProductTypeById(Long id);
	
	/**
	 * Native form of findProductTypeById; null when no row has this id.
	 */
	@Query(value = "SELECT p.type FROM neo_engagepro_product p WHERE p.id = :id", nativeQuery = true)
	String findProductTypeByIdForSuperAdmin(Long id);
	
 
	/**
	 * Despite its name it returns a projection, or null when no other product has the name. Only
	 * one row may match, and no type or path is selected.
	 */
	@Query(value = "SELECT id, name, is_deleted AS isDeleted FROM neo_engagepro_product WHERE name=:name AND id!=:id", nativeQuery = true)
    ProductGuideProjection.BasicFieldModuleProjection existsByNameAndIdNot(String name, Long id);
 
    @Modifying
    @Query(value = "UPDATE Product p SET p.isDeleted = 'true', p.updatedBy = :username, p.updatedOn = :timestamp WHERE p.id = :id", nativeQuery = false)
    void softDelete(Long id, String username, Timestamp timestamp);
   
    /**
     * Same transaction rule as softDelete; it clears isDeleted for this product only.
     */
    @Modifying
    @Query(value = "UPDATE Product p SET p.isDeleted = 'false', p.updatedBy = :username, p.updatedOn = :timestamp WHERE p.id = :id", nativeQuery = false)
    void enable(Long id, String username, Timestamp timestamp);
    
    /**
     * Counts the row whatever its is_deleted value, so the result is 0 or 1 for an id.
     */
    @Query(value = "SELECT COUNT(id) FROM neo_engagepro_product WHERE id=:id", nativeQuery = true)
    int countByIdInEnabledAndDisabled(Long id);
    
    /**
     * Returns the number of matching assignment rows; any value above 0 means the user is a spoc
     * of the product.
     */
    @Query(value = "SELECT COUNT(product_id) FROM neo_engagepro_product_spoc WHERE product_id = :productId AND user_name = :username", nativeQuery = true)
	int isSpocAssignedToProduct(@Param("productId") Long productId, @Param("username") String username);
    
    /**
     * Selects no type or path, and only one row may match the name.
     */
    @Query(value = "SELECT id, name, is_deleted as isDeleted FROM neo_engagepro_product WHERE name=:name", nativeQuery = true)
	 ProductGuideProjection.BasicFieldModuleProjection findByName(@Param("name") String name);
   
	/**
	 * Counts unread files at every level under the product, with no isDeleted filter.
	 */
	@Query("SELECT COUNT(id) FROM SubProduct WHERE rootId=:rootId AND isRead='false' AND type='file'")
	int countUnreadSubProducts(Long rootId);
   
}
