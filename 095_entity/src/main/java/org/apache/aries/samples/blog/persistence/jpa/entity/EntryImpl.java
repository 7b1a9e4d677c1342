/*
 * Maps a blog entry to the BLOGENTRY table and implements OpenJPA's PersistenceCapable contract so
 * the provider can track its state. Six managed fields are addressed by a fixed index added to
 * pcInheritedFieldCount: author 0, blogText 1, id 2, publishDate 3, title 4, updatedDate 5. The
 * public getters and setters go through static pcGet/pcSet helpers that report each access to the
 * attached StateManager. By the same index, pcReplaceField, pcProvideField and pcCopyField let the
 * StateManager write and read fields. With no StateManager attached, every helper falls back to
 * plain field access, so the object behaves as an ordinary bean.
 */
package org.apache.aries.samples.blog.persistence.jpa.entity;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.aries.samples.blog.api.persistence.Entry;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

@Entity(name = "BLOGENTRY")
@Table(name = "BLOGENTRY")
public class EntryImpl implements Entry, PersistenceCapable {

  /**
   * The primary key is assigned by the provider; pcCopyKeyFieldsFromObjectId fills it from a
   * LongId when an instance is built for a known identity.
   */
  @Id
  @GeneratedValue
  private Long id;

  /**
   * The author is loaded together with the entry rather than on first access.
   */
  @ManyToOne(fetch=FetchType.EAGER)
  private AuthorImpl author;
 
  private Date publishDate;

  private Date updatedDate;
  
  private String title;
  
  /**
   * tags has no slot in pcFieldNames, and its getter and setter touch the field directly, so the
   * StateManager is never told of reads or writes to it.
   */
  private List<String> tags;
  
  @Column(length=10000)
  private String blogText;

  /**
   * It is private and never assigned here, so it stays 0 and each field's absolute index equals
   * its offset, e.g. title is index 4.
   */
  private static int pcInheritedFieldCount;
  private static Class pcPCSuperclass;
  /**
   * It is null while the object is unmanaged; every pc method checks this before delegating.
   */
  protected transient StateManager pcStateManager;
  /**
   * These Class caches are filled lazily by class$ the first time each is needed, including during
   * static initialisation.
   */
  static Class authorImplClass;
  static Class stringClass;
  static Class longClass;
  static Class dateClass;
  static Class entryImplClass;
  /**
   * It holds whatever the provider stores through pcSetDetachedState; pcIsDetached compares it
   * with PersistenceCapable.DESERIALIZED.
   */
  private transient Object pcDetachedState;
  
  public AuthorImpl getAuthor() {
    return pcGetauthor(this);
  }

  public void setAuthor(AuthorImpl author) {
    pcSetauthor(this, author);
  }

  public Date getPublishDate() {
    return pcGetpublishDate(this);
  }

  public void setPublishDate(Date publishDate) {
    pcSetpublishDate(this, publishDate);
  }

  public String getTitle() {
    return pcGettitle(this);
  }

  public void setTitle(String title) {
    pcSettitle(this, title);
  }
  
  public List<String> getTags() {
    return tags;
  }
  public void setTags(List<String> tags) {
    this.tags = tags;
  }
  
  public String getBlogText() {
    return pcGetblogText(this);
  }

  public void setBlogText(String blogText) {
    pcSetblogText(this, blogText);
  }

  public long getId() {
    return pcGetid(this);
  }

  public void setId(Long id) {
    pcSetid(this, id);
  }

  public Date getUpdatedDate() {
    return pcGetupdatedDate(this);
  }

  public void setUpdatedDate(Date updatedDate) {
    pcSetupdatedDate(this, updatedDate);
  }

	@Override
	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	/**
	 * It wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so the
	 * lookup can be used inside static field initialisers.
	 */
	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	/**
	 * Only the six managed fields are reset; tags keeps its value.
	 */
	protected void pcClearFields() {
		author = null;
		blogText = null;
		id = null;
		publishDate = null;
		title = null;
		updatedDate = null;
	}

