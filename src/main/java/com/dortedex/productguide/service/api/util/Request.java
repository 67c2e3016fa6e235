/*
 * Static checks for the product-guide request handlers, each ending in a ClientException with
 * HttpStatus.BAD_REQUEST and an Errors list when a request is rejected. Every public entry point
 * creates one ErrorsBuilder and passes it down to private helpers, which add Error entries to it.
 * Some helpers throw as soon as they add an entry, so later checks see only input that passed
 * earlier ones. Others only add an entry and leave the throw to the entry point's final size
 * check. Services from the caller supply lookups such as product type, name clashes, spoc and
 * expert counts, and sub-product level and root. A folder created directly under a product gets
 * level 1, a nested folder gets its parent's level plus one, and no folder may go under a parent
 * at level 3 or deeper.
 */
package com.dortedex.productguide.service.api.util;

import com.dortedex.productguide.service.api.dto.ProductCreateDto;
import com.dortedex.productguide.service.api.dto.ProductUpdateDto;
import com.dortedex.productguide.service.api.dto.SubProductCreateDto;
import com.dortedex.productguide.service.api.dto.SubProductFileCreateDto;
import com.dortedex.productguide.service.api.impl.ProductGuideService;
import com.dortedex.productguide.service.api.impl.SubProductService;
import com.dortedex.productguide.service.api.util.Errors.Error;
import com.dortedex.productguide.service.api.util.Errors.ErrorsBuilder;
import com.dortedex.productguide.service.exception.ClientException;
import com.dortedex.productguide.service.projection.ProductGuideProjection.BasicFieldModuleProjection;
import com.dortedex.productguide.service.projection.ProductGuideProjection.SubProductDetails;

import java.util.Set;

import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;

/**
 * Holds only static methods; the private constructor at the end stops instances from being
 * created.
 */
public class Request {

	/**
	 * Upper bound on mapped spocs for a product or sub-product: a set of 5 is rejected and 4
	 * passes. The detail texts spell out "4" themselves, so they do not follow this constant if it
	 * changes.
	 */
	private static final int MAX_SPOC_LIMIT = 4;
	/**
	 * Level passed for sub-products created directly under a product, where no parent sub-product
	 * exists.
	 */
	private static final int MIN_SUBPRODUCT_LEVEL = 1;
	/**
	 * A parent at this level or deeper cannot take a folder: a folder under a level-2 parent
	 * becomes level 3 and passes, while one under a level-3 parent is refused. Files are not held
	 * to this limit.
	 */
	private static final int MAX_SUBPRODUCT_LEVEL = 3;
	
