/*
 * Stand-in for the Apache Aries blog sample's AuthorImpl entity. The sample's jars are published,
 * but their parent POM is not, so a Maven build cannot depend on them. Holds only what 095_entity's
 * EntryImpl needs: the entity type its author field (a many-to-one relation) points at.
 */
package org.apache.aries.samples.blog.persistence.jpa.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "AUTHOR")
@Table(name = "AUTHOR")
public class AuthorImpl {

  @Id
  private String email;
}
