/*
 * Maps a user row keyed by user name, holding first and last name and one role. The role is linked
 * through a separate user-role table, not through a column on the user table. Queries Hibernate
 * generates for users carry the is_deleted='false' restriction.
 */
package com.dortedex.productguide.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Builder;
import org.hibernate.annotations.Where;

@Entity
@Where(
    clause = "is_deleted='false'"
)
@Table(name = "neo_engagepro_engage_user")
public class EngageUser {

  @Id
  @Column(name = "user_name", columnDefinition = "nvarchar(255)")
  private String userName;

  @Column(name = "first_name", nullable = false, columnDefinition = "nvarchar(255)")
  private String firstName;

  /**
   * The empty-string default is part of the column definition used when the schema is generated. A
   * null lastName on the entity is still written as null, because the column appears in every
   * insert.
   */
  @Column(name = "last_name", columnDefinition = "NVARCHAR(255) DEFAULT ''")
  private String lastName;

  /**
   * This is a many-to-one link over a join table, so each user maps to at most one role row,
   * matched by role_name. LAZY loading means the role is fetched on first access, which needs an
   * open session.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinTable(
      name = "neo_engagepro_enagage_user_role",
      joinColumns = @JoinColumn(name = "user_name", referencedColumnName = "user_name"),
      inverseJoinColumns = @JoinColumn(name = "role_name", referencedColumnName = "role_name")
  )
  private EngageRole engageRole;

  /**
   * The Lombok builder takes all four fields through this constructor. Any field not set on the
   * builder stays null.
   */
  @Builder
  public EngageUser(String userName, String firstName, String lastName, EngageRole engageRole) {
    this.userName = userName;
    this.firstName = firstName;
    this.lastName = lastName;
    this.engageRole = engageRole;
  }

  /**
   * JPA needs this no-argument constructor to create instances when loading rows.
   */
  public EngageUser() {
  }

  public String getUserName() {
    return userName;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public EngageRole getEngageRole() {
    return engageRole;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setEngageRole(EngageRole engageRole) {
    this.engageRole = engageRole;
  }
}
