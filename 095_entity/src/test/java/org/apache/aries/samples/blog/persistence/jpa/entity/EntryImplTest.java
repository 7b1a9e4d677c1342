/*
 * Exercises the bytecode-enhanced persistence methods of EntryImpl without a database, by handing
 * the entity a StateManager built as a java.lang.reflect.Proxy. The proxy's two maps are its only
 * store: slots keeps each set value by field index, and provided keeps what pcProvideFields
 * reports by field name. The second test takes the key through pcNewObjectIdInstance and
 * pcNewInstance.
 */
package org.apache.aries.samples.blog.persistence.jpa.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.junit.jupiter.api.Test;

class EntryImplTest {

  /**
   * With a state manager attached, each setter hands its value to the manager under the field's
   * slot, the manager writes it back through pcReplaceField, and pcProvideField reports it under
   * the name registered for that slot.
   */
  @Test
  void enhancedAccessorsKeepEachFieldInItsSlot() {
    EntryImpl entry = new EntryImpl(); // loading the class registers its metadata
    String[] names = PCRegistry.getFieldNames(EntryImpl.class);
    Map<Integer, Object> slots = new HashMap<>();
    Map<String, Object> provided = new HashMap<>();
    StateManager sm = (StateManager) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { StateManager.class }, (proxy, method, args) -> {
          String m = method.getName();
          if (m.startsWith("setting")) {
            // OpenJPA's setting calls pass the instance, the field index, the current value and
            // the new value, so args[3] is kept; primitives arrive boxed, 7L as a Long.
            slots.put((Integer) args[1], args[3]);
            ((PersistenceCapable) args[0]).pcReplaceField((Integer) args[1]);
          } else if (m.startsWith("replace") && m.endsWith("Field")) {
            // The replace calls pass the instance and the field index, so the value the setter
            // stored is returned to the entity through this path.
            return slots.get(args[1]);
          } else if (m.startsWith("provided")) {
            // The provided calls pass the instance, the field index and the value, stored under
            // the name PCRegistry lists for that index.
            provided.put(names[(Integer) args[1]], args[2]);
          }
          return null;
        });

    AuthorImpl author = new AuthorImpl();
    Date published = new Date(1000L);
    Date updated = new Date(2000L);
    // The state manager must be attached before the setters run, otherwise the enhanced setters
    // write the fields directly and the proxy sees nothing.
    entry.pcReplaceStateManager(sm);
    entry.setAuthor(author);
    entry.setBlogText("text");
    entry.setId(7L);
    entry.setPublishDate(published);
    entry.setTitle("title");
    entry.setUpdatedDate(updated);

    assertEquals(Arrays.asList(author, "text", 7L, published, "title", updated), Arrays.asList(
        entry.getAuthor(), entry.getBlogText(), entry.getId(), entry.getPublishDate(),
        entry.getTitle(), entry.getUpdatedDate()));

    // Indexes 0 to 5 cover the six fields; the maps match only if every index maps to its own
    // field's name.
    entry.pcProvideFields(new int[] { 0, 1, 2, 3, 4, 5 });
    Map<String, Object> expected = Map.of("author", author, "blogText", "text", "id", 7L,
        "publishDate", published, "title", "title", "updatedDate", updated);
    assertEquals(expected, provided);
    // Each slot i must hold the value of the field named names[i], which ties the stored indexes
    // to the registry's field order.
    for (int i = 0; i < names.length; i++)
      assertEquals(expected.get(names[i]), slots.get(i), names[i]);
  }

  /** The object id made from an entry gives a new instance with the same key. */
  @Test
  void objectIdCarriesTheKey() {
    EntryImpl entry = new EntryImpl();
    entry.setId(7L);

    // The state manager is null and clear is true; the new instance gets its key fields from the
    // object id made from entry, so the id 7 comes through.
    EntryImpl copy = (EntryImpl) entry.pcNewInstance(null, entry.pcNewObjectIdInstance(), true);

    assertEquals(7L, copy.getId());
  }
}
