/*
 * Keeps in memory a contact list loaded from a ContactSource, plus per-jid presences and decoded
 * avatar bitmaps. Each contact change is written to the source first, and the cache is changed
 * only when the source reports success. Listeners are then notified after the contact lock is
 * released, so a callback that reads the repository cannot deadlock on that lock. Presence reads
 * never touch the contact lock. Avatars are decoded from cached vCard bytes on first request and
 * then served from the bitmap map.
 */
package com.valdadex.sip.service.xmpp.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valdadex.sip.service.xmpp.ContactListener;
import com.valdadex.sip.service.xmpp.ContactRepositoryApi;
import com.valdadex.sip.service.xmpp.ContactSource;
import com.valdadex.sip.service.xmpp.VCardData;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppContactList;
import com.valdadex.sip.service.xmpp.XmppPresence;
import com.valdadex.sip.service.xmpp.XmppUri;
import com.jalvatra.util.Log2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Cache of contacts, presences and avatars. Contacts are guarded by lock and loaded lazily from
 * source. Presences are guarded by presencesLock, vCards and avatars by avatarLock. Listeners are
 * notified after the locks are released.
 */
public final class ContactRepository implements ContactRepositoryApi {

  /**
   * Iteration walks a snapshot of the set, so a listener may add or remove listeners during a
   * callback. Adding the same listener twice registers it once.
   */
  private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
  private final Object lock = new Object();
  private final ReentrantReadWriteLock presencesLock = new ReentrantReadWriteLock();
  private final Map presences = new HashMap();
  private final ReentrantReadWriteLock avatarLock = new ReentrantReadWriteLock();
  private final Map vCards = new HashMap();
  private final Map avatars = new HashMap();
  /**
   * Must be set before the first contact access, since ensureLoaded calls it whenever contacts is
   * null.
   */
  private ContactSource source;
  /**
   * Null means the contact list is not loaded yet. It is rebuilt from source by ensureLoaded under
   * lock.
   */
  private XmppContactList contacts;

  public final void setSource(ContactSource source) {
    this.source = source;
  }

  @Override
  public final void addListener(ContactListener contactListener) {
    listeners.add(contactListener);
  }

  @Override
  public final void removeListener(ContactListener contactListener) {
    listeners.remove(contactListener);
  }

  @Override
  public final XmppContact[] getContacts() {
    XmppContact[] result;
    synchronized (lock) {
      ensureLoaded();
      result = contacts.toContactArray();
    }
    return result;
  }

  @Override
  public final XmppContact getContact(String contactId) {
    XmppContact contact;
    synchronized (lock) {
      ensureLoaded();
      contact = findContact(contactId);
    }
    return contact;
  }

  /**
   * Linear scan comparing each contact's URI jid with contactId. It returns the first match, or
   * null if none matches. Callers must hold lock and have loaded contacts.
   */
  final XmppContact findContact(String contactId) {
    Iterator it = contacts.iterator();
    while (it.hasNext()) {
      XmppContact contact = (XmppContact) it.next();
      if (contact.getUri().getJid().equals(contactId)) {
        return contact;
      }
    }
    return null;
  }

  private void ensureLoaded() {
    if (contacts == null) {
      contacts = source.loadContacts();
    }
  }

  /**
   * Throws IllegalStateException if the contact is already cached, and a plain Exception if the
   * source returns null. In both cases the cache and listeners are left untouched.
   */
  public final void addContact(XmppContact c) throws Exception {
    String.format("XMPP contacts - adding contact: %s", c);
    Log2.ping();
    synchronized (lock) {
      ensureLoaded();
      if (contacts.contains(c)) {
        throw new IllegalStateException("Contact already exists");
      }
      XmppContact added = source.insertContact(c);
      if (added == null) {
        throw new Exception();
      }
      // Caches the object returned by the source, not the argument, so whatever the source filled
      // in is what later reads see.
      contacts.add(added);
      String.format("XMPP contacts - contact added: %s", c);
      Log2.ping();
    }
    notifyContactsChanged();
  }

  public final void deleteContact(String user) {
    int removed = 1;
    // A probe contact built from the jid alone, so contains and remove depend on how XmppContact
    // equality treats a contact with only a URI.
    XmppContact contact = new XmppContact(XmppUri.parse(user));
    String.format("XMPP contacts - deleting contact: %s", contact);
    Log2.ping();
    synchronized (lock) {
      ensureLoaded();
      if (contacts.contains(contact)) {
        if (source.deleteContact(contact)) {
          contacts.remove(contact);
          String.format("XMPP contacts - contact deleted: %s", contact);
          Log2.ping();
        } else {
          removed = 0;
        }
      } else {
        Log2.logDebug(String.format("XMPP contacts - contact not found: %s", contact));
        removed = 0;
      }
    }
    // Listeners hear nothing when the contact was missing or when the source refused the delete.
    if (removed != 0) {
      notifyContactsChanged();
    }
  }

  /**
   * The cached entry is replaced only after the source accepts the update. With notify false, the
   * change happens silently and no listener is called.
   */
  public final void updateContact(XmppContact c, boolean notify) throws Exception {
    String.format("XMPP contacts - updating contact: %s", c);
    Log2.check();
    synchronized (lock) {
      ensureLoaded();
      int pos = contacts.indexOf(c);
      if (pos < 0) {
        throw new IllegalStateException("Contact doesn't exists");
      }
      boolean ok = source.updateContact(c);
      if (ok) {
        contacts.set(pos, c);
        String.format("XMPP contacts - contact updated: %s", c);
        Log2.ping();
      } else {
        throw new Exception();
      }
    }
    if (notify) {
      notifyContactUpdated(c);
    }
  }

