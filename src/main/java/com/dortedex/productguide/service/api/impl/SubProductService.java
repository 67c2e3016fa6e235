/*
 * Declares the subproduct operations. These cover reads for device and tree views, checks of
 * existence, level and spoc counts, creation of folders and files (the file variants take a
 * MultipartFile), update, delete and unread-count handling. Subproducts are addressed by product
 * id plus a subproduct or parent id, and many methods take a username and role, as the product
 * service does. ProductGuideServiceImpl calls addUnreadCountToSubProducts on level-1 subproducts
 * it has just loaded.
 */
package com.dortedex.productguide.service.api.impl;

import com.dortedex.productguide.service.entity.SubProduct;
import com.dortedex.productguide.service.projection.ProductGuideProjection;
import com.dortedex.productguide.service.projection.ProductGuideProjection.ProductCountProjection;
import com.dortedex.productguide.service.projection.ProductGuideProjection.SubproductsAndExpertDetailsWrapper;

import java.util.List;
import java.util.Set;

import org.springframework.web.multipart.MultipartFile;

public interface SubProductService {
	
	SubproductsAndExpertDetailsWrapper getSubproductsDeviceView(long productId, long parentId);

	List<ProductCountProjection> getFirstLevelSubproductsDeviceView(long productId);

	List<SubProduct> getAllFilesDeviceView(long productId);

	List<SubProduct> getSubproductsTreeView(long productId, long parentId, String username, String role);

	SubProduct getSubproductsDetailsTreeView(long productId, long subProductId, String username, String role);

	List<SubProduct> getFilesWithinSubProduct(long productId, long subProductId, String username, String role);

	/**
	 * Overloaded: this one takes a name with product, parent and level, and the next takes ids and
	 * a role. Argument types pick the variant.
	 */
	boolean isSubProductExists(String name, Long productId, Long parentId, int level);

	boolean isSubProductExists(Long productId, Long subProductId, String role);

	long spocsCount(Long productId, Long subProductId, Set<String> spocs);
	
	long countParentsSpocs(Long productId, Long subProductId, int level, Set<String> spocs);

	Integer getSubProductLevel(Long subProductId);

	ProductGuideProjection.SubProductDetails getSubProductLevelAndType(Long subProductId);
	
	/**
	 * Overloaded like isSubProductExists: this variant takes the subproduct, username and role,
	 * and the next one adds a MultipartFile, a product id and a parent id.
	 */
	SubProduct createSubProduct(SubProduct subProduct, String username, String role);
	
	SubProduct createSubProduct(SubProduct subProduct, MultipartFile file, Long productId, Long parentId, String username, String role);

	SubProduct createSubProductFolder(SubProduct subProduct, Long productId, Long parentId, String username, String role);

	SubProduct createSubProductFile(SubProduct subProduct, MultipartFile file, Long productId, Long parentId, String username, String role);

	void updateSubProduct(SubProduct subProduct, String username, String role);

	boolean isSubProductExistsByName(String name, Long subProductId);
	
	void deleteSubProduct(Long productId, Long subProductId, String username, String role);

	int markSubproductFolderAsRead(Long productId, Long subProductId);

	/**
	 * Takes the product id along with the list; the product service calls it only for folder
	 * products, after setting the product's own unread count.
	 */
	void addUnreadCountToSubProducts(List<SubProduct> subProducts, Long productId);

	
}
