/*
 * Declares the product guide operations: listing and searching products per user, loading list and
 * tree views, existence and count checks for users, products, spocs and experts, and creating,
 * updating, disabling, enabling and deleting products. Paged methods take a page number and
 * user-scoped ones take a username with a user type.
 */
package com.dortedex.productguide.service.api.impl;

import com.dortedex.productguide.service.entity.Product;
import com.dortedex.productguide.service.projection.ProductGuideProjection;

import java.util.List;
import java.util.Set;

public interface ProductGuideService {

	List<ProductGuideProjection.BasicFieldModuleProjection> getProductsForUser(String username, String usertype, int pageNo);

	List<ProductGuideProjection.BasicFieldModuleProjection> searchProductsForUser(String username, String usertype, int pageNo, String filter);

	/**
	 * Returns count projections, which the mapper's list overload turns into views carrying update
	 * time and item count.
	 */
	List<ProductGuideProjection.ProductCountProjection> getProductsForDeviceUser(int pageNo, String searchProduct);

	Product getProductListView(String username, String usertype, long id);

	Product getFirstLevelProductTreeView(String username, String usertype, long id);

	boolean isUserExists(String username);

	boolean isUserExistsByRole(String username, String role);

	/**
	 * With checkInDisable, disabled products are found as well.
	 */
	boolean isProductExists(Long productId, boolean checkInDisable);

	Product createProduct(Product product, String createdBy);

	boolean isExpertExists(String name);

	long countSpocs(Set<String> mappedSpocs);

	long countExperts(Set<String> mappedExperts);

	String getProductType(Long productId);

	void updateProduct(Product product, String updatedBy);

	/**
	 * Returns a projection rather than a boolean, so callers receive the matching product's basic
	 * fields.
	 */
	ProductGuideProjection.BasicFieldModuleProjection isProductExistsWithNameOtherThanThisId(String name, Long productId);

	void disableProduct(Long productId, String username);

	void deleteProduct(Long productId, String username);

	void enableProduct(Long productId, String username);

	ProductGuideProjection.BasicFieldModuleProjection findIsDeletedByName(String name);

}