	/**
	 * The duplicate-name and some other checks inside throw early with the entries gathered so
	 * far; the rest only add entries, and this method throws once at the end if any were added.
	 */
	public static void verifyProductDtoPost(ProductCreateDto productCreateDto, ProductGuideService productGuideService) {
		ErrorsBuilder errorsBuilder = Errors.builder();
		verifyProductCreateDto(productCreateDto, "Invalid POST request", errorsBuilder, productGuideService);
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * The product must exist and must not be a webview. The parent sub-product id is null and the
	 * level is 1, and both are fed to the name-clash check and the spoc count.
	 */
	public static void verifySubProductCreateDtoPostForLevel1(SubProductCreateDto subProductCreateDto, Long productId, String username, String role,
			ProductGuideService productGuideService, SubProductService subProductService) {
		ErrorsBuilder errorsBuilder = Errors.builder();
		verifyProductIdAndTypeFolder(productId, "Inavlid POST request", errorsBuilder, productGuideService);
		// Deferring the clash check in a Runnable lets verifySubProductCreateDto run it after the
		// name-pattern check, with the caller choosing parent and level. It captures the same
		// errorsBuilder, so its entry joins the shared list.
		Runnable productExistsCheck = () -> verifySubProductExists(subProductCreateDto, productId, null, MIN_SUBPRODUCT_LEVEL, subProductService, "Inavlid POST request", errorsBuilder);
		verifySubProductCreateDto(subProductCreateDto, productId, null, MIN_SUBPRODUCT_LEVEL, username, role, "Inavlid POST request", errorsBuilder, subProductService, productGuideService, productExistsCheck);
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * Creates a folder under an existing sub-product. The product id is only range-checked here,
	 * while the parent must belong to it and must not be a file. Example: parent at level 2 gives
	 * the new folder level 2 + 1 = 3.
	 */
	public static void verifySubProductCreateDtoPost(SubProductCreateDto subProductCreateDto, Long productId, Long subProductId, String username,
			String role, ProductGuideService productGuideService, SubProductService subProductService) {
		ErrorsBuilder errorsBuilder = Errors.builder();
		// Fails at once so that no service lookup runs with a non-positive id.
		if(productId < 1) {
			errorsBuilder.error(Error.builder().title("Inavlid POST request").detail("Invalid product id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		// Either throws or returns non-null parent details, so getLevel() below cannot meet a null
		// result.
		SubProductDetails subProductDetails = verifySubProductIdAndType(subProductId, productId, "Inavlid POST request", errorsBuilder, subProductService, "folder");
		Runnable productExistsCheck = () -> verifySubProductExists(subProductCreateDto, productId, subProductId, subProductDetails.getLevel() + 1, subProductService, "Inavlid POST request", errorsBuilder);
		verifySubProductCreateDto(subProductCreateDto, productId, subProductId, subProductDetails.getLevel() + 1, username, role, "Inavlid POST request", errorsBuilder, subProductService, productGuideService, productExistsCheck);
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * Uploading a file: the product must exist as seen for the role, and the parent is checked
	 * with type "file", which skips the depth limit, so a level-3 folder can hold files. The
	 * parent's own level is passed on as is, not plus one as for folders.
	 */
	public static void verifySubProductFileCreateDtoPost(SubProductFileCreateDto subProductFileCreateDto, Long productId, Long subProductId,
			String username, String role, ProductGuideService productGuideService, SubProductService subProductService) {
		ErrorsBuilder errorsBuilder = Errors.builder();
		verifyProductId(productId, "Inavlid POST request", errorsBuilder, productGuideService, role);
		SubProductDetails subProductDetails = verifySubProductIdAndType(subProductId, productId, "Inavlid POST request", errorsBuilder, subProductService, "file");
		verifySubProductFileCreateDto(subProductFileCreateDto, productId, subProductId, subProductDetails.getLevel(), username, role, "Inavlid POST request", errorsBuilder, subProductService, productGuideService);
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * The checks run in a fixed order and most throw at once. Webview products need a url and
	 * reject spocs and experts; other products reject a url. Name pattern, name clash with other
	 * ids, spoc limit and count, and expert count follow, and the final check throws any entries
	 * that were only added.
	 */
	public static void verifyProductUpdateDto(ProductUpdateDto productUpdateDto, Long productId, ProductGuideService productGuideService) {
		final String title = "Invalid PUT request";
		ErrorsBuilder errorsBuilder = Errors.builder();
		if(productId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid product id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		// A null type means the product does not exist. The comparison with "webview" ignores
		// case, so "WebView" counts too.
		String productType = productGuideService.getProductType(productId);
		if(productType == null) {
			errorsBuilder.error(Error.builder().title(title).detail("Product does not exist").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(productType.equalsIgnoreCase("webview")) {
			if(StringUtils.isEmpty(productUpdateDto.getUrl())) {
				errorsBuilder.error(Error.builder().title(title).detail("Url is expected").build());
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			} else {
				// These two only add entries and do not stop the method. Example: 5 spocs on a
				// webview adds the webview entry here, then the limit check below throws with both
				// entries.
				if(productUpdateDto.getMappedSpocs().size() > 0) {
					errorsBuilder.error(Error.builder().title(title).detail("Spocs cannot be assigned to webview").build());
				}
				if(productUpdateDto.getMappedExperts().size() > 0) {
					errorsBuilder.error(Error.builder().title(title).detail("Experts cannot be assigned to webview").build());
				}
			}
		} else {
			if(!StringUtils.isEmpty(productUpdateDto.getUrl())) {
				errorsBuilder.error(Error.builder().title(title).detail("Url is not expected as product is not webview").build());
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			}
		}
		// A bad name is only recorded, so the clash lookup still runs with that same name.
		validateProductNamePattern(productUpdateDto.getName(), "Invalid PUT request", errorsBuilder);
		// A non-null projection means a product with another id already uses this name. Its
		// isDeleted flag chooses between the two messages, and either way the request stops.
		BasicFieldModuleProjection productProjection = productGuideService.isProductExistsWithNameOtherThanThisId(productUpdateDto.getName(), productId);
		if(productProjection != null) {
			if(productProjection.getIsDeleted()) {
				errorsBuilder.error(Error.builder().title(title).detail("Product with name " + productUpdateDto.getName() + " already exists and is disabled, please contact super admin").build());
			} else {
				errorsBuilder.error(Error.builder().title(title).detail("Product with name " + productUpdateDto.getName() + " already exists").build());
			}
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		// 5 spocs throw here. With 1 to 4, countSpocs must return the full set size: for 3 spocs,
		// a count of 2 is rejected.
		if(productUpdateDto.getMappedSpocs().size() > MAX_SPOC_LIMIT) {
			errorsBuilder.error(Error.builder().title(title).detail("Maximum 4 spocs can be assigned to a product").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		} else if(productUpdateDto.getMappedSpocs().size() > 0){
			long count = productGuideService.countSpocs(productUpdateDto.getMappedSpocs());
			if(count < productUpdateDto.getMappedSpocs().size()) {
				errorsBuilder.error(Error.builder().title(title).detail("Illeagal spocs assignment").build());
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			}
		}
		// A shortfall in the expert count is only added here, so the final check is what throws
		// it.
		if(productUpdateDto.getMappedExperts().size() > 0) {
			long count = productGuideService.countExperts(productUpdateDto.getMappedExperts());
			if(count < productUpdateDto.getMappedExperts().size()) {
				errorsBuilder.error(Error.builder().title(title).detail("Illeagal experts assignment").build());
			}
		}
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * Delegates to the private verifyProductId, where the role decides which flag is passed to
	 * isProductExists.
	 */
	public static void verifyProductDisable(Long productId, ProductGuideService productGuideService, String role) {
		ErrorsBuilder errorsBuilder = Errors.builder();
		verifyProductId(productId, "Invalid DELETE request", errorsBuilder, productGuideService, role);
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * Unlike disable, this always passes true to isProductExists, whatever the caller's role. Each
	 * failing branch throws on the spot.
	 */
	public static void verifyProductEnable(Long productId, ProductGuideService productGuideService) {
		final String errorTitle = "Inavlid PUT request";
		ErrorsBuilder errorsBuilder = Errors.builder();
		if(productId < 1) {
			errorsBuilder.error(Error.builder().title(errorTitle).detail("Invalid product id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		boolean productExists = productGuideService.isProductExists(productId, true);
		if(!productExists) {
			errorsBuilder.error(Error.builder().title(errorTitle).detail("Product does not exist").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * Updating a folder sub-product: both ids must be positive, the sub-product must exist, its
	 * root must be this product, and files are refused. Then come the name pattern and uniqueness,
	 * the spoc role rule, the spoc limit or count, and the expert count.
	 */
	public static void verifySubProductCreateDtoPut(SubProductCreateDto subProductCreateDto, Long productId, Long subproductId, String username, String role, 
			ProductGuideService productGuideService, SubProductService subProductService) {
		final String title = "Inavlid PUT request";
		ErrorsBuilder errorsBuilder = Errors.builder();
		if(productId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid product id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(subproductId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid subproduct id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		// The same lookup used by create and delete, returning level, type and root id for one
		// sub-product, or null when it is absent.
		SubProductDetails subProductDetails = subProductService.getSubProductLevelAndType(subproductId);
		if(subProductDetails == null) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct does not exist").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(subProductDetails.getRootId() != productId) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct does not exists under this product").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(subProductDetails.getType().equals("file")) {
			errorsBuilder.error(Error.builder().title(title).detail("Cannot update file").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		// A pattern error is only added, so the uniqueness check still runs and may throw with
		// both entries.
		validateSubProductNamePattern(subProductCreateDto.getName(), title, errorsBuilder);
		verifySubProductUnique(subProductCreateDto, subproductId, subProductService, title, errorsBuilder);
		// A caller with role "E_SPOC_ADMIN" may send no spocs at all; an empty set passes.
		if(role.equals("E_SPOC_ADMIN") && subProductCreateDto.getMappedSpocs().size() > 0) {
			errorsBuilder.error(Error.builder().title(title).detail("Spoc cannot assign spocs").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		// Over the limit, the entry is only added and the expert check still runs; the final check
		// then throws both. Within the limit, countParentsSpocs gets the sub-product's own level
		// and must count every given spoc.
		if(subProductCreateDto.getMappedSpocs().size() > MAX_SPOC_LIMIT) {
			errorsBuilder.error(Error.builder().title(title).detail("Maximum 4 spocs can be assigned to a sub-product").build());
		} else if(subProductCreateDto.getMappedSpocs().size() > 0){
			long count = subProductService.countParentsSpocs(productId, subproductId, subProductDetails.getLevel(), subProductCreateDto.getMappedSpocs());
			if(count < subProductCreateDto.getMappedSpocs().size()) {
				errorsBuilder.error(Error.builder().title(title).detail("Illeagal spocs assignment").build());
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			}
		}
		if(subProductCreateDto.getMappedExperts().size() > 0) {
			long count = productGuideService.countExperts(subProductCreateDto.getMappedExperts());
			if(count < subProductCreateDto.getMappedExperts().size()) {
				errorsBuilder.error(Error.builder().title(title).detail("Illeagal experts assignment").build());
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			}
		}
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}

	/**
	 * Only ids, existence and membership under the product are checked, each failure throwing at
	 * once. Type is not looked at, so files and folders both pass.
	 */
	public static void verifySubProductDelete(Long productId, Long subProductId, ProductGuideService productService, SubProductService subProductService) {
		String title = "Inavlid DELETE request";
		ErrorsBuilder errorsBuilder = Errors.builder();
		if(productId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid product id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(subProductId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid subproduct id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		SubProductDetails subProductDetails = subProductService.getSubProductLevelAndType(subProductId);
		if(subProductDetails == null) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct does not exist").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(subProductDetails.getRootId() != productId) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct does not exists under this product").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
	}
	
	/**
	 * Each failure throws at once. The webview error uses a fixed POST title rather than the title
	 * argument, which matches what the only caller passes.
	 */
	private static void verifyProductIdAndTypeFolder(Long productId, String title, ErrorsBuilder errorsBuilder, ProductGuideService productGuideService) {
		if(productId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid product id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		String type = productGuideService.getProductType(productId);
		if(type == null) {
			errorsBuilder.error(Error.builder().title(title).detail("Product does not exist").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(type.equalsIgnoreCase("webview")) {
			errorsBuilder.error(Error.builder().title("Inavlid POST request").detail("Cannot add subproduct to a webview").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
	}
	
	/**
	 * The type argument names what is being added, "folder" or "file", not the parent's type. Any
	 * parent must itself not be a file, while the depth limit applies only to folders. Example:
	 * parent at level 3 with "folder" is refused, and with "file" it passes.
	 */
	private static SubProductDetails verifySubProductIdAndType(Long subProductId, Long productId, String title, ErrorsBuilder errorsBuilder, SubProductService subProductService, String type) {
		if(subProductId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid subproduct id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		SubProductDetails subProductDetails = subProductService.getSubProductLevelAndType(subProductId);
		if(subProductDetails == null) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct does not exist").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(subProductDetails.getRootId() != productId) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct does not exists under this product").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(subProductDetails.getType().equals("file")) {
			errorsBuilder.error(Error.builder().title(title).detail("Cannot add subproduct to file").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		// a parent already at the deepest level cannot take another folder
		if(subProductDetails.getLevel() >= MAX_SUBPRODUCT_LEVEL && type.equalsIgnoreCase("folder")) {
			errorsBuilder.error(Error.builder().title(title).detail("Cannot add subproduct(folder) below level more than 3").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		return subProductDetails;
	}
	
	/**
	 * The name pattern only adds an entry, but the uniqueness check after it may throw. A null
	 * isWebView adds an entry and falls through to the spoc and expert checks. A folder product
	 * must carry no url.
	 */
	private static void verifyProductCreateDto(ProductCreateDto productCreateDto,
			String title, ErrorsBuilder errorsBuilder, ProductGuideService productGuideService) {
		validateProductNamePattern(productCreateDto.getName(), title, errorsBuilder);
		verifyProductNameIsUnique(productCreateDto.getName(), title, errorsBuilder, productGuideService);
		if(productCreateDto.getIsWebView() == null) {
			errorsBuilder.error(Error.builder().title(title).detail("isWebView expected").build());
		} else {
			// Returning here skips the spoc and expert count lookups, since a webview may not
			// carry any spocs or experts.
			if(productCreateDto.getIsWebView()) {
				verifyProductCreateDtoForWebview(productCreateDto, title, errorsBuilder);
				return;
			} else {
				if(!StringUtils.isEmpty(productCreateDto.getUrl())) {
					errorsBuilder.error(Error.builder().title(title).detail("Folder product should not have url").build());
				}
			}
		}
		// Reached for folder products and when isWebView is missing.
		verifySpocsAssignmentForProduct(productCreateDto.getMappedSpocs(), title, errorsBuilder, productGuideService);
		verifyExpertsAssignmentForProduct(productCreateDto.getMappedExperts(), title, errorsBuilder, productGuideService);
	}
	
	/**
	 * A non-null projection means the name is taken. Both branches throw, and the message depends
	 * on whether the existing product is disabled.
	 */
	private static void verifyProductNameIsUnique(String productName, String title, ErrorsBuilder errorsBuilder, ProductGuideService productGuideService) {
		BasicFieldModuleProjection productProjection = productGuideService.findIsDeletedByName(productName);
		if(productProjection != null) {
			if(productProjection.getIsDeleted()) {
				Error error = Error.builder().title(title).detail("Product with name " + productName + " already exists and is disabled, please ask super admin to enable the product").build();
				errorsBuilder.error(error);
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			} else {
				errorsBuilder.error(Error.builder().title(title).detail("Product with name " + productName + " already exists").build());
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			}
			
		}
	}
	
	/**
	 * The set must not be null, since size() is called directly. More than 4 adds an entry, 1 to 4
	 * must all be counted by countSpocs, and an empty set adds nothing.
	 */
	private static void verifySpocsAssignmentForProduct(Set<String> spocs, String title, ErrorsBuilder errorsBuilder, ProductGuideService productGuideService) {
		if(spocs.size() > MAX_SPOC_LIMIT) {
			errorsBuilder.error(Error.builder().title(title).detail("Maximum 4 spocs can be assigned to a product").build());
		} else if (spocs.size() > 0){
			long count = productGuideService.countSpocs(spocs);
			if(count < spocs.size()) {
				errorsBuilder.error(Error.builder().title(title).detail("Illeagal spocs assignment").build());
				return;
			}
		}
	}
	
	/**
	 * An empty set skips the lookup. Otherwise countExperts must match the set size, or an entry
	 * is added without throwing.
	 */
	private static void verifyExpertsAssignmentForProduct(Set<String> experts, String title, ErrorsBuilder errorsBuilder, ProductGuideService productGuideService) {
		if (experts.size() > 0) {
			long count = productGuideService.countExperts(experts);
			if(count < experts.size()) {
				errorsBuilder.error(Error.builder().title(title).detail("Illeagal experts assignment").build());
				return;
			}
		}
	}
	
	
	/**
	 * All three checks only add entries, so a webview with no url and some spocs gets two entries
	 * before the caller's final throw.
	 */
	private static void verifyProductCreateDtoForWebview(ProductCreateDto productCreateDto, String title, ErrorsBuilder errorsBuilder) {
		if(StringUtils.isEmpty(productCreateDto.getUrl())) {
			errorsBuilder.error(Error.builder().title(title).detail("Url expected").build());
		} 
		if(productCreateDto.getMappedSpocs().size() > 0) {
			errorsBuilder.error(Error.builder().title(title).detail("Spocs cannot be assigned to webview").build());
		}
		if(productCreateDto.getMappedExperts().size() > 0) {
			errorsBuilder.error(Error.builder().title(title).detail("Experts cannot be assigned to webview").build());
		}
	}
	
	/**
	 * The name pattern is recorded first, then the injected clash check may throw carrying that
	 * entry too. Then come the spoc role rule, the spoc limit or count, and the expert count, with
	 * the count failures throwing at once.
	 */
	private static void verifySubProductCreateDto(SubProductCreateDto subProductCreateDto, Long productId, Long subProductId, int level, String username, String role,
			String title, ErrorsBuilder errorsBuilder, SubProductService subProductService, ProductGuideService productGuideService, Runnable productExistsCheck) {
		validateSubProductNamePattern(subProductCreateDto.getName(), title, errorsBuilder);
		productExistsCheck.run();
		if(role.equals("E_SPOC_ADMIN") && subProductCreateDto.getMappedSpocs().size() > 0) {
			errorsBuilder.error(Error.builder().title(title).detail("Spoc cannot assign spocs").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		if(subProductCreateDto.getMappedSpocs().size() > MAX_SPOC_LIMIT) {
			errorsBuilder.error(Error.builder().title(title).detail("Maximum 4 spocs can be assigned to a sub-product").build());
		} else if(subProductCreateDto.getMappedSpocs().size() > 0){
			// Gets the product id and the parent sub-product id, which is null for level 1. A
			// count below the set size rejects the request, for example 3 spocs with a count of 2.
			long count = subProductService.spocsCount(productId, subProductId, subProductCreateDto.getMappedSpocs());
			if(count < subProductCreateDto.getMappedSpocs().size()) {
				errorsBuilder.error(Error.builder().title(title).detail("Illeagal spocs assignment").build());
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			}
		}
		if(subProductCreateDto.getMappedExperts().size() > 0) {
			long count = productGuideService.countExperts(subProductCreateDto.getMappedExperts());
			if(count < subProductCreateDto.getMappedExperts().size()) {
				errorsBuilder.error(Error.builder().title(title).detail("Illeagal experts assignment").build());
				throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
			}
		}
	}
	
	/**
	 * A missing file throws before anything else, since the file's original name serves as the
	 * sub-product name for both the pattern and clash checks.
	 */
	private static void verifySubProductFileCreateDto(SubProductFileCreateDto subProductFileCreateDto, Long productId, Long subProductId, int level, String username, String role,
			String title, ErrorsBuilder errorsBuilder, SubProductService subProductService, ProductGuideService productGuideService) {
		if(subProductFileCreateDto.getFile() == null) {
			errorsBuilder.error(Error.builder().title(title).detail("File expected").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		validateSubProductNamePattern(subProductFileCreateDto.getFile().getOriginalFilename(), title, errorsBuilder);
		// The clash is checked at the level handed in by the caller, which for files is the
		// parent's own level.
		if(subProductService.isSubProductExists(subProductFileCreateDto.getFile().getOriginalFilename(), productId, subProductId, level)) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct with name: " + subProductFileCreateDto.getFile().getOriginalFilename() + " already exists").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		// A bad file name is only added by the pattern check, so this is where it is thrown,
		// before the caller's own final check.
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
	}
	
	/**
	 * A null or empty name adds "expected". Otherwise any slash or underscore is refused:
	 * "Home_Loans" is rejected and "Home Loans" passes. This only adds entries and never throws.
	 */
	private static void validateProductNamePattern(String name, String title, ErrorsBuilder errorsBuilder) {
		if(StringUtils.isEmpty(name)) {
			errorsBuilder.error(Error.builder().title(title).detail("Product name expected").build());
		} else if(name.contains("/") || name.contains("_")) {
			errorsBuilder.error(Error.builder().title(title).detail("Product name must not contain underscore or slash").build());
		}
	}
	
	/**
	 * The same rule for sub-product and file names, so "guide_v1.pdf" is refused. It also only
	 * adds entries.
	 */
	private static void validateSubProductNamePattern(String name, String title, ErrorsBuilder errorsBuilder) {
		if(StringUtils.isEmpty(name)) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct name expected").build());
		} else if(name.contains("/") || name.contains("_")) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct name must not contain underscore or slash").build());
		}
	}
	
	/**
	 * Asks the service whether the name is already used for this product, parent and level, and
	 * throws at once if it is.
	 */
	private static void verifySubProductExists(SubProductCreateDto subProductCreateDto, Long productId, Long subProductId, int level,
			SubProductService subProductService, String title, ErrorsBuilder errorsBuilder) {
		if(subProductService.isSubProductExists(subProductCreateDto.getName(), productId, subProductId, level)) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct with name: " + subProductCreateDto.getName() + " already exists").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
	}
	
	/**
	 * Passes the new name together with the id of the sub-product being updated; a true answer
	 * throws at once.
	 */
	private static void verifySubProductUnique(SubProductCreateDto subProductCreateDto, Long subProductId, SubProductService subProductService, String title,
			ErrorsBuilder errorsBuilder) {
		if(subProductService.isSubProductExistsByName(subProductCreateDto.getName(), subProductId)) {
			errorsBuilder.error(Error.builder().title(title).detail("SubProduct with name " + subProductCreateDto.getName() + " already exists").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
	}
	
	/**
	 * Builds Errors directly instead of through the builder. Page numbers start at 1, so 0 or a
	 * negative value throws.
	 */
	public static void verifyPageNumber(int pageNo) {
		Errors errors = new Errors();
		if(pageNo <= 0) {
			errors.addError(Error.builder().title("Inavlid GET request").detail("Page number must be greater than zero").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * The GET variant of the product check. Overload resolution picks the private five-argument
	 * version for the real work.
	 */
	public static void verifyProductId(Long productId, ProductGuideService productGuideService, String role) {
		ErrorsBuilder errorsBuilder = Errors.builder();
		verifyProductId(productId, "Invalid GET request", errorsBuilder, productGuideService, role);
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}

	/**
	 * Both id errors are gathered before throwing, so a request with both ids at 0 gets two
	 * entries. The builder is built once to count and again for the exception, and the role is
	 * handed to the service's existence lookup.
	 */
	public static void verifyProductAndSubproductIdHierarchy(long productId, long subProductId, String role, SubProductService subProductService) {
		ErrorsBuilder errorsBuilder = Errors.builder();
		String title = "Invalid GET request";
		if(productId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid product id").build());
		}
		if(subProductId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid subproduct id").build());
		}
		if(errorsBuilder.build().getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		boolean subProductExists = subProductService.isSubProductExists(productId, subProductId, role);
		if(!subProductExists) {
			errorsBuilder.error(Error.builder().title(title).detail("Subproduct does not exist").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
	}
	
	/**
	 * The only check is the user name, whose failure is added and thrown here by the final size
	 * check.
	 */
	public static void verifyGetProducts(String username, ProductGuideService productGuideService) {
		ErrorsBuilder errorsBuilder = Errors.builder();
		verifyUserName(username, "Invalid GET request", errorsBuilder, productGuideService);
		Errors errors = errorsBuilder.build();
		if(errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * Only the role "E_SUPER_ADMIN" passes true to isProductExists. Any other role, including null
	 * or empty, passes false, and StringUtils.isEmpty keeps equals from running on null. A
	 * non-positive id or a false answer throws at once.
	 */
	private static void verifyProductId(Long productId, String title, ErrorsBuilder errorsBuilder, ProductGuideService productGuideService, String role) {
		if(productId < 1) {
			errorsBuilder.error(Error.builder().title(title).detail("Invalid product id").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
		boolean hasProduct = true;
		if(!StringUtils.isEmpty(role) && role.equals("E_SUPER_ADMIN")) {
			hasProduct = productGuideService.isProductExists(productId, true);
		} else {
			if(!productGuideService.isProductExists(productId, false)) {
				hasProduct = false;
			}
		}
		if(!hasProduct) {
			errorsBuilder.error(Error.builder().title(title).detail("Product does not exist").build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errorsBuilder.build());
		}
	}
	
	/**
	 * Adds an entry when isUserExists returns false; the caller does the throwing.
	 */
	private static void verifyUserName(String username, String title, ErrorsBuilder errorsBuilder, ProductGuideService productGuideService) {
		if(!productGuideService.isUserExists(username)) {
			errorsBuilder.error(Error.builder().title(title).detail("Username does not exist").build());
		}
	}
	
	/**
	 * Blocks instances of this class.
	 */
	private Request() {}

}
