/*
 * Spring service that manages the sub-product tree under a product: folders and files stored as
 * SubProduct rows, each with a slash-joined path, a depth level and assigned SPOC users and
 * experts. Every write first checks the caller's role (an E_SPOC_ADMIN must be assigned to the
 * parent product or sub-product), then saves or updates rows through SubProductRepository, and
 * afterwards mirrors the change on the file store through Files, which receives a FileRequest
 * built from the injected upload settings. Read methods shape query results per role, stripping
 * experts and spocs or attaching unread counts. Each method times its repository calls with a
 * StopWatch and prints the timings.
 */
package com.dortedex.productguide.service.api.impl;

import com.dortedex.productguide.service.api.dto.FileRequest;
import com.dortedex.productguide.service.api.util.Files;
import com.dortedex.productguide.service.api.util.StopWatch;
import com.dortedex.productguide.service.entity.EngageUser;
import com.dortedex.productguide.service.entity.Expert;
import com.dortedex.productguide.service.entity.SubProduct;
import com.dortedex.productguide.service.exception.ServiceException;
import com.dortedex.productguide.service.projection.ProductGuideProjection;
import com.dortedex.productguide.service.repository.ProductRepository;
import com.dortedex.productguide.service.repository.SubProductRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class SubProductServiceImpl implements SubProductService
{

    @Autowired
    private SubProductRepository subProductRepository;

    @Autowired
    private ProductRepository    productRepository;

    /**
     * Passed to every FileRequest as its isSftp flag, alongside the host, user and password below.
     */
    @Value("${issftp}")
    private boolean              isSftp;

    /**
     * Filled through setSftpBasePath rather than field injection so that one trailing slash can be
     * removed before any FileRequest uses it as basePath.
     */
    private String               sftpBasePath;

    @Value("${axis.ftp.upload.user}")
    private String               remoteUsername;

    @Value("${axis.ftp.upload.password}")
    private String               password;

    @Value("${axis.ftp.upload.host}")
    private String               host;

    /**
     * Sent to Files as the apiUrl of every request, next to the FTP settings.
     */
    @Value("${file_upload_url}")
    private String               fileUploadUrl;

    /**
     * Creates a first-level sub-product directly under a product. The path is the product's path
     * plus "/" plus the name: a product path "/Phones" and name "Cases" give "/Phones/Cases" at
     * level 1. The row is saved first, and the folder is created from the saved entity's path
     * afterwards.
     */
    @Override
    @Transactional
    public SubProduct createSubProduct(SubProduct subProduct, String username, String role)
    {

        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("createSubProduct, username: %s, role: %s", username, role));
        // A SPOC admin may only add under a product assigned to them and becomes a SPOC of the new
        // sub-product, so later assignment checks on it pass for this user.
        if (role.equalsIgnoreCase("E_SPOC_ADMIN"))
        {
            verifySpocAssignmentForProduct(subProduct.getRootId(), username);
            subProduct.getSpocs().add(EngageUser.builder().userName(username).build());
        }
        subProduct.setCreatedBy(username);
        subProduct.setUpdatedBy(username);
        subProduct.setLevel(1);
        // Runs before the save, so a name with a slash or backslash, or "." or "..", is rejected
        // before any row or folder exists.
        validateName(subProduct.getName());

        stopWatch.start("Fetch product path by product id");
        String path = productRepository.findPathByProductId(subProduct.getRootId());
        stopWatch.stop();
        subProduct.setPath(path + "/" + subProduct.getName());

        stopWatch.start("save");
        subProduct = subProductRepository.save(subProduct);
        stopWatch.stop();

        // create folder
        FileRequest fileRequest = FileRequest.builder()
                .basePath(sftpBasePath)
                .path(subProduct.getPath())
                .apiUrl(fileUploadUrl)
                .ftpUser(remoteUsername)
                .ftpPassword(password)
                .host(host)
                .isSftp(isSftp)
                .build();
        Files.createFolder(fileRequest);

        stopWatch.prettyPrint();
        return subProduct;
    }

    /**
     * Throws 403 when the repository finds no assignment of this user to the product; a count of
     * zero or less counts as not assigned.
     */
    private void verifySpocAssignmentForProduct(Long productId, String username)
    {
        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("verifySpocAssignmentForProduct, productId: %d, username: %s",
                        productId, username));
        stopWatch.start("isSpocAssignedToProduct");
        int count = productRepository.isSpocAssignedToProduct(productId, username);
        stopWatch.stop();
        if (count < 1)
            throw new ServiceException(HttpStatus.FORBIDDEN, "Product is not assigned");
    }

    /**
     * Creates either a file or a folder under an existing sub-product, depending on whether a file
     * is supplied. With a parent at level 2 and path "/P/A", a file "doc.pdf" gets level 2 and
     * path "/P/A/doc.pdf" and is uploaded into "/P/A". A folder "B" gets level 3 and path
     * "/P/A/B", and that folder is created.
     */
    @Override
    @Transactional
    public SubProduct createSubProduct(SubProduct subProduct, MultipartFile file, Long id, Long subProductId,
            String username, String role)
    {

        StopWatch stopWatch = StopWatch.newStopWatch(String.format(
                "createSubProduct, id: %d, subProductId: %d, username: %s, role: %s", id, subProductId, username, role));

        // For a SPOC admin, an uploaded file is saved as unread, while a new folder gets the SPOC
        // added to its spocs. Files never receive a SPOC here, which is why file deletion checks
        // the parent's assignment.
        if (role.equalsIgnoreCase("E_SPOC_ADMIN"))
        {
            verifySpocAssignmentForSubProduct(subProductId, username);
            if (file != null)
                subProduct.setRead(false);
            else
                subProduct.getSpocs().add(EngageUser.builder().userName(username).build());
        }
        subProduct.setCreatedBy(username);
        subProduct.setUpdatedBy(username);

        // The parent's path and level come from this projection. The new name is appended to the
        // path only after the projection is loaded, and the name is validated before the save.
        stopWatch.start("findLevelAndTypeAndRootIdById");
        ProductGuideProjection.SubProductDetails subProductDetails = subProductRepository
                .findLevelAndTypeAndRootIdById(subProductId);
        stopWatch.stop();
        String path = subProductDetails.getPath();
        subProduct.setPath(path + "/" + subProduct.getName());
        validateName(subProduct.getName());
        // A file shares its parent folder's level, so a level counts folder depth only; a folder
        // sits one level deeper.
        if (file != null)
            subProduct.setLevel(subProductDetails.getLevel());
        else
            subProduct.setLevel(subProductDetails.getLevel() + 1);

        stopWatch.start("save");
        subProduct = subProductRepository.save(subProduct);
        stopWatch.stop();

        FileRequest fileRequest = FileRequest.builder()
                .basePath(sftpBasePath)
                .file(file)
                .path(path)
                .apiUrl(fileUploadUrl)
                .ftpUser(remoteUsername)
                .ftpPassword(password)
                .host(host)
                .isSftp(isSftp)
                .build();
        // The builder's path is overwritten per case: an upload targets the parent folder's path,
        // while a new folder uses its own full path.
        if (file != null)
        {
            fileRequest.setPath(path);
            Files.uploadFile(fileRequest);
        }
        else
        {
            fileRequest.setPath(subProduct.getPath());
            Files.createFolder(fileRequest);
        }

        stopWatch.prettyPrint();
        return subProduct;
    }

    /**
     * Assignment check for a sub-product. It prints its own timing before it may throw 403, so the
     * measurement is logged even when access is denied.
     */
    private void verifySpocAssignmentForSubProduct(Long subProductId, String username)
    {
        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("verifySpocAssignment, subProductId: %d, username: %s", subProductId,
                        username));
        stopWatch.start("isSpocAssignedToSubProduct");
        int count = subProductRepository.isSpocAssignedToSubProduct(subProductId, username);
        stopWatch.stop();
        stopWatch.prettyPrint();
        if (count < 1)
            throw new ServiceException(HttpStatus.FORBIDDEN, "SubProduct is not assigned");
    }

    /**
     * Folder-only form of the create above: it always adds the SPOC (for a SPOC admin), sets level
     * to parent level + 1 and creates the folder at the new full path.
     */
    @Override
    @Transactional
    public SubProduct createSubProductFolder(SubProduct subProduct, Long id, Long subProductId, String username,
            String role)
    {

        StopWatch stopWatch = StopWatch.newStopWatch(String.format(
                "createSubProduct, id: %d, subProductId: %d, username: %s, role: %s", id, subProductId, username, role));

        if (role.equalsIgnoreCase("E_SPOC_ADMIN"))
        {
            verifySpocAssignmentForSubProduct(subProductId, username);
            subProduct.getSpocs().add(EngageUser.builder().userName(username).build());
        }
        subProduct.setCreatedBy(username);
        subProduct.setUpdatedBy(username);

        stopWatch.start("findLevelAndTypeAndRootIdById");
        ProductGuideProjection.SubProductDetails subProductDetails = subProductRepository
                .findLevelAndTypeAndRootIdById(subProductId);
        stopWatch.stop();
        String path = subProductDetails.getPath();
        validateName(subProduct.getName());
        subProduct.setPath(path + "/" + subProduct.getName());
        subProduct.setLevel(subProductDetails.getLevel() + 1);

        stopWatch.start("save");
        subProduct = subProductRepository.save(subProduct);
        stopWatch.stop();

        FileRequest fileRequest = FileRequest.builder()
                .basePath(sftpBasePath)
                .path(subProduct.getPath())
                .apiUrl(fileUploadUrl)
                .ftpUser(remoteUsername)
                .ftpPassword(password)
                .host(host)
                .isSftp(isSftp)
                .build();
        Files.createFolder(fileRequest);
        stopWatch.prettyPrint();
        return subProduct;
    }

    /**
     * File-only form of the create above: a SPOC upload is marked unread, the level equals the
     * parent's, and the file is uploaded into the parent folder's path, not its own.
     */
    @Override
    @Transactional
    public SubProduct createSubProductFile(SubProduct subProduct, MultipartFile file, Long id, Long subProductId,
            String username, String role)
    {

        StopWatch stopWatch = StopWatch.newStopWatch(String.format(
                "createSubProduct, id: %d, subProductId: %d, username: %s, role: %s", id, subProductId, username, role));

        if (role.equalsIgnoreCase("E_SPOC_ADMIN"))
        {
            verifySpocAssignmentForSubProduct(subProductId, username);
            subProduct.setRead(false);
        }

        subProduct.setCreatedBy(username);
        subProduct.setUpdatedBy(username);

        stopWatch.start("findLevelAndTypeAndRootIdById");
        ProductGuideProjection.SubProductDetails subProductDetails = subProductRepository
                .findLevelAndTypeAndRootIdById(subProductId);
        stopWatch.stop();
        String path = subProductDetails.getPath();
        validateName(subProduct.getName());
        subProduct.setPath(path + "/" + subProduct.getName());
        subProduct.setLevel(subProductDetails.getLevel());

        stopWatch.start("save");
        subProduct = subProductRepository.save(subProduct);
        stopWatch.stop();

        FileRequest fileRequest = FileRequest.builder()
                .basePath(sftpBasePath)
                .file(file)
                .path(path)
                .apiUrl(fileUploadUrl)
                .ftpUser(remoteUsername)
                .ftpPassword(password)
                .host(host)
                .isSftp(isSftp)
                .build();

        Files.uploadFile(fileRequest);
        stopWatch.prettyPrint();
        return subProduct;
    }

    /**
     * Updates the entity loaded by findById, which stays managed inside this transaction. The
     * name, path, spocs and experts set on it are therefore written on commit without an explicit
     * save. A missing id gives 409.
     */
    @Override
    @Transactional
    public void updateSubProduct(SubProduct subProduct, String username, String role)
    {

        StopWatch stopWatch = StopWatch.newStopWatch(String.format("updateSubProduct, username: %s, role: %s", username,
                role));

        stopWatch.start("Fetch subproduct by id");
        SubProduct oldSubProduct = subProductRepository.findById(subProduct.getId())
                .orElseThrow(() -> new ServiceException(HttpStatus.CONFLICT, "SubProduct does not exists"));
        stopWatch.stop();

        // The updater is recorded before the SPOC check; if the check throws, nothing further is
        // changed.
        oldSubProduct.setUpdatedBy(username);
        if (role.equalsIgnoreCase("E_SPOC_ADMIN"))
        {
            verifySpocAssignmentForSubProduct(oldSubProduct.getId(), username);
        }

        // A rename rewrites the last path segment and cascades the prefix change to descendants.
        // "/P/A/Old" becomes "/P/A/New": lastIndexOf('/') + 1 keeps "/P/A/" and appends the new
        // name.
        if (!subProduct.getName().equals(oldSubProduct.getName()))
        {
            validateName(subProduct.getName());
            oldSubProduct.setName(subProduct.getName());
            // update path and rename folder
            String oldPath = oldSubProduct.getPath();
            String newPath = oldPath.substring(0, oldPath.lastIndexOf('/') + 1) + subProduct.getName();
            oldSubProduct.setPath(newPath);
            stopWatch.start("updateSubProductPath");
            // Both paths get a trailing slash so that a prefix such as "/P/A/Old/" cannot also
            // match a sibling like "/P/A/Old2". The level and rootId passed come from the incoming
            // subProduct, not from the loaded entity.
            updateSubProductPath(subProduct, newPath + '/', oldPath + '/');
            stopWatch.stop();
            FileRequest fileRequest = FileRequest.builder()
                    .basePath(sftpBasePath)
                    .newPath(newPath)
                    .oldPath(oldPath)
                    .apiUrl(fileUploadUrl)
                    .ftpUser(remoteUsername)
                    .ftpPassword(password)
                    .host(host)
                    .isSftp(isSftp)
                    .build();
            // The folder on the file store is renamed only after the database paths are rewritten.
            Files.renameFolder(fileRequest);

        }
        // assign spocs to hierarchy
        // if spoc assigned to group is removed from it, will
        // remove spoc from all products and files which are under

        if (role.equalsIgnoreCase("E_ADMIN") || role.equalsIgnoreCase("E_SUPER_ADMIN"))
        {
            if (subProduct.getType().equalsIgnoreCase("folder"))
            {
                List<String> newSpocs = subProduct.getSpocs()
                        .stream()
                        .map(EngageUser::getUserName)
                        .collect(Collectors.toList());
                List<String> oldSpocs = oldSubProduct.getSpocs()
                        .stream()
                        .map(EngageUser::getUserName)
                        .collect(Collectors.toList());

                // What remains is the users removed from this folder, since any user still in the
                // new list is taken out. Example: old [a, b, c] and new [b] leave [a, c].
                oldSpocs.removeAll(newSpocs);
                if (oldSpocs.size() > 0)
                {
                    // Walks down the tree from the folder's level, collecting child ids one
                    // generation at a time until level 4 is reached or no children remain.
                    // Starting at level 1, it adds at most three generations below the folder. The
                    // removed users' assignments are then deleted from the folder and all
                    // collected descendants in one call.
                    int level = subProduct.getLevel();
                    List<Long> parentIds = Arrays.asList(subProduct.getId());
                    List<Long> removeIds = new ArrayList<>(parentIds);
                    stopWatch.start("Delete children spoc assignment");
                    while (level < 4)
                    {
                        parentIds = subProductRepository.findChildrenIds(parentIds);
                        if (parentIds.isEmpty())
                            break;
                        removeIds.addAll(parentIds);
                        level++;
                    }
                    subProductRepository.deleteSpocsAssignment(removeIds, oldSpocs);
                    stopWatch.stop();
                }
            }
            // The new list replaces the old one even when nothing was removed, so added users are
            // assigned to this folder only, not to its descendants.
            oldSubProduct.setSpocs(subProduct.getSpocs());
        }

        oldSubProduct.setExperts(subProduct.getExperts());
        stopWatch.prettyPrint();
    }

    /**
     * The product id is used only in the timing label. Returns the number of rows the repository
     * marked as read for the sub-product.
     */
    @Override
    public int markSubproductFolderAsRead(Long id, Long subProductId)
    {
        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("markSubproductFolderAsRead, productId: %d, subProductId: %d", id,
                        subProductId));
        stopWatch.start("Update files to read");
        int numberOfUpdates = subProductRepository.markSubProductAsRead(subProductId);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return numberOfUpdates;
    }

    /**
     * Branches on the stored type: only "file" (in any case) takes the file path; every other type
     * is deleted as a folder, together with its subtree.
     */
    @Override
    @Transactional
    public void deleteSubProduct(Long productId, Long subProductId, String username, String role)
    {

        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("deleteSubProduct, productId: %d, subProductId: %d, username: %s, role: %s",
                        productId, subProductId, username, role));

        stopWatch.start("findTypeAndParentId by subproduct id");
        ProductGuideProjection.SubProductInfo info = subProductRepository.findTypeAndParentIdById(subProductId);
        stopWatch.stop();

        stopWatch.start("Delete subproduct");
        if (info.getType().equalsIgnoreCase("file"))
            deleteFileSubProduct(productId, subProductId, username, role, info);
        else
            deleteFolderSubProduct(productId, subProductId, username, role, info);
        stopWatch.stop();

        stopWatch.prettyPrint();
    }

    /**
     * A file has no SPOCs of its own, so a SPOC admin must be assigned to the file's parent
     * folder. The path is read before the row is deleted, because it cannot be looked up
     * afterwards, and is then used to delete the stored file.
     */
    @Transactional
    private void deleteFileSubProduct(Long productId, Long subProductId, String username, String role,
            ProductGuideProjection.SubProductInfo info)
    {
        if (role.equalsIgnoreCase("E_SPOC_ADMIN"))
        {
            int count = subProductRepository.isSpocAssignedToSubProduct(info.getParentId(), username);
            if (count < 1)
                throw new ServiceException(HttpStatus.FORBIDDEN, "SubProduct is not assigned");
        }
        String path = subProductRepository.findPathBySubProductId(subProductId);
        subProductRepository.deleteById(subProductId);
        FileRequest fileRequest = FileRequest.builder()
                .basePath(sftpBasePath)
                .path(path)
                .apiUrl(fileUploadUrl)
                .ftpUser(remoteUsername)
                .ftpPassword(password)
                .host(host)
                .isSftp(isSftp)
                .build();
        Files.deleteFile(fileRequest);

    }

    /**
     * Checks the SPOC assignment on the folder itself, reads its path, removes its rows and
     * subtree, then deletes the folder from the file store.
     */
    @Transactional
    private void deleteFolderSubProduct(Long productId, Long subProductId, String username, String role,
            ProductGuideProjection.SubProductInfo info)
    {
        if (role.equalsIgnoreCase("E_SPOC_ADMIN"))
        {
            int count = subProductRepository.isSpocAssignedToSubProduct(subProductId, username);
            if (count < 1)
                throw new ServiceException(HttpStatus.FORBIDDEN, "SubProduct is not assigned");
        }
        String path = subProductRepository.findPathBySubProductId(subProductId);
        deleteSubProductRecursively(Arrays.asList(subProductId), 1);

        FileRequest fileRequest = FileRequest.builder()
                .basePath(sftpBasePath)
                .path(path)
                .apiUrl(fileUploadUrl)
                .ftpUser(remoteUsername)
                .ftpPassword(password)
                .host(host)
                .isSftp(isSftp)
                .build();
        Files.deleteFolder(fileRequest);
    }

    /**
     * Deletes children before parents: it recurses into the child ids first and deletes the
     * current ids afterwards, so the deepest generation goes first. With depth starting at 1,
     * recursion stops at depth 4, so at most four generations, the start ids included, are
     * deleted.
     */
    private void deleteSubProductRecursively(List<Long> parentIds, int depth)
    {
        List<Long> childrenIds = subProductRepository.findChildrenIds(parentIds);
        if (!childrenIds.isEmpty() && depth < 4)
            deleteSubProductRecursively(childrenIds, depth + 1);
        subProductRepository.deleteAllByIds(parentIds);
    }

    /**
     * Delegates the prefix replacement to the repository, scoped by rootId and level, with a
     * LIKE-style pattern built from oldPath, which already ends in "/", plus "%".
     */
    @Transactional
    private void updateSubProductPath(SubProduct subProduct, String newPath, String oldPath)
    {
        subProductRepository.replacePath(newPath, oldPath, subProduct.getRootId(), subProduct.getLevel(),
                oldPath + '%');
    }

    /**
     * Delegates a duplicate check of a name within a product, parent and level, so callers can
     * reject a sibling with the same name.
     */
    @Override
    public boolean isSubProductExists(String name, Long rootId, Long subProductId, int level)
    {

        StopWatch stopWatch = StopWatch.newStopWatch(String.format(
                "isSubProductExists, name: %s, rootId: %d, subProductId: %d, level: %d", name, rootId, subProductId,
                level));
        stopWatch.start("existsByNameAndRootIdAndParentIdAndLevel");
        boolean exists = subProductRepository.existsByNameAndRootIdAndParentIdAndLevel(name, rootId, subProductId,
                level);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return exists;
    }

    /**
     * A null subProductId means the target is the product itself, so the SPOCs are counted against
     * the product; otherwise they are counted against the sub-product.
     */
    @Override
    public long spocsCount(Long rootId, Long subProductId, Set<String> spocIds)
    {
        StopWatch stopWatch = StopWatch.newStopWatch(
                String.format("spocsCount, rootId: %d, subProductId: %d", rootId, subProductId));
        stopWatch.start("countSpocs");
        long count;
        if (subProductId == null)
            count = subProductRepository.countSpocsOfProduct(rootId, spocIds);
        else
            count = subProductRepository.countSpocs(subProductId, spocIds);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return count;
    }

    /**
     * At level 1 the parent is the product, so the count runs against the product; deeper levels
     * count against the sub-product's parents through the repository.
     */
    @Override
    public long countParentsSpocs(Long rootId, Long subProductId, int level, Set<String> spocIds)
    {

        StopWatch stopWatch = StopWatch.newStopWatch(
                String.format("countParentsSpocs, rootId: %d, subProductId: %d, level: %d", rootId, subProductId,
                        level));

        stopWatch.start("countParentsSpocs");
        long count;
        if (level == 1)
            count = subProductRepository.countSpocsOfProduct(rootId, spocIds);
        else
            count = subProductRepository.countParentsSpocs(subProductId, spocIds);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return count;
    }

    /**
     * Returns the repository result as is; it may be null for an unknown id, since the return type
     * is a boxed Integer.
     */
    @Override
    public Integer getSubProductLevel(Long subProductId)
    {
        StopWatch stopWatch = StopWatch.newStopWatch(String.format("getSubProductLevel, subProductId: %d", subProductId));
        stopWatch.start("Fetch subproduct level by id");
        Integer level = subProductRepository.findLevelById(subProductId);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return level;
    }

    /**
     * Returns the same projection the create methods use for the parent's path and level.
     */
    @Override
    public ProductGuideProjection.SubProductDetails getSubProductLevelAndType(Long subProductId)
    {
        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("getSubProductLevelAndType, subProductId: %d", subProductId));
        stopWatch.start("Fetch subproduct details by id");
        ProductGuideProjection.SubProductDetails details = subProductRepository
                .findLevelAndTypeAndRootIdById(subProductId);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return details;
    }

    /**
     * True when the repository counts at least one other sub-product, other than the given id,
     * with this name.
     */
    @Override
    public boolean isSubProductExistsByName(String name, Long subProductId)
    {
        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("isSubProductExistsByName, name: %s, subProductId: %d", name, subProductId));
        stopWatch.start("Fetch existsByNameAndNotId");
        int count = subProductRepository.existsByNameAndNotId(name, subProductId);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return count > 0;
    }

    /**
     * Combines the child listing with the experts of the requested sub-product. If no sub-product
     * matches both ids, the experts list is empty rather than null. The anonymous wrapper returns
     * the captured lists unchanged.
     */
    @Override
    public ProductGuideProjection.SubproductsAndExpertDetailsWrapper getSubproductsDeviceView(long productId,
            long subproductId)
    {
        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("getSubproductsDeviceView, productId: %d, subProductId: %d", productId,
                        subproductId));
        stopWatch.start("Fetch subproducts: findAllSubproductDeviceView");
        List<ProductGuideProjection.ProductCountProjection> subproductDeviceView = subProductRepository
                .findAllSubproductDeviceView(productId, subproductId);
        stopWatch.stop();

        stopWatch.start("Fetch subproduct: findByIdAndRootId");
        SubProduct subproduct = subProductRepository.findByIdAndRootId(subproductId, productId);
        stopWatch.stop();

        List<Expert> experts = subproduct != null ? subproduct.getExperts() : Collections.emptyList();
        stopWatch.prettyPrint();
        return new ProductGuideProjection.SubproductsAndExpertDetailsWrapper()
        {
            @Override
            public List<ProductGuideProjection.ProductCountProjection> getSubProducts()
            {
                return subproductDeviceView;
            }

            @Override
            public List<Expert> getExperts()
            {
                return experts;
            }
        };
    }

    @Override
    public List<ProductGuideProjection.ProductCountProjection> getFirstLevelSubproductsDeviceView(long productId)
    {
        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("getFirstLevelSubproductsDeviceView, productId: %d", productId));
        stopWatch.start("Fetch first level subproducts: findFirstLevelSubproductDeviceView");
        List<ProductGuideProjection.ProductCountProjection> projections = subProductRepository
                .findFirstLevelSubproductDeviceView(productId);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return projections;
    }

    /**
     * Lists every file of a product, with each file carrying its parent folder's experts. Files
     * are grouped by parentId, the parents are fetched in one findAllById call, and each parent's
     * files are emitted in turn. A file whose parent is not returned is dropped. Output follows
     * the order in which the parents are returned.
     */
    @Override
    @Transactional(readOnly = true)
    public List<SubProduct> getAllFilesDeviceView(long productId)
    {
        StopWatch            stopWatch            = StopWatch
                .newStopWatch(String.format("getAllFilesDeviceView, productId: %d", productId));
        stopWatch.start("Fetch all files");
        Map<Long, List<SubProduct>> filesGroupedByParentId = subProductRepository
                .findByRootIdAndType(productId, "file")
                .stream()
                .collect(Collectors.groupingBy(SubProduct::getParentId));
        stopWatch.stop();
        stopWatch.start("Fetch experts of files");
        List<SubProduct> subProducts = subProductRepository.findAllById(filesGroupedByParentId.keySet())
                .stream()
                .flatMap(parent -> filesGroupedByParentId.get(parent.getId()).stream().map(subProduct -> {
                    // The spocs are cleared and the parent's experts are copied onto the file
                    // before it is returned.
                    subProduct.setSpocs(null);
                    subProduct.setExperts(parent.getExperts());
                    return subProduct;
                }))
                .collect(Collectors.toList());
        stopWatch.stop();
        stopWatch.prettyPrint();
        return subProducts;
    }

    /**
     * Lists the children of a sub-product per role. The switch matches exact strings, unlike the
     * equalsIgnoreCase checks elsewhere, and any other role falls through to the empty list.
     */
    @Override
    public List<SubProduct> getSubproductsTreeView(long productId, long subproductId, String username, String role)
    {
        StopWatch   stopWatch   = StopWatch.newStopWatch(String.format(
                "getSubproductsTreeView, productId: %d, subproductId: %d, username: %s, role: %s", productId,
                subproductId, username, role));
        List<SubProduct> subProducts = Collections.emptyList();
        stopWatch.start("Fetch subproducts");
        switch (role)
        {

            // A SPOC admin must be assigned to the folder. They see only the child folders they
            // are assigned to, plus every file in it, because files carry no SPOCs and would
            // otherwise never match.
            case "E_SPOC_ADMIN":
                int count = subProductRepository.isSpocAssignedToSubProduct(subproductId, username);
                if (count < 1)
                    throw new ServiceException(HttpStatus.FORBIDDEN, "SubProduct is not assigned");
                subProducts = subProductRepository.findByParentIdAndRootIdAndSpocsUserName(subproductId, productId,
                        username);
                List<SubProduct> files = subProductRepository.findByParentIdAndRootIdAndType(subproductId, productId,
                        "file");
                subProducts.addAll(files);
                stripExtraDetails(subProducts);
                break;

            // Admins see all children, with unread counts added after experts and spocs are
            // stripped.
            case "E_ADMIN":
                subProducts = subProductRepository.findByParentIdAndRootId(subproductId, productId);
                stripExtraDetails(subProducts);
                addUnreadCountToSubProducts(subProducts, productId);
                break;

            case "E_SUPER_ADMIN":
                subProducts = subProductRepository.findByParentIdAndRootIdSuperAdmin(subproductId, productId);
                stripExtraDetails(subProducts);
                addUnreadCountToSubProducts(subProducts, productId);
                break;
        }
        stopWatch.stop();
        stopWatch.prettyPrint();
        return subProducts;
    }

    /**
     * Looks up unread counts for all given ids in one query and writes each count onto the
     * matching entity. Every id the query returns must be present in the list, or get() throws. An
     * empty list returns early without querying.
     */
    @Override
    public void addUnreadCountToSubProducts(List<SubProduct> subProducts, Long rootId)
    {
        if (subProducts.isEmpty())
            return;
        List<Long> subProductIds = subProducts.stream().map(SubProduct::getId).collect(Collectors.toList());
        subProductRepository.findUnreadRecursively(subProductIds, rootId)
                .forEach(subProductCount -> subProducts.stream()
                        .filter(subproduct -> subproduct.getId().equals(subProductCount.getId()))
                        .findFirst()
                        .get()
                        .setUnreadCount(subProductCount.getUnreadCount()));
    }

    /**
     * Unlike the list view, an unknown role is rejected with 403. For admins a missing sub-product
     * yields null, while for a SPOC admin it yields 403.
     */
    @Override
    public SubProduct getSubproductsDetailsTreeView(long productId, long subproductId, String username, String role)
    {
        StopWatch   stopWatch   = StopWatch.newStopWatch(String.format(
                "getSubproductsDetailsTreeView, productId: %d, subproductId: %d, username: %s, role: %s", productId,
                subproductId, username, role));
        SubProduct subProduct = null;
        stopWatch.start("Fetch subrproduct details");
        switch (role)
        {
            case "E_SPOC_ADMIN":
                subProduct = subProductRepository.findByIdAndRootIdAndSpocsUserName(subproductId, productId, username);
                if (subProduct == null)
                    throw new ServiceException(HttpStatus.FORBIDDEN, "Subproduct not assigned!");
                break;

            case "E_ADMIN":
                subProduct = subProductRepository.findByIdAndRootId(subproductId, productId);
                break;
            case "E_SUPER_ADMIN":
                subProduct = subProductRepository.findOneSubproductSuperAdmin(subproductId, productId);
                break;
            default:
                throw new ServiceException(HttpStatus.FORBIDDEN, "Invalid access!");
        }
        stopWatch.stop();
        stopWatch.prettyPrint();
        return subProduct;
    }

    /**
     * E_SPOC_ADMIN and E_ADMIN use the same query; only super admins use a separate one. The
     * result is stripped of experts and spocs before returning.
     */
    @Override
    public List<SubProduct> getFilesWithinSubProduct(long productId, long subproductId, String username, String role)
    {
        StopWatch   stopWatch = StopWatch.newStopWatch(
                String.format("getFilesWithinSubProduct, productId: %d, subproductId: %d, username: %s, role: %s",
                        productId, subproductId, username, role));
        List<SubProduct> files;
        stopWatch.start("Fetch files within subproduct");
        switch (role)
        {
            case "E_SPOC_ADMIN":
                files = subProductRepository.findByParentIdAndRootIdAndType(subproductId, productId, "file");
                break;
            case "E_ADMIN":
                files = subProductRepository.findByParentIdAndRootIdAndType(subproductId, productId, "file");
                break;
            case "E_SUPER_ADMIN":
                files = subProductRepository.findByParentIdAndRootIdAndTypeForSuperAdmin(subproductId, productId,
                        "file");
                break;
            default:
                throw new ServiceException(HttpStatus.FORBIDDEN, "Invalid access!");
        }
        stripExtraDetails(files);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return files;
    }

    /**
     * Keeps a name usable as one path segment, since callers append it after a "/". A null name
     * passes; "a/b", "a\\b", "." and ".." give 400.
     */
    private static void validateName(String name)
    {
        if (name != null && (name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\")))
            throw new ServiceException(HttpStatus.BAD_REQUEST, "Invalid name");
    }

    /**
     * Mutates the entities in place, so callers get the same list with experts and spocs set to
     * null.
     */
    private void stripExtraDetails(List<SubProduct> subProducts)
    {
        subProducts.forEach(sub -> {
            sub.setExperts(null);
            sub.setSpocs(null);
        });
    }

    /**
     * Super admins use a separate query that returns a count, treated as true when greater than
     * zero; other roles get the repository's boolean.
     */
    @Override
    public boolean isSubProductExists(Long rootId, Long subProductId, String role)
    {
        StopWatch stopWatch = StopWatch
                .newStopWatch(String.format("isSubProductExists, rootId: %d, subproductId: %d", rootId, subProductId));
        boolean   exists;
        stopWatch.start("Fetch is subproduct exists: existsByIdAndRootId");
        if (role.equalsIgnoreCase("E_SUPER_ADMIN"))
        {
            exists = subProductRepository.existsByIdAndRootIdForSuperAdmin(subProductId, rootId) > 0;
        }
        else
            exists = subProductRepository.existsByIdAndRootId(subProductId, rootId);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return exists;
    }

    /**
     * Removes at most one trailing slash: "/data/up/" becomes "/data/up", while "/data/up//"
     * becomes "/data/up/".
     */
    @Value("${axis.ftp.upload.path}")
    public void setSftpBasePath(String sftpBasePath)
    {
        if (sftpBasePath.endsWith("/"))
            sftpBasePath = sftpBasePath.substring(0, sftpBasePath.length() - 1);
        this.sftpBasePath = sftpBasePath;
    }

    public String getSftpBasePath()
    {
        return sftpBasePath;
    }
}
