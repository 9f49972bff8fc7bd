/*
 * Keeps log entries in a Vector ordered by key and then unique ID, inserting each new entry at its
 * sorted place and returning the stored entry when the ID already exists. Each entry carries a
 * lock key that guards the index-based delete and edit methods. It also carries a public flag; a
 * non-public entry is viewable only when the current user name equals its author. The
 * visible-index methods skip entries that aren't viewable, so a visible index differs from a raw
 * index whenever hidden entries come before it.
 */
package gub.board.eventlog;

import gub.GUB;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class EventLog implements Serializable {
  static final long serialVersionUID = 6943476877732438147L;

  /**
   * addEntry keeps the order on insertion; entries changed later through setAttribute or sync are
   * not moved until sortEntries runs.
   */
  Vector entries = new Vector();

  public EventLog() {
  }  
  
  public Entry addEntry(String lockKey, String key, String entry) {
    return addEntry(lockKey, key, entry, false);
  }
  
  public Entry addEntry(String lockKey, String key, String entry, boolean publicEntry) {
    return addEntry(new Entry(lockKey, key, entry, publicEntry));
  }
  
  /**
   * Details are set after insertion, so if an entry with the same ID already existed, that stored
   * entry gets its details overwritten.
   */
  public Entry addEntry(String lockKey, String key, String entry, String eventDetails, boolean publicEntry) {
    Entry e = addEntry(new Entry(lockKey, key, entry, publicEntry ));
    
    e.setEventDetails(eventDetails);
    
    System.out.println("EventLog: summary = "+e.getEvent()+" detail = "+e.getEventDetails());
    
    return e;
  }
  
  public Entry addEntry(Entry entry) {
    if (entry == null) {
        return null;
    }
    // Duplicates are found by unique ID through a linear scan, so re-adding an entry leaves the
    // list unchanged.
    Entry found = getEntry(entry.getUniqueId());
    if (found != null) {
        return found;
    }
    int i = 0;
    // The entry goes before the first greater entry, so ties land after existing ones. For
    // example, with keys "a" and "c", a new "b" is inserted at index 1.
    for (; i < entries.size(); i++) {
        Entry curr = (Entry) entries.get(i);
        if (entry.compareTo(curr) < 0) {
            break;
        }
    }
    entries.add(i, entry);
    return entry;
  }
  
  public void deleteKey(int entryNo, String lockKey)
    throws WrongLockKey {
    // entryNo is a raw index, so hidden entries count; an index out of range makes elementAt
    // throw.
    Entry entry = (Entry) entries.elementAt(entryNo);
    if (entry.isDeleteable(lockKey)) {
      entries.removeElementAt(entryNo);
    }
    else {
        throw new WrongLockKey();
    }
  }
  
  /**
   * deleteEntry does not perform any lock key checks.
   */
  public void deleteEntry(Entry entry) {
      if (entry == null) {
          return;
      }
      entries.removeElement(entry);
  }
  
  public void deleteEntry(String id) {
      deleteEntry(getEntry(id));
  }
  
  public boolean isViewable(int entryNo) {
    Entry entry = (Entry) entries.elementAt(entryNo);
    return entry.isViewable();
  }
  
  public boolean isEditable(int entryNo, String lockKey) {
    Entry entry = (Entry) entries.elementAt(entryNo);
    return entry.isEditable(lockKey);
  }

  public String getKey(int entryNo) {
    Entry entry = (Entry) entries.elementAt(entryNo);
    return entry.getKey();
  }

  public String getEvent(int entryNo) {
    Entry entry = (Entry) entries.elementAt(entryNo);
    return entry.getEvent();
  }

  public Entry getEntry(String id) {
      int index = getIndex(id);
      if (index < 0) { return null; }
      return (Entry) entries.elementAt(index);
  }

  public Entry getEntry(int index) {
      return (Entry) entries.elementAt(index);
  }
  
  /**
   * Linear search by ID; id must be non-null because equals is called on it.
   */
  public int getIndex(String id) {
      for (int i = 0; i < entries.size(); i++) {
          if (id.equals(((Entry) entries.elementAt(i)).getUniqueId())) {
              return i;
          }
      }
      return -1;
  }

  public void setEvent(int entryNo, String event, String lockKey)
    throws WrongLockKey {
    Entry entry = (Entry) entries.elementAt(entryNo);
    if (!entry.isEditable(lockKey)) {
      throw new WrongLockKey();
    }
    entry.setEvent(event);
  }

  public int numOfEntries() {
    return entries.size();
  }

//
/// The following methods only count entries viewable by the current user
//

  public Entry getVisibleEntry(int index) {
      // For example, with entries [public A, another user's private B, public C], visible index 1
      // returns C.
      int numOfEntries = 0;
      for (Object o : entries) {
          Entry e = (Entry) o;
          if (!e.isViewable()) { continue; }
          if (index == numOfEntries) {
              return e;
          } else {
              numOfEntries++;
          }
      }
      return null;
  }

  public int getVisibleIndex(String id) {
      int index = 0;
      for (int i = 0; i < entries.size(); i++) {
          Entry e = (Entry) entries.get(i);
          if (!e.isViewable()) {
              continue;
          }
          if (id.equals(e.getUniqueId())) {
              return index;
          } else {
              index++;
          }
      }
      return -1;
  }

  public int numOfVisibleEntries() {
      int numOfEntries = 0;
      for (Object o : entries) {
          Entry e = (Entry) o;
          if (e.isViewable()) {
              numOfEntries++;
          }
      }
      return numOfEntries;
  }

  /**
   * Needed after key changes made outside addEntry, because only insertion keeps the order.
   */
  public void sortEntries() {
      SortUtil.bubbleSort(entries, SortUtil.comparableCompare);
  }

  public static class Entry implements Serializable, Comparable {
    static final long serialVersionUID = 902134998596034822L;

    /**
     * The key is the primary sort field, while the id alone decides equality.
     */
    String key;
    String event;
    String author;
    String id;
    String eventDetails;
    String lockKey;
    boolean publicEntry;

    public Entry() {

    }

    public Entry(String lockKey, String key, String event, boolean publicEntry) {
      this.lockKey = lockKey;
      this.key = key;
      this.event = event;
      this.author = new String(GUB.getGUB().getUserName());
      // The ID is the author's name plus the current milliseconds. Two entries by the same user
      // within one millisecond get equal IDs, and addEntry then returns the earlier one.
      this.id = author + System.currentTimeMillis();
      this.publicEntry = publicEntry;
    }

    public String toString() {
        return  "key = " + key + " author = " + author +
                " id = " + id + " event = " + event;
    }

    /**
     * The map keys match the names that setAttribute accepts, and publicEntry is boxed as a
     * Boolean.
     */
    public Map<String, Object> getAttributes() {
        Map<String, Object> attribs = new HashMap();
        attribs.put("lock_key", lockKey );
        attribs.put("key", key );
        attribs.put("event", event );
        attribs.put("event_details", eventDetails );
        attribs.put("author", author );
        attribs.put("id", id );
        attribs.put("public_entry", publicEntry );
        return attribs;
    }

    public void setAttribute(String name, Object value) {
        if ("lock_key".equals(name)) {
            lockKey = (String) value;
        } else if ("key".equals(name)) {
            key = (String) value;
        } else if ("event".equals(name)) {
            event = (String) value;
        } else if ("event_details".equals(name)) {
            eventDetails = (String) value;
        } else if ("author".equals(name)) {
            author = (String) value;
        } else if ("id".equals(name)) {
            id = (String) value;
        } else if ("public_entry".equals(name)) {
            publicEntry = (Boolean) value;
        }
    }

    /**
     * Copies every field except id and eventDetails, so the entry keeps its identity and its own
     * details.
     */
    public void sync(Entry entry) {
        lockKey = entry.lockKey;
        key = entry.key;
        event = entry.event;
        author = entry.author;
        publicEntry = entry.publicEntry;
    }

    public String getKey() {
      return key;
    }

    public String getEvent() {
      return event;
    }
    
    public String getEventDetails() {
      return eventDetails;
    }

    public String getAuthor() {
        return author;
    }

    public String getUniqueId() {
        return id;
    }

    public void setEvent(String event) {
      this.event = event;
    }
    
    public void setEventDetails(String details) {
      // Entry.setEventDetails changes no lock check; only EventLog's index-based methods test the
      // lock key.
      this.eventDetails = details;
    }

    public void setPublicEntry(boolean publicEntry) {
      this.publicEntry = publicEntry;
    }

    public boolean isPublicEntry() {
      return this.publicEntry;
    }

    /**
     * A null lock key only matches entries stored with a null lock key; otherwise the two strings
     * must be equal.
     */
    public boolean isDeleteable(String lockKey) {

      if (lockKey == null) {
        return (this.lockKey == null);
      }
      else {
        return (lockKey.equals(this.lockKey));
      }
    }

    public boolean isEditable(String lockKey) {
      return isDeleteable(lockKey);
    }

    public boolean isViewable() {
        if (!isPublicEntry()) {
            return (GUB.getGUB().getUserName().equals(author));
        }
        return true;
    }

    /**
     * Equality uses the ID alone, so deleteEntry's removeElement removes the stored entry with the
     * same ID even when it is a different object.
     */
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        return id.equals(((Entry) obj).getUniqueId());
    }

    /**
     * Entries without a key sort after those with one, and equal keys are ordered by ID. For
     * example, an entry keyed "b" compared with an unkeyed one returns -1.
     */
    public int compareTo(Object o) {
        if (!(o instanceof Entry) || (o == null)) {
            return -1;
        }
        Entry e = ((Entry) o);
        if ((e.getKey() == null) && (getKey() != null)) {
            return -1;
        }
        if (getKey() == null) {
             return (e.getKey() == null) ? 0 : 1;
        }
        if (getKey().equals(e.getKey())) {
            return getUniqueId().compareTo(e.getUniqueId());
        }
        return getKey().compareTo(e.getKey());
    }
  }
}