  public final void reload() {
    Log2.ping();
    synchronized (lock) {
      contacts = null;
      ensureLoaded();
    }
    notifyContactsChanged();
  }

  /**
   * The source is rewritten first and then reread, so the cache holds what the source returns
   * after replaceContacts, which may differ from nlist.
   */
  public final void replaceContactList(XmppContactList nlist) {
    Log2.ping();
    synchronized (lock) {
      source.replaceContacts(nlist);
      contacts = null;
      ensureLoaded();
    }
    notifyContactsChanged();
  }

  private void notifyContactUpdated(XmppContact contact) {
    Iterator it = listeners.iterator();
    while (it.hasNext()) {
      ((ContactListener) it.next()).onContactUpdated(contact);
    }
  }

  private void notifyContactsChanged() {
    Iterator it = listeners.iterator();
    while (it.hasNext()) {
      ((ContactListener) it.next()).onContactsChanged();
    }
  }

  @Override
  public final XmppPresence getPresence(XmppContact contact) {
    Lock lock = presencesLock.readLock();
    lock.lock();
    try {
      return presenceOf(contact.getUri().getJid());
    } finally {
      lock.unlock();
    }
  }

  @Override
  public final XmppPresence getPresenceByJid(String jid) {
    Lock lock = presencesLock.readLock();
    lock.lock();
    try {
      return presenceOf(jid);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public final Bitmap getAvatar(String jid) {
    Bitmap cached = null;
    Lock lock = avatarLock.readLock();
    lock.lock();
    try {
      cached = (Bitmap) avatars.get(jid);
    } finally {
      lock.unlock();
    }
    // A miss under the read lock falls through to loadAvatar, which takes the write lock and
    // decodes the bitmap.
    return cached == null ? loadAvatar(jid) : cached;
  }

  private Bitmap loadAvatar(String jid) {
    Bitmap bitmap;
    Lock lock = avatarLock.writeLock();
    lock.lock();
    try {
      VCardData vcard = (VCardData) vCards.get(jid);
      // With no vCard for the jid, the result is null and nothing is cached, so a vCard that
      // arrives later can still yield a bitmap.
      if (vcard == null) {
        bitmap = null;
      } else {
        byte[] data = vcard.getAvatarData();
        if (data == null) {
          String.format("XMPP contacts - no avatar data in vCard for jid: %s", jid);
          Log2.ping();
          avatars.put(jid, null);
          bitmap = null;
        } else {
          Bitmap tmp = decodeAvatar(data);
          // An undecodable image is not stored, so the next request tries the decode again.
          if (tmp == null) {
            bitmap = null;
          } else {
            String.format("XMPP contacts - bitmap created: %s", jid);
            Log2.ping();
            avatars.put(jid, tmp);
            bitmap = tmp;
          }
        }
      }
      return bitmap;
    } finally {
      lock.unlock();
    }
  }

  private static Bitmap decodeAvatar(byte[] data) {
    Bitmap bitmap = null;
    try {
      // BitmapFactory returns null for data it cannot decode. Catching Throwable also covers an
      // OutOfMemoryError on a large image.
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    } catch (Throwable th) {
      Log2.logDebug(String.format("Error while creating bitmap from byte array: %s", th));
    }
    return bitmap;
  }

  public final void setPresence(String jid, XmppPresence status) {
    Lock w = presencesLock.writeLock();
    w.lock();
    try {
      presences.put(jid, status);
    } finally {
      w.unlock();
    }
    // The result is discarded, but the call takes the contact lock and loads the contact list if
    // it is not loaded yet.
    getContact(jid);
    Iterator i = listeners.iterator();
    while (i.hasNext()) {
      ((ContactListener) i.next()).onPresenceChanged();
    }
  }

  /**
   * Stores the whole batch under a single write lock, keyed by each presence's own jid. No
   * listener is notified.
   */
  final void setPresences(Vector updates) {
    Lock lock = presencesLock.writeLock();
    lock.lock();
    try {
      Iterator i = updates.iterator();
      while (i.hasNext()) {
        XmppPresence presence = (XmppPresence) i.next();
        presences.put(presence.getJid(), presence);
      }
    } finally {
      lock.unlock();
    }
  }

  private XmppPresence presenceOf(String jid) {
    XmppPresence existing = (XmppPresence) presences.get(jid);
    // An unknown jid gets a fresh presence with code -1 and empty text instead of null, so callers
    // need not check for null. Callers must hold the presence read lock.
    return existing == null ? new XmppPresence(jid, -1, "") : existing;
  }

  /**
   * Empties only the presences. Contacts, vCards and avatars stay cached.
   */
  public final void clear() {
    Log2.ping();
    Lock lock = presencesLock.writeLock();
    lock.lock();
    try {
      presences.clear();
    } finally {
      lock.unlock();
    }
    Iterator it = listeners.iterator();
    while (it.hasNext()) {
      ((ContactListener) it.next()).onPresencesCleared();
    }
  }
}
