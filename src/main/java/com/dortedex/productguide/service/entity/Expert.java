/*
 * Maps expert rows through JPA as a plain mutable bean keyed by the name column. The builder and
 * the full constructor set every column at once. The no-argument constructor lets JPA create
 * instances when it loads rows.
 */
package com.dortedex.productguide.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Builder;

/**
 * An expert that products and subproducts link to by name. The rows are written by another
 * service.
 */
@Entity
@Table(name = "neo_engagepro_expert")
public class Expert {

  /**
   * As the primary key, name must be present and unique, and tests and requests refer to experts
   * by this value, such as expert1.
   */
  @Id
  @Column(name = "name", columnDefinition = "nvarchar(255)")
  private String name;

  @Column(name = "first_name", columnDefinition = "nvarchar(255)")
  private String firstName;

  @Column(name = "last_name", columnDefinition = "nvarchar(255)")
  private String lastName;

  @Column(name = "email", columnDefinition = "nvarchar(255)")
  private String email;

  /**
   * Named mobileNumber here while ExpertDto calls its field mobile, so any mapping between the two
   * must join those names.
   */
  @Column(name = "mobile_number", columnDefinition = "nvarchar(255)")
  private String mobileNumber;

  @Builder
  public Expert(String name, String firstName, String lastName, String email, String mobileNumber) {
    this.name = name;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.mobileNumber = mobileNumber;
  }

  public Expert() {
  }

  public String getName() {
    return name;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getEmail() {
    return email;
  }

  public String getMobileNumber() {
    return mobileNumber;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setMobileNumber(String mobileNumber) {
    this.mobileNumber = mobileNumber;
  }
}
