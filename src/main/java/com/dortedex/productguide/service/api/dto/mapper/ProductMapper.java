/*
 * Converts product and sub-product entities, query projections and request DTOs to and from the
 * API DTOs through static builder chains, with no state other than the shared openUrl prefix.
 * Entity-to-DTO methods recurse into spocs, experts and sub-products, replace absent collections
 * with null, and turn timestamps into text through one helper. Request-to-entity methods stand in
 * for referenced spocs and experts with bare entities holding only their identifier. File links
 * are made by prefixing openUrl to the stored path, so openUrl must be assigned before any method
 * that builds one runs.
 */
package com.dortedex.productguide.service.api.dto.mapper;

import com.dortedex.productguide.service.api.dto.ExpertDto;
import com.dortedex.productguide.service.api.dto.FileViewDto;
import com.dortedex.productguide.service.api.dto.ProductCreateDto;
import com.dortedex.productguide.service.api.dto.ProductDto;
import com.dortedex.productguide.service.api.dto.ProductUpdateDto;
import com.dortedex.productguide.service.api.dto.ProductViewDto;
import com.dortedex.productguide.service.api.dto.SpocDto;
import com.dortedex.productguide.service.api.dto.SubProductCreateDto;
import com.dortedex.productguide.service.api.dto.SubProductDto;
import com.dortedex.productguide.service.api.dto.SubProductFileCreateDto;
import com.dortedex.productguide.service.entity.EngageUser;
import com.dortedex.productguide.service.entity.Expert;
import com.dortedex.productguide.service.entity.Product;
import com.dortedex.productguide.service.entity.SubProduct;
import com.dortedex.productguide.service.projection.ProductGuideProjection;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

public class ProductMapper {
	private static final String WEBVIEW = "webview";
	/**
	 * Prefix that getOpenUrl puts in front of a stored file path; it is public and static, so one
	 * assignment serves every call.
	 */
	public static String openUrl;

	/**
	 * Sub-products are mapped and then sorted by their stored path in natural string order, while
	 * spocs and experts keep their source order. A type of "webview" in any letter case sets
	 * isWebView and exposes the path as url; any other type gives a null url.
	 */
	public static ProductDto toProductDto(Product product) {
		return ProductDto.builder().id(product.getId()).name(product.getName()).type(product.getType())
				.createdBy(product.getCreatedBy()).createdOn(convertTimestampToString(product.getCreatedOn()))
				.updatedBy(product.getUpdatedBy()).updatedOn(convertTimestampToString(product.getUpdatedOn()))
				.isDeleted(product.isDeleted()).unreadCount(product.getUnreadCount())
				.subProducts(product.getSubProducts() != null
						? product.getSubProducts().stream().map(ProductMapper::toSubProductDto)
								.sorted((o1, o2) -> o1.getFilePath().compareTo(o2.getFilePath()))
								.collect(Collectors.toList())
						: null)
				.mappedSpocs(product.getSpocs() != null
						? product.getSpocs().stream().map(ProductMapper::toSpocDto).collect(Collectors.toList())
						: null)
				.mappedExperts(product.getExperts() != null
						? product.getExperts().stream().map(ProductMapper::toExpertDto).collect(Collectors.toList())
						: null)
				.isWebView(product.getType().equalsIgnoreCase(WEBVIEW))
				.url(product.getType().equalsIgnoreCase(WEBVIEW) ? product.getPath() : null).build();
	}

	public static List<ProductDto> toProductDtos(List<Product> products) {
		return products.stream().map(ProductMapper::toProductDto).collect(Collectors.toList());
	}

	/**
	 * Picks the mapping from the runtime type of the first element only, so a list is assumed to
	 * hold one projection kind; an empty list takes the second branch and yields an empty list.
	 */
	public static List<ProductViewDto> toProductViewDto(List<? extends ProductGuideProjection.BasicFieldModuleProjection> products) {
		// Count projections also carry the update time and item count
		if (products != null && products.size() > 0
				&& products.get(0) instanceof ProductGuideProjection.ProductCountProjection) {
			return products.stream().map(ProductGuideProjection.ProductCountProjection.class::cast)
					.map(prd -> ProductViewDto.builder().id(prd.getId()).name(prd.getName())
							.updatedOn(convertTimestampToString(prd.getUpdatedOn())).type(prd.getType())
							.url(prd.getType().equalsIgnoreCase(WEBVIEW) ? prd.getPath() : null)
							.itemCount(prd.getItemCount()).isDeleted(prd.getIsDeleted()).build())
					.collect(Collectors.toList());
		} else {
			// Basic projections carry no update time or item count, so those stay unset, and the
			// url test here matches "webview" case-sensitively.
			return products.stream()
					.map(prd -> ProductViewDto.builder().id(prd.getId()).name(prd.getName())
							.type(prd.getType()).isDeleted(prd.getIsDeleted())
							.url(prd.getType().equals(WEBVIEW) ? prd.getPath() : null).build())
					.collect(Collectors.toList());
		}

	}

