/*
 * Maps a node in a product's category tree. Each node records its top-level product in rootId, its
 * parent node in parentId and its depth in level. It shares the product's audit, soft-delete,
 * contact and expert mappings, and also carries a read flag. The tree links are plain id columns,
 * so loading a node never loads its parent or root. Hibernate appends the is_deleted='false'
 * restriction to the queries it generates for sub-products.
 */
package com.dortedex.productguide.service.entity;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.hibernate.annotations.Where;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Where(
    clause = "is_deleted='false'"
)
@Entity
@Table(name = "neo_engagepro_sub_product")
public class SubProduct {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "name", nullable = false, columnDefinition = "nvarchar(255)")
  private String name;

  @Column(name = "path", columnDefinition = "NVARCHAR(MAX)", nullable = false)
  private String path;

  @Column(name = "type", nullable = false, columnDefinition = "nvarchar(255)")
  private String type;

  /**
   * Because updatable=false, creator and creation time are excluded from UPDATE statements after
   * the first insert.
   */
  @Column(name = "created_by", nullable = false, updatable = false, columnDefinition = "nvarchar(255)")
  private String createdBy;

  @Column(name = "created_on", nullable = false, updatable = false, columnDefinition = "datetime")
  private Timestamp createdOn;

  @Column(name = "updated_by", nullable = false, columnDefinition = "nvarchar(255)")
  private String updatedBy;

  @Column(name = "updated_on", nullable = false, columnDefinition = "datetime")
  private Timestamp updatedOn;

  /**
   * The Lombok accessors for this field are isDeleted() and setDeleted().
   */
  @Column(name = "is_deleted", columnDefinition = "bit DEFAULT 0")
  private boolean isDeleted;

  /**
   * rootId must be set before saving, since the column is non-null. The product's subProducts list
   * is mapped by this field.
   */
  @Column(name = "root_id", nullable = false)
  private Long rootId;

  /**
   * level is a primitive int, so a node built without a level is saved with 0.
   */
  @Column(name = "category_level", nullable = false)
  private int level;

  /**
   * parentId is the only tree column allowed to be null.
   */
  @Column(name = "parent_id")
  private Long parentId;

  /**
   * Sub-product contact users use their own join table, keyed by sub_product_id and separate from
   * the product's.
   */
  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(
      name = "neo_engagepro_sub_product_spoc",
      joinColumns = @JoinColumn(name = "sub_product_id", referencedColumnName = "id"),
      inverseJoinColumns = @JoinColumn(name = "user_name", referencedColumnName = "user_name")
  )
  private List<EngageUser> spocs;

  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(
      name = "neo_engagepro_sub_product_expert",
      joinColumns = @JoinColumn(name = "sub_product_id", referencedColumnName = "id"),
      inverseJoinColumns = @JoinColumn(name = "expert_name", referencedColumnName = "name")
  )
  private List<Expert> experts;

  @Column(name = "is_read", columnDefinition = "bit DEFAULT 1")
  @Builder.Default
  private boolean isRead = true;

  /**
   * This field is not stored in any column and stays null unless code sets it.
   */
  @Transient
  private Integer unreadCount;

  /**
   * Runs just before the insert and gives both timestamps the same instant, so callers never set
   * them.
   */
  @PrePersist
  public void onCreate() {
    this.createdOn = Timestamp.from(Instant.now());
    this.updatedOn = createdOn;
  }

  /**
   * Runs when a flush finds the node changed, so updatedOn moves forward but createdOn does not.
   */
  @PreUpdate
  public void onUpdate() {
    this.updatedOn = Timestamp.from(Instant.now());
  }

}
