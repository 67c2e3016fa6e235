/*
 * Serves HTTP endpoints under /product to read, search, create, update, enable, disable and delete
 * products and the subproducts below them, and to list spocs and experts page by page. Each
 * handler first runs a Request check, then calls one of the three injected services, converts any
 * result into a DTO through ProductMapper, and returns it in a ResponseEntity. A StopWatch created
 * per request times the check and service steps as separate named segments and prints them once
 * the response is ready. The constructor also sets the static base URL that ProductMapper reads,
 * shared by every caller of the mapper.
 */
package com.dortedex.productguide.service.api;

import com.dortedex.productguide.service.api.dto.CountDto;
import com.dortedex.productguide.service.api.dto.ExpertDto;
import com.dortedex.productguide.service.api.dto.ProductCreateDto;
import com.dortedex.productguide.service.api.dto.ProductDto;
import com.dortedex.productguide.service.api.dto.ProductUpdateDto;
import com.dortedex.productguide.service.api.dto.ProductViewDto;
import com.dortedex.productguide.service.api.dto.SpocDto;
import com.dortedex.productguide.service.api.dto.SubProductCreateDto;
import com.dortedex.productguide.service.api.dto.SubProductDto;
import com.dortedex.productguide.service.api.dto.SubProductFileCreateDto;
import com.dortedex.productguide.service.api.dto.mapper.ProductMapper;
import com.dortedex.productguide.service.api.impl.EngageUserService;
import com.dortedex.productguide.service.api.impl.ProductGuideService;
import com.dortedex.productguide.service.api.impl.SubProductService;
import com.dortedex.productguide.service.api.util.Request;
import com.dortedex.productguide.service.api.util.StopWatch;
import com.dortedex.productguide.service.entity.Product;
import com.dortedex.productguide.service.entity.SubProduct;
import com.dortedex.productguide.service.projection.ProductGuideProjection;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handlers keep no per-request data in fields: everything a request needs lives in local
 * variables, and the only fields are the injected services.
 */
@RestController
@RequestMapping("/product")
@Api(tags = {"Product and Subproduct APIs"}, description = "Operations pertaining to products and subproducts")
public class ProductGuideApi {

	// Field injection happens after the constructor returns, so none of the three services can be
	// used inside the constructor.
	@Autowired
	private SubProductService subProductService;

	@Autowired
	private ProductGuideService productService;
	
	@Autowired
	private EngageUserService engageUserService;

	// Chooses a base URL from the upload properties and stores it in ProductMapper.openUrl. That
	// field is static, so if more than one instance is constructed, the last one's value is the
	// one every mapper call sees.
	public ProductGuideApi(@Value("${axis.ftp.upload.realpath}") String openUrl,
			@Value("${issftp}") boolean isSftp,
			@Value("${file_upload_url}") String apiUrl,
			@Value("${axis.ftp.upload.path}") String apiUrlAppName) {
		super();
		// Both branches below assign this before it is read.
		String fileUploadUrl = null;
		// With SFTP on, the real-path property is used as it is. Otherwise the URL and the
		// application path are joined by plain concatenation, so any separator must already be in
		// one of them, e.g. "a/" + "b/" gives "a/b/".
		if(isSftp) {
			fileUploadUrl = openUrl;
		}
		else {
			fileUploadUrl = apiUrl + apiUrlAppName;
		}

		// Removes only one trailing slash: "a/b/" becomes "a/b", while "a/b//" becomes "a/b/".
		if(fileUploadUrl.endsWith("/")) {
			fileUploadUrl = fileUploadUrl.substring(0, fileUploadUrl.length() - 1);
		}
		
		// Static assignment, so mapper calls made before this constructor runs see whatever
		// openUrl held earlier.
		ProductMapper.openUrl = fileUploadUrl;
	}