	/**
	 * The expert list is mapped once and shared by every "file" entry, while other entries get
	 * null experts. A "file" entry's url is openUrl plus its path; any other type gets its raw
	 * path.
	 */
	public static List<ProductViewDto> toProductViewDto(
			ProductGuideProjection.SubproductsAndExpertDetailsWrapper subproductsDeviceView) {
		List<ExpertDto> experts = subproductsDeviceView.getExperts().stream().map(ProductMapper::toExpertDto).collect(Collectors.toList());
		return subproductsDeviceView.getSubProducts().stream()
				.map(prd -> ProductViewDto.builder().id(prd.getId()).name(prd.getName())
						.type(prd.getType()).url(prd.getType().equals("file") ? getOpenUrl(prd.getPath()) : prd.getPath())
						.updatedOn(convertTimestampToString(prd.getUpdatedOn()))
						.itemCount(prd.getItemCount())
						.isDeleted(prd.getIsDeleted())
						.experts(prd.getType().equals("file") ? experts : null)
						.build())
				.collect(Collectors.toList());
	}



	/**
	 * A web view becomes type "webview" with the given url as its path; anything else becomes a
	 * "folder" with no path. Each spoc or expert name becomes an entity carrying only that name,
	 * for the caller to resolve.
	 */
	public static Product toProduct(ProductCreateDto productCreateDto) {
		return Product.builder().name(productCreateDto.getName())
				.type(productCreateDto.getIsWebView() ? WEBVIEW : "folder")
				.path(productCreateDto.getIsWebView() ? productCreateDto.getUrl() : null)
				.spocs(productCreateDto.getMappedSpocs().stream().map(spocName -> {
					return EngageUser.builder().userName(spocName).build();
				}).collect(Collectors.toList()))
				.experts(productCreateDto.getMappedExperts().stream()
						.map(expertName -> Expert.builder().name(expertName).build()).collect(Collectors.toList()))
				.build();
	}
	
	/**
	 * Carries the given id onto the entity and always sets type "folder" and level 1 no matter
	 * where the parent sits.
	 */
	public static SubProduct toSubProduct(SubProductCreateDto subProductCreateDto, Long rootId, Long id,
			Long parentId) {
		return SubProduct.builder().id(id).name(subProductCreateDto.getName()).type("folder").level(1).rootId(rootId)
				.parentId(parentId)
				.spocs(subProductCreateDto.getMappedSpocs().stream()
						.map(spocId -> EngageUser.builder().userName(spocId).build()).collect(Collectors.toList()))
				.experts(subProductCreateDto.getMappedExperts().stream()
						.map(expertId -> Expert.builder().name(expertId).build()).collect(Collectors.toList()))
				.build();
	}
	
	/**
	 * Same as the overload above but leaves the id unset.
	 */
	public static SubProduct toSubProduct(SubProductCreateDto subProductCreateDto, Long rootId,
			Long parentId) {
		return SubProduct.builder().name(subProductCreateDto.getName()).type("folder").level(1).rootId(rootId)
				.parentId(parentId)
				.spocs(subProductCreateDto.getMappedSpocs().stream()
						.map(spocId -> EngageUser.builder().userName(spocId).build()).collect(Collectors.toList()))
				.experts(subProductCreateDto.getMappedExperts().stream()
						.map(expertId -> Expert.builder().name(expertId).build()).collect(Collectors.toList()))
				.build();
	}

	public static List<FileViewDto> toFileDto(List<SubProduct> subProducts) {
		return subProducts.stream().map(ProductMapper::toFileDto).collect(Collectors.toList());
	}

	/**
	 * Both path and fileUrl come from the same stored path, fileUrl being that path with openUrl
	 * in front.
	 */
	private static FileViewDto toFileDto(SubProduct subProduct) {
		return FileViewDto.builder().id(subProduct.getId())
				.updatedOn(convertTimestampToString(subProduct.getUpdatedOn())).fileName(subProduct.getName())
				.path(subProduct.getPath()).fileUrl(getOpenUrl(subProduct.getPath()))
				.experts(subProduct.getExperts() != null
						? subProduct.getExperts().stream().map(ProductMapper::toExpertDto).collect(Collectors.toList())
						: null)
				.build();
	}

	/**
	 * The expert's name is the DTO's id.
	 */
	private static ExpertDto toExpertDto(Expert expert) {
		return ExpertDto.builder().id(expert.getName()).firstName(expert.getFirstName()).lastName(expert.getLastName())
				.email(expert.getEmail()).mobile(expert.getMobileNumber()).build();
	}

	public static List<SubProductDto> toSubProductDto(List<SubProduct> subProducts) {
		return subProducts.stream().map(ProductMapper::toSubProductDto).collect(Collectors.toList());
	}