	/**
	 * oid must be a LongId, or the cast in pcCopyKeyFieldsFromObjectId fails. The key is copied
	 * after the StateManager is set, so the new instance starts with its id filled.
	 */
	public PersistenceCapable pcNewInstance(StateManager statemanager,
			Object oid, boolean clearFields) {
		EntryImpl blogEntry = new EntryImpl();
		if (clearFields)
			blogEntry.pcClearFields();
		blogEntry.pcStateManager = statemanager;
		blogEntry.pcCopyKeyFieldsFromObjectId(oid);
		return blogEntry;
	}

	public PersistenceCapable pcNewInstance(StateManager statemanager,
			boolean clearFields) {
		EntryImpl blogEntry = new EntryImpl();
		if (clearFields)
			blogEntry.pcClearFields();
		blogEntry.pcStateManager = statemanager;
		return blogEntry;
	}

	protected static int pcGetManagedFieldCount() {
		return 6;
	}

	/**
	 * It pulls a value from the StateManager into the field at index i. For example, i = 4 gives j
	 * = 4, so title is set from replaceStringField. A negative j or any j above 5 throws
	 * IllegalArgumentException.
	 */
	public void pcReplaceField(int i) {
		int j = i - pcInheritedFieldCount;
		if (j < 0)
			throw new IllegalArgumentException();
		switch (j) {
		case 0:
			author = (AuthorImpl) pcStateManager.replaceObjectField(this, i);
			return;

		case 1:
			blogText = pcStateManager.replaceStringField(this, i);
			return;

		case 2:
			id = (Long) pcStateManager.replaceObjectField(this, i);
			return;

		case 3:
			publishDate = (Date) pcStateManager.replaceObjectField(this, i);
			return;

		case 4:
			title = pcStateManager.replaceStringField(this, i);
			return;

		case 5:
			updatedDate = (Date) pcStateManager.replaceObjectField(this, i);
			return;

		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void pcReplaceFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++)
			pcReplaceField(fieldIndices[i]);

	}

	/**
	 * This is the reverse of pcReplaceField: it pushes the current value of field i to the
	 * StateManager through the provided*Field callback that matches the field's type.
	 */
	public void pcProvideField(int i) {
		int j = i - pcInheritedFieldCount;
		if (j < 0)
			throw new IllegalArgumentException();
		switch (j) {
		case 0:
			pcStateManager.providedObjectField(this, i, author);
			return;

		case 1:
			pcStateManager.providedStringField(this, i, blogText);
			return;

		case 2:
			pcStateManager.providedObjectField(this, i, id);
			return;

		case 3:
			pcStateManager.providedObjectField(this, i, publishDate);
			return;

		case 4:
			pcStateManager.providedStringField(this, i, title);
			return;

		case 5:
			pcStateManager.providedObjectField(this, i, updatedDate);
			return;

		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++)
			pcProvideField(fieldIndices[i]);

	}

	/**
	 * It copies straight from another instance's field, bypassing the StateManager, with the same
	 * index rules as pcReplaceField.
	 */
	protected void pcCopyField(EntryImpl blogEntry, int i) {
		int j = i - pcInheritedFieldCount;
		if (j < 0)
			throw new IllegalArgumentException();
		switch (j) {
		case 0:
			author = blogEntry.author;
			return;

		case 1:
			blogText = blogEntry.blogText;
			return;

		case 2:
			id = blogEntry.id;
			return;

		case 3:
			publishDate = blogEntry.publishDate;
			return;

		case 4:
			title = blogEntry.title;
			return;

		case 5:
			updatedDate = blogEntry.updatedDate;
			return;

		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcCopyFields(Object other, int[] fieldIndices) {
		EntryImpl blogEntry = (EntryImpl) other;
		// The StateManager check comes first, so two unmanaged instances pass it and then fail
		// with IllegalStateException.
		if (blogEntry.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fieldIndices.length; i++)
			pcCopyField(blogEntry, fieldIndices[i]);

	}

	public Object pcGetGenericContext() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (pcStateManager == null)
			return false;
		StateManager statemanager = pcStateManager;
		// dirtyCheck runs before isDirty so that the answer covers any changes the state manager
		// has not yet been told about.
		RedefinitionHelper.dirtyCheck(statemanager);
		return statemanager.isDirty();
	}

	public boolean pcIsNew() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (pcStateManager == null)
			return;
		else {
			pcStateManager.dirty(fieldName);
			return;
		}
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.getVersion();
	}

