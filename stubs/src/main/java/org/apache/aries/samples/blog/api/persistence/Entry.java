/*
 * Stand-in for the Apache Aries blog sample's persistence API type Entry. The sample's jars are
 * published, but their parent POM is not, so a Maven build cannot depend on them. Holds only what
 * 095_entity's EntryImpl needs: the type it implements.
 */
package org.apache.aries.samples.blog.api.persistence;

public interface Entry {
}
