/*
 * Maps a top-level product with a database-generated id, audit columns, a soft-delete flag and
 * lazy lists of sub-products, contact users and experts. The lifecycle callbacks set the
 * timestamps. Callers must set createdBy and updatedBy before saving, because both columns are
 * non-null. Hibernate appends the is_deleted='false' restriction to the queries it generates for
 * products.
 */
package com.dortedex.productguide.service.entity;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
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

/**
 * Builder and all-args construction leave unset fields null (false for the flag), so the list
 * fields start as null, not as empty lists.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Where(
    clause = "is_deleted='false'"
)
@Entity
@Table(name = "neo_engagepro_product")
public class Product {

  /**
   * With IDENTITY the database assigns the id during the insert, so the id stays null until the
   * entity is flushed.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "name", nullable = false, columnDefinition = "nvarchar(255)")
  private String name;

  @Column(name = "path", nullable = false, columnDefinition = "NVARCHAR(MAX)")
  private String path;

  @Column(name = "type", nullable = false, columnDefinition = "nvarchar(255)")
  private String type;

  /**
   * Because updatable=false, Hibernate leaves this column out of UPDATE statements, so changing it
   * on a loaded product does not change the row.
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
   * Lombok names the accessors of a boolean field called isDeleted isDeleted() and setDeleted(),
   * not getIsDeleted().
   */
  @Column(name = "is_deleted", columnDefinition = "bit DEFAULT 0")
  private boolean isDeleted;

  /**
   * Persist, merge and remove on a product cascade to the sub-products in this list. mappedBy puts
   * ownership of the link on the sub-product side.
   */
  @OneToMany(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REMOVE},
      mappedBy = "rootId"
  )
  private List<SubProduct> subProducts;

  /**
   * Contact users are stored as product_id/user_name pairs in their own join table and are loaded
   * on first access.
   */
  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(
      name = "neo_engagepro_product_spoc",
      joinColumns = @JoinColumn(name = "product_id", referencedColumnName = "id"),
      inverseJoinColumns = @JoinColumn(name = "user_name", referencedColumnName = "user_name")
  )
  private List<EngageUser> spocs;

  /**
   * Each row of the expert link table pairs a product id with a value from the expert's name
   * column.
   */
  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(
      name = "neo_engagepro_product_expert",
      joinColumns = @JoinColumn(name = "product_id", referencedColumnName = "id"),
      inverseJoinColumns = @JoinColumn(name = "expert_name", referencedColumnName = "name")
  )
  private List<Expert> experts;

  /**
   * This field is not stored in any column and stays null unless code sets it.
   */
  @Transient
  private Integer unreadCount;

  /**
   * Runs just before the insert and gives both timestamps the same instant, so a new row has
   * createdOn equal to updatedOn.
   */
  @PrePersist
  public void onCreate() {
    this.createdOn = Timestamp.from(Instant.now());
    this.updatedOn = createdOn;
  }

  @PreUpdate
  public void onUpdate() {
    // Runs only when a flush finds the entity changed and issues an UPDATE. createdOn is left as
    // it is.
    this.updatedOn = Timestamp.from(Instant.now());
  }
}