	/**
	 * For "file" types, addFileFields runs after the shared fields, so its unreadCount replaces
	 * the stored one: a read file reports 0 and an unread one 1. Child sub-products are not filled
	 * in here.
	 */
	public static SubProductDto toSubProductDto(SubProduct subProduct) {
		SubProductDto.SubProductDtoBuilder builder = SubProductDto.builder().id(subProduct.getId())
				.name(subProduct.getName())
				.mappedSpocs(subProduct.getSpocs() != null
						? subProduct.getSpocs().stream().map(ProductMapper::toSpocDto).collect(Collectors.toList())
						: null)
				.mappedExperts(subProduct.getExperts() != null
						? subProduct.getExperts().stream().map(ProductMapper::toExpertDto).collect(Collectors.toList())
						: null)
				.filePath(subProduct.getPath()).level(subProduct.getLevel()).type(subProduct.getType())
				.createdBy(subProduct.getCreatedBy()).createdOn(convertTimestampToString(subProduct.getCreatedOn()))
				.updatedBy(subProduct.getUpdatedBy()).updatedOn(convertTimestampToString(subProduct.getUpdatedOn()))
				.isDeleted(subProduct.isDeleted()).unreadCount(subProduct.getUnreadCount());
		if (subProduct.getType().equalsIgnoreCase("file")) {
			addFileFields(builder, subProduct);
		}
		return builder.build();
	}

	private static SpocDto toSpocDto(EngageUser spoc) {
		return SpocDto.builder().id(spoc.getUserName()).firstName(spoc.getFirstName()).lastName(spoc.getLastName())
				.build();
	}

	// A file counts as one unread item until it has been read
	private static SubProductDto.SubProductDtoBuilder addFileFields(SubProductDto.SubProductDtoBuilder builder, SubProduct subProduct) {
		return builder.uploadedBy(subProduct.getCreatedBy())
				.uploadedOn(convertTimestampToString(subProduct.getCreatedOn())).url(getOpenUrl(subProduct.getPath()))
				.unreadCount(subProduct.isRead() ? 0 : 1);
	}

	/**
	 * The entity's name is the uploaded file's original filename; the path is not set here.
	 */
	public static SubProduct toSubProduct(SubProductFileCreateDto subProductFileCreateDto,
			Long rootId, Long parentId) {
		return SubProduct.builder().name(subProductFileCreateDto.getFile().getOriginalFilename()).type("file").level(1)
				.rootId(rootId).parentId(parentId)
				.build();
	}

	/**
	 * Only direct children are attached: each child goes through the single-item mapper, which
	 * leaves its own subProducts unset.
	 */
	public static SubProductDto toSubProductDto(SubProduct subProduct, List<SubProduct> childrenSubproducts) {
		SubProductDto subProductDto = toSubProductDto(subProduct);
		subProductDto.setSubProducts(toSubProductDto(childrenSubproducts));
		return subProductDto;
	}

	/**
	 * The url becomes the path whatever the product's kind, and the type is left unset on the
	 * built entity.
	 */
	public static  Product toProduct(ProductUpdateDto productUpdateDto, Long id) {
		return Product.builder().id(id).name(productUpdateDto.getName()).path(productUpdateDto.getUrl())
				.spocs(productUpdateDto.getMappedSpocs().stream().map(spocName -> {
					return EngageUser.builder().userName(spocName).build();
				}).collect(Collectors.toList()))
				.experts(productUpdateDto.getMappedExperts().stream()
						.map(expertName -> Expert.builder().name(expertName).build()).collect(Collectors.toList()))
				.build();
	}


	/**
	 * A new formatter per call, because SimpleDateFormat instances are not thread-safe and these
	 * methods are static; output is year-month-day and 24-hour time to the second in the JVM's
	 * default time zone.
	 */
	private static String convertTimestampToString(Timestamp timestamp) {
		if (timestamp == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(timestamp);
	}

	private static String getOpenUrl(String filePath) {
		return openUrl + filePath;
	}

	/**
	 * Builds spoc DTOs from projections with id, first and last name only.
	 */
	public static List<SpocDto> toSpocDtos(List<ProductGuideProjection.SpocProjection> users) {
		return users.stream().map(user -> {return SpocDto.builder().id(user.getUserName()).firstName(user.getFirstName()).lastName(user.getLastName()).build();}).collect(Collectors.toList());
	}

	public static List<ExpertDto> toExpertDtos(List<ProductGuideProjection.ExpertProjection> users) {
		// Unlike toExpertDto, these DTOs get only id, first and last name, without email or
		// mobile.
		return users.stream().map(user -> {return ExpertDto.builder().id(user.getName()).firstName(user.getFirstName()).lastName(user.getLastName()).build();}).collect(Collectors.toList());
	}
}
