/*
 * Exposes read-only GET endpoints under /product/device for device clients, covering products,
 * subproducts and files. Each handler follows the same path: it creates a named StopWatch, wraps
 * work in start/stop pairs, and asks ProductGuideService or SubProductService for projections or
 * entities. It then turns those into view DTOs with ProductMapper, prints the timings and answers
 * 200 OK with a list. The controller keeps no state of its own beyond the two injected services.
 */
package com.dortedex.productguide.service.api;

import com.dortedex.productguide.service.api.dto.FileViewDto;
import com.dortedex.productguide.service.api.dto.ProductViewDto;
import com.dortedex.productguide.service.api.dto.mapper.ProductMapper;
import com.dortedex.productguide.service.api.impl.ProductGuideService;
import com.dortedex.productguide.service.api.impl.SubProductService;
import com.dortedex.productguide.service.api.util.Request;
import com.dortedex.productguide.service.api.util.StopWatch;
import com.dortedex.productguide.service.entity.SubProduct;
import com.dortedex.productguide.service.projection.ProductGuideProjection;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/product/device")
@Api(tags = "Product and Subproduct Device APIs", description = "Operations only for device pertaining to " +
        "products and subproducts")
public class ProductGuideDeviceApi {
    /**
     * Used only by the top-level product listing.
     */
    @Autowired
    private ProductGuideService productGuideService;

    /**
     * Used by the two subproduct handlers and the file listing.
     */
    @Autowired
    private SubProductService subproductService;

    @ApiOperation(value = "Get all products", response = ProductViewDto.class, responseContainer = "List")
    @GetMapping({"", "/search/{searchProduct}"})
    public ResponseEntity<List<ProductViewDto>> getAllProduct(@PathVariable(name = "searchProduct", required =
            false) String searchProduct
            , @RequestParam(name = "pageno", required = true) int pageNo) {
        StopWatch stopWatch
                = StopWatch.newStopWatch(String.format("getAllProduct, pageNo: %d", pageNo));
        stopWatch.start(String.format("Verify for getAllProduct, pageNo: %d", pageNo));
        // Verification sits in its own timed phase, so its cost shows separately from the service
        // call in the printed summary.
        Request.verifyPageNumber(pageNo);
        stopWatch.stop();

        stopWatch.start(String.format("Service for getAllProduct, pageNo: %d", pageNo));
        List<ProductGuideProjection.ProductCountProjection> productsForUser =
                productGuideService.getProductsForDeviceUser(pageNo, searchProduct);
        stopWatch.stop();

        List<ProductViewDto> products = ProductMapper.toProductViewDto(productsForUser);

        // Every started phase has been stopped by this point, so printing sees only closed phases.
        stopWatch.prettyPrint();
        return new ResponseEntity<>(products, HttpStatus.OK);
    }

    @ApiOperation(value = "Get first level subproducts", response = ProductViewDto.class, responseContainer =
            "List")
    @GetMapping("/{productid}")
    public ResponseEntity<List<ProductViewDto>> getSubProduct(@PathVariable("productid") long productId) {
        StopWatch stopWatch
                = StopWatch.newStopWatch(String.format("getSubProduct, productId: %d", productId));

        stopWatch.start(String.format("Verify for productId, productId: %d", productId));
        List<ProductGuideProjection.ProductCountProjection> subProducts =
                subproductService.getFirstLevelSubproductsDeviceView(productId);
        stopWatch.stop();

        stopWatch.start(String.format("Service for productId, productId: %d", productId));
        List<ProductViewDto> mappedSubproducts = ProductMapper.toProductViewDto(subProducts);
        stopWatch.stop();

        stopWatch.prettyPrint();
        return new ResponseEntity<>(mappedSubproducts, HttpStatus.OK);
    }

    @ApiOperation(value = "Get children subproducts by parent subproduct", response = ProductViewDto.class,
            responseContainer = "List")
    @GetMapping("/{productid}/subproduct/{subproductid}")
    public ResponseEntity<List<ProductViewDto>> getSubProduct(@PathVariable("productid") long productId,
                                                              @PathVariable("subproductid") long subproductId) {
        StopWatch stopWatch
                = StopWatch.newStopWatch(String.format("getSubProduct, productId: %d, subProductId: %d", productId,
                subproductId));

        stopWatch.start(String.format("Service for productId, productId: %d, subProductId: %d", productId,
                subproductId));
        // The service returns a single wrapper that joins the subproducts with expert details,
        // rather than a list of projections.
        ProductGuideProjection.SubproductsAndExpertDetailsWrapper subproductsDeviceView =
                subproductService.getSubproductsDeviceView(productId, subproductId);
        stopWatch.stop();

        // ProductMapper has an overload for the wrapper, so the response has the same
        // List<ProductViewDto> shape as the first-level endpoint.
        List<ProductViewDto> mappedSubproducts = ProductMapper.toProductViewDto(subproductsDeviceView);

        stopWatch.prettyPrint();
        return new ResponseEntity<>(mappedSubproducts, HttpStatus.OK);
    }

    @ApiOperation(value = "Get all files by product id", response = FileViewDto.class, responseContainer = "List")
    @GetMapping("{productid}/allfiles")
    public ResponseEntity<List<FileViewDto>> getAllFiles(@PathVariable("productid") long productId) {
        StopWatch stopWatch
                = StopWatch.newStopWatch(String.format("getAllFiles, productId: %d", productId));

        stopWatch.start(String.format("Service for getAllFiles, productId: %d", productId));
        // File data comes back as SubProduct entities, not projections, so toFileDto is used for
        // mapping instead of toProductViewDto.
        List<SubProduct> subProducts = subproductService.getAllFilesDeviceView(productId);
        stopWatch.stop();

        List<FileViewDto> fileViewDtos = ProductMapper.toFileDto(subProducts);

        stopWatch.prettyPrint();
        return new ResponseEntity<>(fileViewDtos, HttpStatus.OK);
    }

}
