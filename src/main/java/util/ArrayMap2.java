/*
 * Implements Map with one array that holds each key at an even index and its value at the next odd
 * index. Lookups scan that array with equals, and the array is reallocated on every insert or
 * removal. A null array and a zero-length one both count as empty. put, putAll and setValue reject
 * null keys or values. keySet, values and entrySet return unmodifiable snapshots, but each entry
 * in entrySet reads the live array through a stored index.
 */
package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ArrayList/Array-based Map implementation.
 * <p>Keys and values are stored alternately in one array.
 * <p>In theory, lookups and updates should be done in O(n) (linear time).
 * <p>Does not accept <code>null</code> as key or value of a mapping.
 *
 * @param <K> the type of keys
 * @param <V> the type of values
 */
public final class ArrayMap2<K, V> implements Map<K, V> {

  /**
   * Its length is even, with the key at 2k and its value at 2k+1. It is null after clear or after
   * removing the last pair.
   */
  public Object[] pairs;

  @Override
  public void clear() {
    this.pairs = null;
  }

  @Override
  public boolean containsKey(Object key) {
    return indexOf(key) >= 0;
  }

  @Override
  public boolean containsValue(Object value) {
    if (isEmpty() || (null == value))
      return false;
    // The loop starts at 1 and steps by 2, so only value slots are compared.
    for (int i = 1; i < pairs.length; i += 2)
      if (value.equals(pairs[i]))
        return true;
    return false;
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    if (isEmpty())
      return Collections.<Map.Entry<K, V>>emptySet();

    // may be out of date with regards to pairs!:
    final LinkedHashSet<Map.Entry<K, V>> entries = new LinkedHashSet<Map.Entry<K, V>>();
    for (int i = 0; i < pairs.length; i += 2)
      entries.add(new IndexedEntry(i));

    return Collections.<Map.Entry<K, V>>unmodifiableSet(entries);
  }


  /**
   * Returns the index of the key in the pairs array, or -1 if it is absent.
   */
  public final int indexOf(Object key) {
    // A null key can't be stored, so it is reported as absent without any comparison.
    if (isEmpty() || null == key)
      return -1;

    for (int i = 0; i < pairs.length; i += 2)
      if (key.equals(pairs[i]))
        return i;

    return -1;
  }

  @SuppressWarnings("unchecked")
  @Override
  public V get(Object key) {
    final int idx = indexOf(key);
    // put, putAll and setValue reject null values, so a null here means the key was not found.
    return (idx < 0) ? null :
        (V) pairs[idx + 1];
  }

  @Override
  public boolean isEmpty() {
    return (null == this.pairs || 0 == this.pairs.length);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Set<K> keySet() {
    if (isEmpty())
      return Collections.<K>emptySet();

    final LinkedHashSet<K> keys = new LinkedHashSet<K>();
    for (int i = 0; i < pairs.length; i += 2)
      keys.add((K) pairs[i]);

    return Collections.<K>unmodifiableSet(keys);
  }

  @SuppressWarnings("unchecked")
  @Override
  public V put(K key, V value) {
    if ((null == key) || (null == value))
      throw new NullPointerException(
          "Key or value must not be null.");

    if (null == this.pairs) {
      // new map
      this.pairs = new Object[]{key, value};
      return null;
    }

    final int idx = indexOf(key);
    if (idx < 0) {
      // key does not exist in map.
      Object[] old = this.pairs;
      int oldLength = old.length;
      // The array grows by exactly one pair. For example, with 3 pairs (length 6) the new array
      // has length 8, the key goes to index 6 and the value to index 7.
      this.pairs = new Object[oldLength + 2];
      System.arraycopy(old, 0, this.pairs, 0, oldLength);
      this.pairs[oldLength] = key;
      this.pairs[oldLength + 1] = value;
      return null;
    }

    // key already exists in map.
    final V ret = (V) this.pairs[idx + 1];
    // For an existing key, the value is replaced in place, the length stays the same and the old
    // value is returned.
    this.pairs[idx + 1] = value;
    return ret;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void putAll(Map<? extends K, ? extends V> map) {
    // For an empty map, pairs is sized to twice map.size() and filled in the source's iteration
    // order. No duplicate check is needed because a Map's keys are unique.
    if ((null == this.pairs) || (0 == this.pairs.length)) {
      this.pairs = new Object[map.size() << 1];
      int i = 0;
      for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
        if ((null == entry.getKey()) || (null == entry.getValue()))
          throw new NullPointerException(
              "Key or value must not be null.");
        this.pairs[i++] = entry.getKey();
        this.pairs[i++] = entry.getValue();
      }
      return;
    }

    final int oldLength = this.pairs.length;
    // This is the max. new length
    final int newMaxLength = oldLength + (map.size() << 1);
    Object[] newPairs = new Object[newMaxLength];
    System.arraycopy(this.pairs, 0, newPairs, 0, oldLength);
    int idx = oldLength;
    for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
      if ((null == entry.getKey()) || (null == entry.getValue()))
        throw new NullPointerException(
            "Key or value must not be null.");
      // indexOf scans the old this.pairs, not newPairs. A key that already exists is overwritten
      // in the copy at the same position and takes no new slot.
      final int pos = indexOf(entry.getKey());
      if (pos >= 0) {
        // put new value
        newPairs[pos + 1] = entry.getValue();
        continue;
      }

      newPairs[idx++] = entry.getKey();
      newPairs[idx++] = entry.getValue();
    }

    // All entries processed, check if too much memory is allocated:
    if (idx < newMaxLength) {
      // Oh no, there are too many empty values in the array
      final Object[] shorter = new Object[idx];
      // For example, an old length of 4 merged with 3 entries, 1 of them already present, gives
      // newMaxLength 10. idx ends at 8, so the array is trimmed to 8.
      System.arraycopy(newPairs, 0, shorter, 0, idx);
      newPairs = shorter;
    }

    // In this branch, pairs is replaced only after the loop, so a NullPointerException during the
    // loop leaves the map unchanged.
    this.pairs = newPairs;
  }

