/*
 * Serves and maintains products, the top-level entries that are either a "folder" holding
 * subproducts or a "webview" holding a path. A role string decides what a caller may see:
 * E_SPOC_ADMIN reaches only products assigned to that username, while E_ADMIN and E_SUPER_ADMIN
 * get their own queries that take no username. Reads go through ProductRepository and
 * SubProductRepository, and subproducts are tied to their product by root id, so disabling,
 * enabling or deleting a folder cascades by that id. Folder create, rename and delete are mirrored
 * on a remote file store through Files, using a FileRequest built from the injected connection
 * settings and base path. Paged user lists report their page count in a totalPages response
 * header, and most methods time their repository calls with a StopWatch and print the timings.
 */
package com.dortedex.productguide.service.api.impl;

import com.dortedex.productguide.service.api.dto.FileRequest;
import com.dortedex.productguide.service.api.util.Files;
import com.dortedex.productguide.service.api.util.StopWatch;
import com.dortedex.productguide.service.entity.EngageUser;
import com.dortedex.productguide.service.entity.Product;
import com.dortedex.productguide.service.entity.SubProduct;
import com.dortedex.productguide.service.exception.ServiceException;
import com.dortedex.productguide.service.projection.ProductGuideProjection.BasicFieldModuleProjection;
import com.dortedex.productguide.service.projection.ProductGuideProjection.ProductCountProjection;
import com.dortedex.productguide.service.repository.EngageUserRepository;
import com.dortedex.productguide.service.repository.ExpertRepository;
import com.dortedex.productguide.service.repository.ProductRepository;
import com.dortedex.productguide.service.repository.SubProductRepository;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class ProductGuideServiceImpl implements ProductGuideService {

	private static final Logger log = LoggerFactory.getLogger(ProductGuideServiceImpl.class);

	@Autowired
	private ProductRepository productRepository;

	@Autowired
	private SubProductRepository subProductRepository;
	
	@Autowired
	private EngageUserRepository engageUserRepository;

	@Autowired
	private ExpertRepository expertRepository;
	
	@Autowired
	private SubProductService subProductService;

	@Value("${issftp}")
	private boolean isSftp;

	/**
	 * Not injected by field: setSftpBasePath receives the configured value and drops one trailing
	 * slash, e.g. "/uploads/" becomes "/uploads", while folder paths built here start with '/',
	 * such as "/Pumps".
	 */
	private String sftpBasePath;
	
	@Value("${axis.ftp.upload.user}")
	private String remoteUsername;
	
	@Value("${axis.ftp.upload.password}")
	private String password;
	
	@Value("${axis.ftp.upload.host}")
	private String host;

	/**
	 * Page size for every paged query in this class; callers pass 1-based page numbers, which are
	 * converted by subtracting one.
	 */
	@Value("${response.data.max.pagination.size}")
	private int size;
	
	@Value("${file_upload_url}")
	private String fileUploadUrl;
	
	/**
	 * Only used to set the totalPages header of the current response in the two paged user list
	 * methods.
	 */
	@Autowired
	private HttpServletResponse httpServletResponse;
	
	@Override
	public List<ProductCountProjection> getProductsForDeviceUser(int pageNo, String searchProduct) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("getProductsForDeviceUser, pageNo: %d", pageNo));
		// pageNo 1 maps to page index 0; pageNo 0 or below gives a negative index, which
		// PageRequest.of rejects with IllegalArgumentException. Sorting by id keeps page contents
		// in a fixed order across requests.
		final Pageable pageable = PageRequest.of(pageNo - 1, size, Sort.by("id"));
		List<ProductCountProjection> products = null; 
		stopWatch.start("Fetching products for device user");
		// Null, empty or whitespace-only search text, e.g. "   ", falls back to the unfiltered
		// query; otherwise the text is passed on untrimmed.
		if(StringUtils.isEmpty(searchProduct) || StringUtils.isEmpty(searchProduct.trim())) {
			// Unlike the user lists, no totalPages header is set here; only the page content is
			// returned.
			products = productRepository.findAllProductsDeviceView(pageable).getContent();
		} else {
			products = productRepository.findAllSearchProductsDeviceView(pageable, searchProduct).getContent();
		}
		stopWatch.stop();
		stopWatch.prettyPrint();
		return products;

	}
	
	@Override
	public List<BasicFieldModuleProjection> getProductsForUser(String username, String role, int pageNo) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("getProductsForUser, username: %s, role: %s, pageNo: %d", username, role, pageNo));
		final Pageable pageable = PageRequest.of(pageNo - 1, size);
		Page<BasicFieldModuleProjection> products = null;
		stopWatch.start("Fetching products for user");
		// A null role makes the String switch throw NullPointerException; a role matching no case
		// leaves products null.
		switch (role) {

		case "E_SPOC_ADMIN":
			products = productRepository.findBySpocsUserName(username, pageable);
			break;
		case "E_ADMIN":
			products = productRepository.findAllBy(pageable);
			break;
		case "E_SUPER_ADMIN":
			products = productRepository.findAllProductsForSuperAdmin(pageable);
			break;
		}
		// The header is written only when a case ran; an unknown role yields an empty list and no
		// header.
		if(products != null) {
			httpServletResponse.setIntHeader("totalPages", products.getTotalPages());
		}
		stopWatch.stop();
		stopWatch.prettyPrint();
		return products != null ? products.getContent() : Collections.emptyList();
	}

	@Override
	public List<BasicFieldModuleProjection> searchProductsForUser(String username, String role, int pageNo,
			String keyword) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("searchProductsForUser, username: %s, role: %s, pageNo: %d", username, role, pageNo));
		final Pageable pageable = PageRequest.of(pageNo - 1, size);
		Page<BasicFieldModuleProjection> products = null;
		stopWatch.start("Searching products for user");
		switch (role) {
		case "E_SPOC_ADMIN":
			products = productRepository.findByNameContainingAndSpocsUserName(keyword, username, pageable);
			break;
		case "E_ADMIN":
			products = productRepository.findAllByNameContaining(keyword, pageable);
			break;
		case "E_SUPER_ADMIN":
			// Only this call wraps the keyword in wildcards here, so "pump" becomes "%pump%"; the
			// other two cases pass the keyword unchanged.
			products = productRepository.findAllProductsForSuperAdminByNameContaining('%' + keyword + '%', pageable);
			break;
		}
		if(products != null) {
			httpServletResponse.setIntHeader("totalPages", products.getTotalPages());
		}
		stopWatch.stop();
		stopWatch.prettyPrint();
		return products != null ? products.getContent() : Collections.emptyList();
	}

	/*
	 * Get the product with its first level subproducts, depending on the role.
	 * For admin and super admin folder products, unread counts are added as well.
	 */
	@Transactional(readOnly = true)
	@Override
	public Product getFirstLevelProductTreeView(String username, String role, long productId) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("getFirstLevelProductTreeView, username: %s, role: %s, productId: %d", username, role, productId));
		Product product = null;
		stopWatch.start("Fetch product with first level subproducts for user");
		switch (role) {
		case "E_SPOC_ADMIN":
			/*
			 * get products under folder created by admin for spoc
			 */
			product = productRepository.findByIdAndSpocsUserName(productId, username);
			// The spoc gets FORBIDDEN both for an unknown id and for a product not assigned to
			// that username, since the query returns null in either case.
			if(product == null) {
				throw new ServiceException(HttpStatus.FORBIDDEN, "Product not assigned!");
			}
			//get first level folders under folder
			product.setSubProducts(subProductRepository.findByRootIdAndLevelAndTypeAndSpocsUserName(productId, 1,
					"folder", username));
			// Clears experts and spocs from every loaded subproduct before the product is
			// returned.
			stripExtraDetails(product);
			stopWatch.stop();
			stopWatch.prettyPrint();
			return product;
		case "E_ADMIN":
			/*
			 * Admin can view all products
			 */
			product = productRepository.findById(productId).get();
			product.setSubProducts(subProductRepository.findByRootIdAndLevelAndType(productId, 1,
					"folder"));
			stripExtraDetails(product);

			// Unread counts are added only for folder products: the product's own count comes from
			// countUnreadSubProducts, then subProductService fills in counts for the level-1
			// subproducts just loaded.
			if(product.getType().equalsIgnoreCase("folder")) {
				product.setUnreadCount(getUnreadCountForProduct(product.getId()));
				subProductService.addUnreadCountToSubProducts(product.getSubProducts(), product.getId());
			}
			stopWatch.stop();
			stopWatch.prettyPrint();
			return product;
		case "E_SUPER_ADMIN":
			/*
			 * Super Admin can view all products
			 */
			product = productRepository.findProductForSuperAdmin(productId);
			// Unlike the admin branch, no type argument is passed to this level-1 query.
			product.setSubProducts(subProductRepository.findByRootIdAndLevelForSuperAdmin(productId, 1));
			stripExtraDetails(product);

			if(product.getType().equalsIgnoreCase("folder")) {
				product.setUnreadCount(getUnreadCountForProduct(product.getId()));
				subProductService.addUnreadCountToSubProducts(product.getSubProducts(), product.getId());
			}
			stopWatch.stop();
			stopWatch.prettyPrint();
			return product;
		default:
			stopWatch.stop();
			stopWatch.prettyPrint();
			throw new ServiceException(HttpStatus.FORBIDDEN, "Invalid access!");
		}
	}

	/**
	 * Rejects any path with a ".." segment, splitting on both '/' and '\'; null passes. For
	 * "/a/../b" the segments are "", "a", "..", "b", so BAD_REQUEST is thrown, while "/a..b"
	 * passes because ".." is only part of a segment.
	 */
	private static void checkFolderPath(String path) {
		if(path == null) {
			return;
		}
		for(String segment : path.split("[/\\\\]")) {
			if("..".equals(segment)) {
				throw new ServiceException(HttpStatus.BAD_REQUEST, "Invalid folder name!");
			}
		}
	}

	private int getUnreadCountForProduct(Long productId) {
		return productRepository.countUnreadSubProducts(productId);
	}

	/**
	 * Loads the product with all its subproducts rather than one level; as in the tree view,
	 * E_SPOC_ADMIN only reaches products assigned to that username.
	 */
	@Override
	@Transactional(readOnly = true)
	public Product getProductListView(String username, String role, long productId) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("getProductListView, username: %s, role: %s, productId: %d", username, role, productId));
		Product product = null;
		stopWatch.start("Fetch product with all subproducts for user");
		switch (role) {
		case "E_SPOC_ADMIN":
			/*
			 * get products under folder created by admin for spoc
			 */
			
			product = productRepository.findByIdAndSpocsUserName(productId, username);
			if(product== null) {
				throw new ServiceException(HttpStatus.FORBIDDEN, "Product not assigned!");
			}
			
			//get all subproducts assigned to the spoc, plus the files directly under them
			List<SubProduct> subProducts = subProductRepository.findAllByRootIdAndSpocsUserName(productId, username);
			// The ids of the spoc's subproducts become parent ids, so files one level below each
			// of them are appended to the same list; a file shows up only if its direct parent is
			// in the list.
			List<Long> parentIds = subProducts.stream().map(SubProduct::getId).collect(Collectors.toList());
			List<SubProduct> files = subProductRepository.findByTypeAndParentIdIn("file", parentIds);
			subProducts.addAll(files);
			
			product.setSubProducts(subProducts);
			stripExtraDetails(product);
			break;

		case "E_ADMIN":	
			// No subproduct query runs here; stripExtraDetails works on the subproducts held by
			// the loaded entity itself, and an unknown id throws NoSuchElementException from
			// get().
			product = productRepository.findById(productId).get();
			stripExtraDetails(product);
			break;
		case "E_SUPER_ADMIN":	
			product = productRepository.findOneListViewProductsForSuperAdmin(productId);
			product.setSubProducts(subProductRepository.findByRootIdForSuperAdmin(productId));
			stripExtraDetails(product);
			break;
			
		}

		// With a role that matches no case, nothing is loaded and null is returned instead of an
		// exception.
		stopWatch.stop();
		stopWatch.prettyPrint();
		return product;
	}

	/**
	 * Precondition: getSubProducts() must not be null, since forEach is called on it directly.
	 * Setting experts and spocs to null keeps these associations out of what the caller gets back.
	 */
	private void stripExtraDetails(Product product) {
		product.getSubProducts().forEach(sub -> {
			sub.setExperts(null);
			sub.setSpocs(null);
		});
	}

	@Transactional
	@Override
	public Product createProduct(Product product, String username) {
	    // The same username is recorded as creator and last updater.
	    StopWatch stopWatch = StopWatch.newStopWatch(String.format("createProduct, username: %s", username));
	    product.setCreatedBy(username);
	    product.setUpdatedBy(username);

	    // Folder paths are '/' plus the name, e.g. "Pumps" gives "/Pumps"; a name such as "../x"
	    // gives "/../x" and is refused before anything is saved. Webview products keep the path
	    // they came with.
	    if(product.getType().equalsIgnoreCase("folder")) {
	        product.setPath('/' + product.getName());
	        checkFolderPath(product.getPath());
	    }

	    stopWatch.start("Save product");
	    // save returns the persisted instance, so the reassigned product carries any generated id
	    // back to the caller.
	    product = productRepository.save(product);
	    stopWatch.stop();
	    stopWatch.prettyPrint();

	    // The remote folder is made only after the row is saved, inside the same transaction, so
	    // an unchecked exception from Files.createFolder would roll the save back.
	    if("folder".equalsIgnoreCase(product.getType())) {
	    	FileRequest fileRequest = FileRequest.builder().basePath(sftpBasePath)
					.path(product.getPath()).apiUrl(fileUploadUrl).ftpUser(remoteUsername).ftpPassword(password).host(host).isSftp(isSftp).build();
			
			Files.createFolder(fileRequest);
	    }

	    return product;
	}


	@Transactional
	@Override
	public void updateProduct(Product product, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("updateProduct, username: %s", username));
		stopWatch.start("Get product by id");
		// The stored product is loaded first and all changes are copied onto it; the incoming
		// product only supplies values.
		Product oldProduct = productRepository.findById(product.getId())
				.orElseThrow(() -> new ServiceException(HttpStatus.CONFLICT,
						"Product was disabled/deleted by another user."));
		stopWatch.stop();
		product.setUpdatedBy(username);

		// A name change on a folder also moves its path, its subproducts' paths and the remote
		// folder; for other types only the name changes.
		if(!oldProduct.getName().equals(product.getName())) {

			if(oldProduct.getType().equalsIgnoreCase("folder")) {
				// The new path is checked before any field, path or folder is changed.
				checkFolderPath('/' + product.getName());
				stopWatch.start("Update subproduct path");
				// The old path is rebuilt from the old name rather than read from the stored path.
				String oldPath = '/' + oldProduct.getName();

				oldProduct.setName(product.getName());
				oldProduct.setPath('/' + product.getName());

				// The new prefix goes first and the old one second: renaming "Pumps" to "Valves"
				// passes "/Valves/" and "/Pumps/", each with a trailing slash. The returned count
				// is not used.
				updateSubProductsPath(oldProduct.getPath() + '/', oldPath + '/', product.getId());

				FileRequest fileRequest = FileRequest.builder().basePath(sftpBasePath)
						.newPath(oldProduct.getPath()).oldPath(oldPath).apiUrl(fileUploadUrl).ftpUser(remoteUsername)
						.ftpPassword(password).host(host).isSftp(isSftp).build();
				
				// Runs after the subproduct paths are updated, still inside the transaction,
				// moving the remote folder from oldPath to the new path.
				Files.renameFolder(fileRequest);
				stopWatch.stop();
			}else {
				oldProduct.setName(product.getName());
			}
		}
		// A webview's path is taken straight from the request, since only folder paths are derived
		// from the name.
		if(oldProduct.getType().equalsIgnoreCase("webview")) {

			oldProduct.setPath(product.getPath());

		}
		// Spoc usernames present before but absent from the request count as removed: old [a, b,
		// c] and new [b] leave [a, c], which go with the product id to deleteSpocsAssignment. Both
		// spoc lists must be non-null here.
		if(oldProduct.getType().equalsIgnoreCase("folder")) {
			List<String> newSpocs = product.getSpocs().stream().map(EngageUser::getUserName).collect(Collectors.toList());
			List<String> oldSpocs = oldProduct.getSpocs().stream().map(EngageUser::getUserName).collect(Collectors
					.toList());

			oldSpocs.removeAll(newSpocs);
			//find spocs which are removed
			if(oldSpocs.size() > 0) {
				stopWatch.start("Delete Spocs Assignment");
				subProductRepository.deleteSpocsAssignment(oldSpocs, product.getId());
				stopWatch.stop();
			}
		}

		// Spocs and experts are replaced wholesale with the request's collections for every
		// product type, then the stored entity is saved.
		oldProduct.setSpocs(product.getSpocs());
		oldProduct.setExperts(product.getExperts());

		productRepository.save(oldProduct);
		stopWatch.prettyPrint();
	}

	@Transactional
	@Override
	public void disableProduct(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("disableProduct, id: %d, username: %s", id, username));
		stopWatch.start("Fetch product type");
		// The type picks the scope of the soft delete: "webview" disables only the product row,
		// and any other type also disables all subproducts with this root id. A null type throws
		// NullPointerException here.
		String productType = productRepository.findProductTypeById(id);
		stopWatch.stop();
		if(productType.equalsIgnoreCase("webview")) {
			disableWebviewProduct(id, username);
		} else {
			disableFolderProduct(id, username);
		}
		stopWatch.prettyPrint();
	}

	private void disableWebviewProduct(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("disableFolderProduct, id: %d, username: %s", id, username));
		Timestamp timestamp = Timestamp.from(Instant.now());

		stopWatch.start("Soft delete product");
		productRepository.softDelete(id, username, timestamp);
		stopWatch.stop();
		stopWatch.prettyPrint();
	}

	private void disableFolderProduct(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("disableFolderProduct, id: %d, username: %s", id, username));
		// One timestamp is taken and shared, so the product and its subproducts are stamped with
		// the same instant.
		Timestamp timestamp = Timestamp.from(Instant.now());

		stopWatch.start("Soft delete product");
		productRepository.softDelete(id, username, timestamp);
		stopWatch.stop();
		stopWatch.start("Soft delete subproducts");
		subProductRepository.softDeleteByRootId(id, username, timestamp);
		stopWatch.stop();
		stopWatch.prettyPrint();
	}

	@Transactional
	@Override
	public void deleteProduct(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("deleteProduct, id: %d, username: %s", id, username));
		stopWatch.start("Fetch type by product id");
		// Same type dispatch as disableProduct, but rows are removed with deleteById rather than
		// soft-deleted.
		String productType = productRepository.findProductTypeById(id);
		stopWatch.stop();
		if(productType.equalsIgnoreCase("webview")) {
			deleteWebView(id, username);
		} else {
			deleteProductFolder(id, username);
		}
		stopWatch.prettyPrint();
	}

	private void deleteWebView(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("deleteWebView, id: %d, username: %s", id, username));
		stopWatch.start("Delete subproducts by root id");
		// Only the product row is deleted; no subproduct or remote folder call is made.
		productRepository.deleteById(id);
		stopWatch.stop();
		stopWatch.prettyPrint();
	}

	private void deleteProductFolder(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("deleteProductFolder, id: %d, username: %s", id, username));
		// Order matters: subproducts go first by root id, the path is read while the product row
		// still exists, then the row is deleted, and the remote folder goes last, so a failure
		// before that point leaves the file store untouched.
		stopWatch.start("Delete subproducts by root id");
		subProductRepository.deleteByRootId(id);
		stopWatch.stop();
		stopWatch.start("Find path by product id");
		String path = productRepository.findPathByProductId(id);
		// A stored path with a ".." segment throws the unchecked ServiceException, which rolls
		// back the subproduct delete made above.
		checkFolderPath(path);
		stopWatch.stop();
		stopWatch.start("Delete product by product id");
		productRepository.deleteById(id);
		stopWatch.stop();
		stopWatch.start("Delete product folder from file system");
		
		
		FileRequest fileRequest = FileRequest.builder().basePath(sftpBasePath)
				.path(path).apiUrl(fileUploadUrl).ftpUser(remoteUsername).ftpPassword(password).host(host).isSftp(isSftp).build();
		
		Files.deleteFolder(fileRequest);

		stopWatch.stop();
		stopWatch.prettyPrint();
	}

	@Transactional
	@Override
	public void enableProduct(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("enableProduct, id: %d, username: %s", id, username));
		stopWatch.start("Fetch type by product id");
		// Unlike disable and delete, the type comes from the super-admin lookup; the branches
		// mirror disableProduct, with enable calls in place of soft deletes.
		String productType = productRepository.findProductTypeByIdForSuperAdmin(id);
		stopWatch.stop();
		if(productType.equalsIgnoreCase("webview")) {
			enableWebviewProduct(id, username);
		} else {
			enableFolderProduct(id, username);
		}
		stopWatch.prettyPrint();
	}

	private void enableWebviewProduct(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("enableWebviewProduct, id: %d, username: %s", id, username));
		Timestamp timestamp = Timestamp.from(Instant.now());
		stopWatch.start("Enable product by product id");
		productRepository.enable(id, username, timestamp);
		stopWatch.stop();
		stopWatch.prettyPrint();
	}

	private void enableFolderProduct(Long id, String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("enableFolderProduct, id: %d, username: %s", id, username));
		// One timestamp is shared by the product and its subproducts.
		Timestamp timestamp = Timestamp.from(Instant.now());
		stopWatch.start("Enable product by product id");
		productRepository.enable(id, username, timestamp);
		stopWatch.stop();
		stopWatch.start("Enable subproducts by root id");
		subProductRepository.enableByRootId(id, username, timestamp);
		stopWatch.stop();
		stopWatch.prettyPrint();
	}

	/**
	 * Only called from updateProduct; Spring proxies do not intercept private calls, so the
	 * replacement runs in updateProduct's transaction.
	 */
	@Transactional
	private Integer updateSubProductsPath(String newPath, String oldPath, Long productId) {
		return subProductRepository.replacePath(newPath, oldPath, productId);

	}

	@Override
	public long countSpocs(Set<String> spocs) {
		StopWatch stopWatch = StopWatch.newStopWatch("countSpocs");
		stopWatch.start("Count spocs");
		// Counts how many of the given usernames belong to E_SPOC_ADMIN users; for {a, b} where
		// only a has that role, the result is 1.
		long count = engageUserRepository.countByEngageRoleRoleNameAndUserNameIn("E_SPOC_ADMIN", spocs);
		stopWatch.stop();
		stopWatch.prettyPrint();
		return count;
	}

	@Override
	public long countExperts(Set<String> mappedExperts) {
		StopWatch stopWatch = StopWatch.newStopWatch("countExperts");
		stopWatch.start("Count experts");
		// Counts experts whose name is in the set; a Set cannot hold duplicate names.
		long count = expertRepository.countByNameIn(mappedExperts);
		stopWatch.stop();
		stopWatch.prettyPrint();
		return count;
	}

	@Override
	public String getProductType(Long productId) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("getProductType, productId: %d", productId));
		stopWatch.start("Fetch product type");
		String type = productRepository.findProductTypeById(productId);
		stopWatch.stop();
		stopWatch.prettyPrint();
		return type;
	}

	@Override
	public BasicFieldModuleProjection isProductExistsWithNameOtherThanThisId(String name, Long id) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("isProductExistsWithNameOtherThanThisId, name: %s, id: %d", name, id));
		stopWatch.start("Fetch existsByNameAndIdNot");
		BasicFieldModuleProjection projection = productRepository.existsByNameAndIdNot(name, id);
		stopWatch.stop();
		stopWatch.prettyPrint();
		return projection;
	}

	@Override
	public boolean isUserExists(String username) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("isUserExists, username: %s", username));
		stopWatch.start("Fetch user exists by username");
		boolean exists = engageUserRepository.existsByUserName(username); 
		stopWatch.stop();
		stopWatch.prettyPrint();
		return exists;
	}

	@Override
	public boolean isUserExistsByRole(String username, String role) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("isUserExistsByRole, username: %s, role: %s", username, role));
		stopWatch.start("Fetch user exists by username and role");
		boolean exists = engageUserRepository.existsByUserNameAndEngageRoleRoleName(username, role);
		stopWatch.stop();
		stopWatch.prettyPrint();
		return exists;		
	}

	public String getSftpBasePath() {
		return sftpBasePath;
	}

	@Value("${axis.ftp.upload.path}")
	public void setSftpBasePath(String sftpBasePath) {
		// Drops one trailing slash: "/uploads/" becomes "/uploads" and "/uploads//" becomes
		// "/uploads/". A null value throws NullPointerException.
		if(sftpBasePath.endsWith("/")) {
			sftpBasePath = sftpBasePath.substring(0, sftpBasePath.length() - 1);
		}
		this.sftpBasePath = sftpBasePath;
	}

	@Override
	public boolean isProductExists(Long id, boolean checkInDisable) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("isProductExists, id: %d, checkInDisable: %b", id, checkInDisable));
		stopWatch.start("Fetch product exists by id");
		boolean exists;
		// With checkInDisable set, the repository count includes disabled products; otherwise
		// plain existsById is used.
		if(checkInDisable) {
			exists = productRepository.countByIdInEnabledAndDisabled(id) > 0;
		}else {
			exists = productRepository.existsById(id);
		}
		stopWatch.stop();
		stopWatch.prettyPrint();
		return exists;
	}

	@Override
	public boolean isExpertExists(String expertName) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("isExpertExists, expertName: %s", expertName));
		stopWatch.start("Fetch experts exists by name");
		// The expert's id is its name, so existence is checked by primary key.
		boolean exists = expertRepository.existsById(expertName);
		stopWatch.stop();
		stopWatch.prettyPrint();
		return exists;
	}

	@Override
	public BasicFieldModuleProjection findIsDeletedByName(String name) {
		StopWatch stopWatch = StopWatch.newStopWatch(String.format("findIsDeletedByName, name: %s", name));
		stopWatch.start("Fetch isDeleted by name");
		BasicFieldModuleProjection projection = productRepository.findByName(name);
		stopWatch.stop();
		stopWatch.prettyPrint();
		return projection;
	}

}
