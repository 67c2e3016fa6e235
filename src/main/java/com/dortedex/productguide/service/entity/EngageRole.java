/*
 * Maps a role row keyed by its role name. Hibernate appends the is_deleted='false' restriction to
 * the SQL it generates for this entity, so rows flagged as deleted are not returned.
 */
package com.dortedex.productguide.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Builder;
import org.hibernate.annotations.Where;

@Entity
@Where(
    clause = "is_deleted='false'"
)
@Table(name = "neo_engagepro_engage_role")
public class EngageRole {

  @Id
  @Column(name = "role_name", columnDefinition = "nvarchar(255)")
  private String roleName;

  /**
   * Lombok generates a builder over this constructor, so EngageRole.builder().roleName(x).build()
   * is the same as new EngageRole(x).
   */
  @Builder
  public EngageRole(String roleName) {
    this.roleName = roleName;
  }

  /**
   * JPA needs this no-argument constructor to create instances when loading rows.
   */
  public EngageRole() {

  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

}