  @SuppressWarnings("unchecked")
  @Override
  public V remove(Object key) {
    final int idx = indexOf(key);
    if (idx < 0)
      return null;

    final V ret = (V) this.pairs[idx + 1];

    final int len = this.pairs.length;
    // Removing the only pair resets pairs to null, the same empty state that clear produces.
    if (2 == len)
      this.pairs = null;

    else {
      final Object[] newPairs = new Object[len - 2];
      System.arraycopy(this.pairs, 0, newPairs, 0, idx);
      // Everything after the removed pair moves down by two. For example, removing index 2 from
      // length 6 copies slots 4 and 5 to 2 and 3 (a count of 6-2-2=2).
      System.arraycopy(this.pairs, idx + 2, newPairs, idx,
          len - idx - 2);
      this.pairs = newPairs;
    }

    return ret;
  }

  @Override
  public int size() {
    return (null == this.pairs) ? 0 : this.pairs.length >> 1;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Collection<V> values() {
    if (isEmpty())
      return Collections.<V>emptySet();

    final ArrayList<V> result = new ArrayList<V>(
        this.pairs.length >> 1);
    for (int i = 1; i < pairs.length; i += 2)
      result.add((V) this.pairs[i]);

    return Collections.<V>unmodifiableList(result);
  }


  /**
   * <code>IndexedEntry</code> is not serializable.
   */
  public final class IndexedEntry implements Map.Entry<K, V> {

    /**
     * This is the even index of the key in pairs when the entry was created. getKey, getValue and
     * setValue read and write pairs through it.
     */
    public final int index;

    /**
     * Constructor.
     *
     * @param index index in pairs array.
     */
    public IndexedEntry(int index) {
      this.index = index;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K getKey() {
      return (K) pairs[this.index];
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getValue() {
      return (V) pairs[this.index + 1];
    }

    @SuppressWarnings("unchecked")
    @Override
    public V setValue(V value) {
      if (null == value)
        throw new NullPointerException(
            "Key or value must not be null.");
      final V ret = getValue();
      pairs[this.index + 1] = value;
      return ret;
    }

    @Override
    public boolean equals(final Object other) {
      // Only IndexedEntry objects of any ArrayMap2 compare equal, by key and value. hashCode uses
      // only the key, so equal entries still hash alike.
      if (!(other instanceof ArrayMap2<?, ?>.IndexedEntry))
        return false;
      final IndexedEntry entry = (IndexedEntry) other;
      return getKey().equals(entry.getKey()) && getValue().equals(entry.getValue());
    }

    @Override
    public int hashCode() {
      return getKey().hashCode();
    }
  }
}