	/** ***********************
	 * Read endpoints
	 ************************* **/
	@GetMapping
	@ApiOperation(value = "Get all products", response = ProductViewDto.class, responseContainer = "List")
	public ResponseEntity<List<ProductViewDto>> getAllProduct(
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role,
			@RequestParam(name = "pageno", required = true) int pageNo
			) {
		
		// Every request gets its own StopWatch, and each start below is paired with a stop before
		// the next start. The username header, the role request attribute (hidden from Swagger)
		// and pageno are all required, so Spring rejects a request that lacks any of them before
		// this body runs.
		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("getAllProduct, pageNo: %d", pageNo)
				);
		
		stopWatch.start(String.format("Verify for getAllProduct, pageNo: %d", pageNo));
		// If the page check throws, the method exits before prettyPrint, so no timing is printed
		// for a rejected request.
		Request.verifyPageNumber(pageNo);
		stopWatch.stop();
		
		stopWatch.start(String.format("Service for getAllProduct, pageNo: %d", pageNo));

		// The service gets the caller's username and role along with the page and returns
		// lightweight projections, not full Product entities.
		List<ProductGuideProjection.BasicFieldModuleProjection> 
		productsForUser = this.productService.getProductsForUser(username, role, pageNo);

		stopWatch.stop();

		// Mapping runs after the service segment has stopped, so its cost falls in no timed
		// segment.
		List<ProductViewDto> products = ProductMapper.toProductViewDto(productsForUser);
		
		stopWatch.prettyPrint();
		