	/**
	 * An existing manager decides what replaces it, and its return value is stored; only an
	 * unmanaged instance takes the new manager directly.
	 */
	public synchronized void pcReplaceStateManager(StateManager statemanager)
			throws SecurityException {
		if (pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(statemanager);
			return;
		} else {
			pcStateManager = statemanager;
			return;
		}
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier,
			Object oid) {
		// Neither overload supports copying key fields into an object id; both throw
		// InternalException.
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer,
			Object oid) {
		// For a LongId holding 42, this stores Long 42 at index 2 + 0 through the consumer, not
		// into the id field.
		LongId objectid = (LongId) oid;
		fieldconsumer.storeObjectField(
				2 + pcInheritedFieldCount, new Long(objectid.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		LongId objectid = (LongId) oid;
		id = new Long(objectid.getId());
	}

	public Object pcNewObjectIdInstance(Object oid) {
		// oid is cast to String, so this overload builds the identity from the key's string form.
		return new LongId(
				entryImplClass == null ? (entryImplClass = class$("org.apache.aries.samples.blog.persistence.jpa.entity.EntryImpl"))
						: entryImplClass, (String) oid);
	}

	public Object pcNewObjectIdInstance() {
		// It uses the current id, which may be null for an entry that has not been persisted.
		return new LongId(
				entryImplClass == null ? (entryImplClass = class$("org.apache.aries.samples.blog.persistence.jpa.entity.EntryImpl"))
						: entryImplClass, id);
	}

	/**
	 * Each getter first calls accessingField with the field's index so the StateManager can act
	 * before the value is read. The other pcGet helpers follow the same pattern with their own
	 * offsets.
	 */
	private static final AuthorImpl pcGetauthor(EntryImpl blogEntry) {
		if (blogEntry.pcStateManager == null)
			return blogEntry.author;
		int i = pcInheritedFieldCount + 0;
		blogEntry.pcStateManager.accessingField(i);
		return blogEntry.author;
	}

	private static final void pcSetauthor(EntryImpl blogEntry, AuthorImpl author) {
		if (blogEntry.pcStateManager == null) {
			blogEntry.author = author;
			return;
		} else {
			// When managed, the field is not assigned here: the StateManager receives the field's
			// index and both the old and new values. Each pcSet helper has this shape.
			blogEntry.pcStateManager.settingObjectField(blogEntry, 
					pcInheritedFieldCount + 0, blogEntry.author, author, 0);
			return;
		}
	}

	private static final String pcGetblogText(EntryImpl blogEntry) {
		if (blogEntry.pcStateManager == null)
			return blogEntry.blogText;
		int i = pcInheritedFieldCount + 1;
		blogEntry.pcStateManager.accessingField(i);
		return blogEntry.blogText;
	}

	private static final void pcSetblogText(EntryImpl blogEntry, String blogText) {
		if (blogEntry.pcStateManager == null) {
			blogEntry.blogText = blogText;
			return;
		} else {
			blogEntry.pcStateManager.settingStringField(blogEntry, 
					pcInheritedFieldCount + 1, blogEntry.blogText, blogText, 0);
			return;
		}
	}

	private static final Long pcGetid(EntryImpl blogEntry) {
		if (blogEntry.pcStateManager == null)
			return blogEntry.id;
		int i = pcInheritedFieldCount + 2;
		blogEntry.pcStateManager.accessingField(i);
		return blogEntry.id;
	}

	private static final void pcSetid(EntryImpl blogEntry, Long id) {
		if (blogEntry.pcStateManager == null) {
			blogEntry.id = id;
			return;
		} else {
			blogEntry.pcStateManager.settingObjectField(blogEntry, 
					pcInheritedFieldCount + 2, blogEntry.id, id, 0);
			return;
		}
	}

	private static final Date pcGetpublishDate(EntryImpl blogEntry) {
		if (blogEntry.pcStateManager == null)
			return blogEntry.publishDate;
		int i = pcInheritedFieldCount + 3;
		blogEntry.pcStateManager.accessingField(i);
		return blogEntry.publishDate;
	}

	private static final void pcSetpublishDate(EntryImpl blogEntry, Date date) {
		if (blogEntry.pcStateManager == null) {
			blogEntry.publishDate = date;
			return;
		} else {
			blogEntry.pcStateManager.settingObjectField(blogEntry, 
					pcInheritedFieldCount + 3, blogEntry.publishDate, date, 0);
			return;
		}
	}

	private static final String pcGettitle(EntryImpl blogEntry) {
		if (blogEntry.pcStateManager == null)
			return blogEntry.title;
		int i = pcInheritedFieldCount + 4;
		blogEntry.pcStateManager.accessingField(i);
		return blogEntry.title;
	}

	private static final void pcSettitle(EntryImpl blogEntry, String title) {
		if (blogEntry.pcStateManager == null) {
			blogEntry.title = title;
			return;
		} else {
			blogEntry.pcStateManager.settingStringField(blogEntry, 
					pcInheritedFieldCount + 4, blogEntry.title, title, 0);
			return;
		}
	}

	private static final Date pcGetupdatedDate(EntryImpl blogEntry) {
		if (blogEntry.pcStateManager == null)
			return blogEntry.updatedDate;
		int i = pcInheritedFieldCount + 5;
		blogEntry.pcStateManager.accessingField(i);
		return blogEntry.updatedDate;
	}

	private static final void pcSetupdatedDate(EntryImpl blogEntry, Date date) {
		if (blogEntry.pcStateManager == null) {
			blogEntry.updatedDate = date;
			return;
		} else {
			blogEntry.pcStateManager.settingObjectField(blogEntry, 
					pcInheritedFieldCount + 5, blogEntry.updatedDate, date, 0);
			return;
		}
	}

	/**
	 * It returns three answers: TRUE, FALSE, or null for undecided. A StateManager answers
	 * directly when one is attached. Otherwise, a stored detached state other than DESERIALIZED,
	 * or a non-null id, means detached. For a new EntryImpl with no id and no detached state, this
	 * falls through and returns null, because pcisDetachedStateDefinitive is always false.
	 */
	public Boolean pcIsDetached() {
		if (pcStateManager != null) {
			if (pcStateManager.isDetached() == true)
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		}
		if (pcGetDetachedState() != null
				&& pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
			return Boolean.TRUE;
		if (id != null)
			return Boolean.TRUE;
		if (pcisDetachedStateDefinitive() == false)
			return null;
		else
			return Boolean.FALSE;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object detachedState) {
		pcDetachedState = detachedState;
	}

	/**
	 * The order must match the switch indices, so position 2 here is id.
	 */
	private static String pcFieldNames[] = { "author", "blogText", "id",
			"publishDate", "title", "updatedDate" };
	/**
	 * These types run parallel to pcFieldNames; stringClass is reused for blogText and title, and
	 * dateClass for both dates.
	 */
	private static Class pcFieldTypes[] = {
			authorImplClass == null ? authorImplClass = class$("org.apache.aries.samples.blog.persistence.jpa.entity.AuthorImpl")
					: authorImplClass,
			stringClass == null ? stringClass = class$("java.lang.String")
					: stringClass,
			longClass == null ? longClass = class$("java.lang.Long")
					: longClass,
			dateClass == null ? dateClass = class$("java.util.Date")
					: dateClass,
			stringClass == null ? stringClass = class$("java.lang.String")
					: stringClass,
			dateClass == null ? dateClass = class$("java.util.Date")
					: dateClass };
	/**
	 * There is one flag byte per managed field, in the same order as pcFieldNames.
	 */
	private static byte pcFieldFlags[] = { 10, 26, 26, 26, 26, 26 };

	// Registers the field metadata with OpenJPA once the arrays above are set
	static {
		// The arrays are static fields declared above this block, so they are initialised before
		// registration. The entity name and a fresh instance are passed along with them.
		PCRegistry.register(
				entryImplClass == null ? (entryImplClass = class$("org.apache.aries.samples.blog.persistence.jpa.entity.EntryImpl"))
						: entryImplClass,
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
				"BLOGENTRY", new EntryImpl());
	}

}