		return new ResponseEntity<>(products, HttpStatus.OK);
	}
	
	// Same flow as getAllProduct, except that the keyword comes from the last path segment and
	// goes to the service search after pageNo. The keyword also appears in the timing labels.
	@GetMapping("/search/{keyword}")
	@ApiOperation(value = "Search products", response = ProductViewDto.class, responseContainer = "List")
	public ResponseEntity<List<ProductViewDto>> searchProducts(
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role,
			@RequestParam(name = "pageno", required = true) int pageNo,
			@PathVariable String keyword
			) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("searchProducts, pageNo: %d, keyword: %s", pageNo, keyword)
				);

		stopWatch.start(String.format("Verify for searchProducts, pageNo: %d", pageNo));
		// The page is checked before the keyword reaches the service; the keyword itself gets no
		// check here.
		Request.verifyPageNumber(pageNo);
		stopWatch.stop();

		stopWatch.start(String.format("Service for getAllProduct, pageNo: %d, keyword: %s", pageNo, keyword));
		List<ProductGuideProjection.BasicFieldModuleProjection> 
		productsForUser = this.productService.searchProductsForUser(username, role, pageNo, keyword);

		stopWatch.stop();

		List<ProductViewDto> products = ProductMapper.toProductViewDto(productsForUser);

		stopWatch.prettyPrint();
		
		return new ResponseEntity<>(products, HttpStatus.OK);
	}

	// Returns one product together with its subproducts in a single ProductDto, built by
	// getProductListView.
	@GetMapping("/listview/{productId}")
	@ApiOperation(value = "Get product and it's subproducts for listview", response = ProductDto.class)
	public ResponseEntity<ProductDto> getAllProductListView(
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role,
			@PathVariable(name = "productId", required = true) long productId
			) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("getAllProductListView, productId: %d", productId)
				);

		stopWatch.start(String.format("Verify for getAllProductListView, productId: %d", productId));
		// The product id is checked against the caller's role, with productService passed in for
		// the lookup, before anything is loaded.
		Request.verifyProductId(productId, productService, role);
		stopWatch.stop();

		stopWatch.start(String.format("Service for getAllProductListView, productId: %d", productId));
		// Here the mapping call sits inside the service segment, so its time counts there, unlike
		// in the tree view handler below.
		ProductDto productDto = ProductMapper.toProductDto(
				this.productService.getProductListView(username, role, productId));
		stopWatch.stop();

		stopWatch.prettyPrint();

		return new ResponseEntity<>(productDto, HttpStatus.OK);
	}

	// getFirstLevelProductTreeView builds the Product for this user and role. It is mapped after
	// the service segment stops.
	@GetMapping("/treeview/{productId}")
	@ApiOperation(value = "Get product and it's first level subproducts for treeview", response = ProductDto.class)
	public ResponseEntity<ProductDto> getAllProductTreeView(
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role,
			@PathVariable(name = "productId", required = true) long productId) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("getAllProductTreeView, productId: %d", productId)
				);
		
		stopWatch.start(String.format("Verify for getAllProductTreeView, productId: %d", productId));
		Request.verifyProductId(productId, productService, role);
		stopWatch.stop();

		stopWatch.start(String.format("Service for getAllProductTreeView, productId: %d", productId));
		Product product = this.productService.getFirstLevelProductTreeView(username, role, productId);
		stopWatch.stop();

		ProductDto productDto = ProductMapper.toProductDto(product);

		stopWatch.prettyPrint();
		
		return new ResponseEntity<>(productDto, HttpStatus.OK);
	}

	// Lists the subproducts found for one node. productId and subproductId must both pass the
	// hierarchy check for the caller's role before the service runs.
	@GetMapping("/treeview/{productId}/subproduct/{subproductId}")
	@ApiOperation(value = "Get children subproducts for treeview", response = SubProductDto.class, responseContainer = "List")
	public ResponseEntity<List<SubProductDto>> getAllSubProductsTreeView(
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role,
			@PathVariable(name = "productId", required = true) long productId,
			@PathVariable(name = "subproductId", required = true) long subproductId) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("getAllSubProductsTreeView, productId: %d, subProductId: %d", productId, subproductId)
				);
		
		stopWatch.start(String.format("Verify for getAllProductTreeView, productId: %d, subproductId: %d", 
				productId, subproductId));
		// The check gets the role and subProductService, not productService, because it works from
		// the subproduct side.
		Request.verifyProductAndSubproductIdHierarchy(productId, subproductId, role, subProductService);
		stopWatch.stop();
		
		stopWatch.start(String.format("Service for getAllProductTreeView, productId: %d, subproductId: %d", 
				productId, subproductId));
		List<SubProduct> subProducts = this.subProductService
				.getSubproductsTreeView(productId, subproductId, username, role);
		stopWatch.stop();

		List<SubProductDto> subProductDtos = ProductMapper.toSubProductDto(subProducts);
		
		stopWatch.prettyPrint();
		
		return new ResponseEntity<>(subProductDtos, HttpStatus.OK);
	}

	// Makes two service calls in separate timed segments: one for the subproduct itself and one
	// for the files within it. The mapper then merges both into a single SubProductDto.
	@GetMapping("/treeview/{productId}/subproduct/{subproductId}/details")
	@ApiOperation(value = "Get subproduct details for treeview", response = SubProductDto.class)
	public ResponseEntity<SubProductDto> getSubProductsDetailsTreeView(
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role,
			@PathVariable(name = "productId", required = true) long productId,
			@PathVariable(name = "subproductId", required = true) long subproductId) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("getSubProductsDetailsTreeView, productId: %d, subProductId: %d", productId, subproductId)
				);
		
		stopWatch.start(String.format("Verify for getSubProductsDetailsTreeView, productId: %d, subproductId: %d", 
				productId, subproductId));
		Request.verifyProductAndSubproductIdHierarchy(productId, subproductId, role, subProductService);
		stopWatch.stop();
		
		stopWatch.start(String.format("Service for getSubProductsDetailsTreeView, get subproduct details, productId: %d, subproductId: %d", 
				productId, subproductId));
		// Both service calls get the same four values: the two ids, the username and the role.
		SubProduct subProduct = this.subProductService
				.getSubproductsDetailsTreeView(productId, subproductId, username, role);
		stopWatch.stop();
		
		stopWatch.start(String.format("Service for getSubProductsDetailsTreeView, get files, productId: %d, subproductId: %d", 
				productId, subproductId));
		List<SubProduct> files = this.subProductService.getFilesWithinSubProduct(
				productId, subproductId, username, role
				);
		stopWatch.stop();

		// This two-argument toSubProductDto overload takes the files list alongside the
		// subproduct.
		SubProductDto subProductDto = ProductMapper.toSubProductDto(subProduct, files);
		
		stopWatch.prettyPrint();

		return new ResponseEntity<>(subProductDto, HttpStatus.OK);
	}
	
	// Takes only a page number: no username header or role attribute is read, so nothing about the
	// caller reaches engageUserService from this handler.
	@GetMapping("/admin/spocs")
	@ApiOperation(value = "Get all spocs", response = SpocDto.class, responseContainer = "List")
	public ResponseEntity<List<SpocDto>> getFullListOfSpocs(
			@RequestParam(name = "pageno", required = true) int pageNo) {

		StopWatch stopWatch = StopWatch.newStopWatch("getFullListOfSpocs");

		stopWatch.start("Verify for getFullListOfSpocs");
		Request.verifyPageNumber(pageNo);
		stopWatch.stop();

		stopWatch.start("Service for getFullListOfSpocs");
		List<ProductGuideProjection.SpocProjection> spocs = this.engageUserService.getAllSpocs(pageNo);
		stopWatch.stop();

		List<SpocDto> spocDtos = ProductMapper.toSpocDtos(spocs);
		
		stopWatch.prettyPrint();
		
		return new ResponseEntity<>(spocDtos, HttpStatus.OK);
	}

	// Same shape as the spoc listing: a page check, then a paged service call, then the mapping of
	// expert projections.
	@GetMapping("/experts")
	@ApiOperation(value = "Get all experts", response = ExpertDto.class, responseContainer = "List")
	public ResponseEntity<List<ExpertDto>> getFullListOfExperts(
			@RequestParam(name = "pageno", required = true) int pageNo) {
		
		StopWatch stopWatch = StopWatch.newStopWatch("getFullListOfExperts");

		stopWatch.start("Verify for getFullListOfExperts");
		Request.verifyPageNumber(pageNo);
		stopWatch.stop();

		stopWatch.start("Service for getFullListOfExperts");
		List<ProductGuideProjection.ExpertProjection> experts = this.engageUserService.getAllExperts(pageNo);
		stopWatch.stop();

		List<ExpertDto> expertDtos = ProductMapper.toExpertDtos(experts);
		
		stopWatch.prettyPrint();

		return new ResponseEntity<>(expertDtos, HttpStatus.OK);
	}

	// The service gets the keyword before pageNo, the reverse of searchProductsForUser's argument
	// order.
	@GetMapping("/experts/search/{keyword}")
	@ApiOperation(value = "Search experts", response = ExpertDto.class, responseContainer = "List")
	public ResponseEntity<List<ExpertDto>> searchExperts(
			@RequestParam(name = "pageno", required = true) int pageNo,
			@PathVariable String keyword) {
		
		StopWatch stopWatch = StopWatch.newStopWatch("searchExperts");
		stopWatch.start("Verify for searchExperts");
		Request.verifyPageNumber(pageNo);
		stopWatch.stop();
		
		stopWatch.start("Service for searchExperts");
		List<ProductGuideProjection.ExpertProjection> experts = this.engageUserService.searchExperts(keyword, pageNo);
		stopWatch.stop();

		List<ExpertDto> expertDtos = ProductMapper.toExpertDtos(experts);
		
		stopWatch.prettyPrint();

		return new ResponseEntity<>(expertDtos, HttpStatus.OK);
	}

	/** ***********************
	 * Write Endpoints
	 ************************* **/
	@PostMapping("/admin")
	@ApiOperation(value = "Create a product", response = ProductDto.class)
	public ResponseEntity<ProductDto> createProduct(
			@RequestBody ProductCreateDto productCreateDto,
			@RequestHeader(name = "username") String username) {

		// The body is checked through productService before it is mapped, so the mapper only sees
		// a DTO that passed the checks. No role is read for this admin path.
		StopWatch stopWatch = StopWatch.newStopWatch("createProduct");
		stopWatch.start("Verify for createProduct");
		Request.verifyProductDtoPost(productCreateDto, productService);
		stopWatch.stop();

		// This reference is replaced by the entity that createProduct returns, and that returned
		// entity is what the response carries.
		Product product = ProductMapper.toProduct(productCreateDto);
		
		stopWatch.start("Service for createProduct");
		product = this.productService.createProduct(product, username);
		stopWatch.stop();

		ProductDto productDto = ProductMapper.toProductDto(product);
		
		stopWatch.prettyPrint();
		
		// 201 Created, with the created product in the body.
		return new ResponseEntity<>(productDto, HttpStatus.CREATED);
	}

	// Creates a subproduct directly under the product named by id. The level-1 check receives the
	// DTO, the id, username, role and both services.
	@PostMapping("/{id}/subproduct")
	@ApiOperation(value = "Create a subproduct at level 1", response = SubProductDto.class)
	public ResponseEntity<SubProductDto> createSubProduct(
			@RequestBody SubProductCreateDto subProductCreateDto,
			@PathVariable Long id,
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("createProduct, productId: %d", id)
				);

		stopWatch.start(String.format("Verify for createSubProduct, productId: %d", id));
		Request.verifySubProductCreateDtoPostForLevel1(
				subProductCreateDto, id, username, role, 
				productService, subProductService
				);
		stopWatch.stop();

		// Both trailing arguments are null here, while the nested create below passes its parent
		// subProductId in the fourth slot.
		SubProduct subProduct = ProductMapper.toSubProduct(subProductCreateDto, id, null, null);
		
		stopWatch.start("Service for createSubProduct");
		// This three-argument service overload takes only the mapped entity, username and role;
		// the ids travel on the entity.
		subProduct = this.subProductService.createSubProduct(subProduct, username, role);		
		stopWatch.stop();

		SubProductDto subProductDto = ProductMapper.toSubProductDto(subProduct);
		
		stopWatch.prettyPrint();
		
		return new ResponseEntity<>(subProductDto, HttpStatus.CREATED);
	}

	// Overloads the level-1 handler by path: the extra subProductId segment selects this one. It
	// creates the new subproduct below an existing subproduct.
	@PostMapping("/{id}/subproduct/{subProductId}")
	@ApiOperation(value = "Create a subproduct below a subproduct", response = SubProductDto.class)
	public ResponseEntity<SubProductDto> createSubProduct(
			@RequestBody SubProductCreateDto subProductCreateDto,
			@PathVariable Long id,
			@PathVariable Long subProductId,
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role
			) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("createSubProduct, productId: %d, subProductId: %d", id, subProductId)
				);

		stopWatch.start(String.format("Verify for createSubProduct, productId: %d, subProductId: %d", id, subProductId));
		// This check, unlike the level-1 one, also receives subProductId.
		Request.verifySubProductCreateDtoPost(
				subProductCreateDto, id, subProductId, username, role, 
				productService, subProductService
				);
		
		// The mapping runs before stop, so it is timed inside the verify segment, unlike the
		// level-1 create.
		SubProduct subProduct = ProductMapper.toSubProduct(subProductCreateDto, id, null, subProductId);
		stopWatch.stop();

		stopWatch.start(String.format("Service for createSubProduct, productId: %d, subProductId: %d", id, subProductId));
		// Uses the six-argument service overload shared with the file upload, with null where the
		// file goes.
		subProduct = this.subProductService.createSubProduct(subProduct, null, id, subProductId, username, role);
		stopWatch.stop();

		SubProductDto subProductDto = ProductMapper.toSubProductDto(subProduct);
		
		stopWatch.prettyPrint();

		return new ResponseEntity<>(subProductDto, HttpStatus.CREATED);
	}

	// The DTO parameter has no @RequestBody, so Spring binds its fields, including what getFile
	// returns, from request parameters or form data rather than from a JSON body.
	@PostMapping("/{id}/subproduct/{subProductId}/file")
	@ApiOperation(value = "Create a subproduct as file", response = SubProductDto.class)
	public ResponseEntity<SubProductDto> createFileSubProduct(
			SubProductFileCreateDto subProductFileCreateDto,
			@PathVariable Long id,
			@PathVariable Long subProductId,
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role
			) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("createFileSubProduct, productId: %d, subProductId: %d", id, subProductId)
				);

		stopWatch.start(String.format("Verify for createFileSubProduct, productId: %d, subProductId: %d", id, subProductId));
		// The file check gets the same ids, user, role and services as the nested create check.
		Request.verifySubProductFileCreateDtoPost(subProductFileCreateDto, id, subProductId, username, role, 
				productService, subProductService);
		stopWatch.stop();

		// This toSubProduct overload takes only the file DTO, the product id and the parent
		// subproduct id.
		SubProduct subProduct = ProductMapper.toSubProduct(subProductFileCreateDto, id, subProductId);

		stopWatch.start(String.format("Service for createFileSubProduct, productId: %d, subProductId: %d", id, subProductId));
		// The file from the DTO is passed to the service separately from the mapped entity.
		subProduct = this.subProductService.createSubProduct(subProduct, subProductFileCreateDto.getFile(), id, subProductId, username, role);		
		stopWatch.stop();

		SubProductDto subProductDto = ProductMapper.toSubProductDto(subProduct);
		
		stopWatch.prettyPrint();

		return new ResponseEntity<>(subProductDto, HttpStatus.CREATED);
	}

	// Returns 200 with an empty body. The handler reads no result from the service update.
	@PutMapping("/admin/{id}")
	@ApiOperation(value = "Update a product", response = Void.class)
	public ResponseEntity<Void> updateProduct(
			@RequestBody ProductUpdateDto productUpdateDto,
			@PathVariable Long id,
			@RequestHeader(name = "username") String username) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("updateProduct, productId: %d", id)
				);

		stopWatch.start(String.format("Verify for updateProduct, productId: %d", id));
		// The update DTO is checked together with the path id through productService before
		// mapping.
		Request.verifyProductUpdateDto(productUpdateDto, id, productService);
		stopWatch.stop();

		// The mapper gets the path id alongside the body, so the entity is built with the id taken
		// from the URL.
		Product product = ProductMapper.toProduct(productUpdateDto, id);

		stopWatch.start(String.format("Service for updateProduct, productId: %d", id));
		this.productService.updateProduct(product, username);
		stopWatch.stop();

		stopWatch.prettyPrint();

		return new ResponseEntity<>(HttpStatus.OK);
	}

	// Reuses SubProductCreateDto as the update body, but checks it with the Put variant of the
	// verification.
	@PutMapping("/{id}/subproduct/{subProductId}")
	@ApiOperation(value = "Update a subproduct", response = Void.class)
	public ResponseEntity<Void> updateSubProduct(
			@RequestBody SubProductCreateDto subProductCreateDto,
			@PathVariable Long id,
			@PathVariable Long subProductId,
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role
			) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("updateSubProduct, productId: %d, subProductId: %d", id, subProductId)
				);

		stopWatch.start(String.format("Verify for updateSubProduct, productId: %d, subProductId: %d", id, subProductId));
		Request.verifySubProductCreateDtoPut(subProductCreateDto, id, subProductId, username, role, 
				productService, subProductService);
		stopWatch.stop();

		// subProductId goes in the third argument slot and the fourth is null, the reverse of the
		// nested create.
		SubProduct subProduct = ProductMapper.toSubProduct(subProductCreateDto, id, subProductId, null);
		
		stopWatch.start(String.format("Service for updateSubProduct, productId: %d, subProductId: %d", id, subProductId));
		// The service gets the mapped entity with username and role; the ids reach it only through
		// that entity.
		this.subProductService.updateSubProduct(subProduct, username, role);
		stopWatch.stop();

		stopWatch.prettyPrint();

		return new ResponseEntity<>(HttpStatus.OK);
	}
	
	// Unlike the other subproduct endpoints, no role is read from the request: the hierarchy check
	// always runs with the fixed role E_ADMIN, and the service receives only the two ids, not the
	// username.
	@PutMapping("/admin/{id}/subproduct/{subProductId}/read")
	@ApiOperation(value = "Update a subproduct", response = Void.class)
	public ResponseEntity<CountDto> markSubproductFolderAsRead(
			@PathVariable Long id,
			@PathVariable Long subProductId,
			@RequestHeader(name = "username") String username) {
		
		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("markSubproductFolderAsRead, productId: %d, subProductId: %d", id, subProductId)
				);
		
		stopWatch.start("Verify for markSubproductFolderAsRead");
		Request.verifyProductAndSubproductIdHierarchy(id, subProductId, "E_ADMIN", subProductService);
		stopWatch.stop();
		
		stopWatch.start("Service for markSubproductFolderAsRead");
		int readCount = this.subProductService.markSubproductFolderAsRead(id, subProductId);
		stopWatch.stop();
		
		stopWatch.prettyPrint();
		
		// Wraps the count the service returns; e.g. 3 items marked gives a CountDto holding 3,
		// sent with status 200.
		return new ResponseEntity<>(new CountDto(readCount), HttpStatus.OK);
	}

	// Mapped to DELETE but only disables the product, returning 204. The check runs with the fixed
	// role E_SUPER_ADMIN.
	@DeleteMapping("/superadmin/{id}/disable")
	@ApiOperation(value = "Disable a product", response = Void.class)
	public ResponseEntity<Void> disableProduct(@PathVariable Long id,
			@RequestHeader(name = "username") String username) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("disableProduct, productId: %d", id)
				);

		stopWatch.start(String.format("Verify for disableProduct, productId: %d", id));
		// Same check method that deleteProduct calls, differing only in the role string.
		Request.verifyProductDisable(id, productService, "E_SUPER_ADMIN");
		stopWatch.stop();

		stopWatch.start(String.format("Service for disableProduct, productId: %d", id));
		this.productService.disableProduct(id, username);
		stopWatch.stop();

		stopWatch.prettyPrint();

		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}

	// Runs the disable check with the E_ADMIN role before deleting, then returns 204.
	@DeleteMapping("/admin/{id}")
	@ApiOperation(value = "Delete a product", response = Void.class)
	public ResponseEntity<Void> deleteProduct(@PathVariable Long id,
			@RequestHeader(name = "username") String username) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("deleteProduct, productId: %d", id)
				);

		stopWatch.start(String.format("Verify for deleteProduct, productId: %d", id));
		Request.verifyProductDisable(id, productService, "E_ADMIN");
		stopWatch.stop();

		stopWatch.start(String.format("Service for deleteProduct, productId: %d", id));
		this.productService.deleteProduct(id, username);
		stopWatch.stop();

		stopWatch.prettyPrint();

		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}

	// Mapped to PUT. The enable check takes no role string, unlike the disable and delete checks,
	// and a success returns 204.
	@PutMapping("/superadmin/{id}/enable")
	@ApiOperation(value = "Enable a product", response = Void.class)
	public ResponseEntity<Void> enableProduct(@PathVariable Long id,
			@RequestHeader(name = "username") String username) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("enableProduct, productId: %d", id)
				);

		stopWatch.start(String.format("Verify for enableProduct, productId: %d", id));
		Request.verifyProductEnable(id, productService);
		stopWatch.stop();

		stopWatch.start(String.format("Service for enableProduct, productId: %d", id));
		this.productService.enableProduct(id, username);
		stopWatch.stop();

		stopWatch.prettyPrint();
		
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	
	// The delete check sees only the two ids and the services; the username and role are passed
	// only to the service delete.
	@DeleteMapping("/{id}/subproduct/{subProductId}")
	@ApiOperation(value = "Delete a subproduct", response = Void.class)
	public ResponseEntity<Void> deleteSubProduct(@PathVariable Long id,
			@PathVariable Long subProductId,
			@RequestHeader(name = "username") String username,
			@ApiParam(hidden = true) @RequestAttribute(name = "role") String role) {

		StopWatch stopWatch = StopWatch.newStopWatch(
				String.format("deleteSubProduct, productId: %d, subProductId: %d", id, subProductId)
				);

		stopWatch.start(String.format("Verify for deleteSubProduct, productId: %d, subProductId: %d", id, subProductId));
		// Both services are handed to the check, so it can look at the product and the subproduct
		// before the delete.
		Request.verifySubProductDelete(id, subProductId, productService, subProductService);
		stopWatch.stop();

		stopWatch.start(String.format("Service for deleteSubProduct, productId: %d, subProductId: %d", id, subProductId));
		this.subProductService.deleteSubProduct(id, subProductId, username, role);
		stopWatch.stop();

		stopWatch.prettyPrint();

		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
}
