package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.macros;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * A HashSet that can also be read as a List, so that it serves readers of either kind. Indexes follow the
 * iteration order of the set; an element added at an index goes into the set like any other.
 *
 * @param <T> element type
 */
class ListImplementingHashSet<T> extends HashSet<T> implements List<T> {

  private List<T> asList() {
    return new ArrayList<>(this);
  }

  @Override
  public T get(int index) {
    return asList().get(index);
  }

  @Override
  public T set(int index, T element) {
    T previous = remove(index);
    add(element);
    return previous;
  }

  @Override
  public void add(int index, T element) {
    add(element);
  }

  @Override
  public T remove(int index) {
    T element = get(index);
    remove(element);
    return element;
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> elements) {
    return addAll(elements);
  }

  @Override
  public int indexOf(Object element) {
    return asList().indexOf(element);
  }

  @Override
  public int lastIndexOf(Object element) {
    return indexOf(element);
  }

  @Override
  public ListIterator<T> listIterator() {
    return asList().listIterator();
  }

  @Override
  public ListIterator<T> listIterator(int index) {
    return asList().listIterator(index);
  }

  @Override
  public List<T> subList(int fromIndex, int toIndex) {
    return asList().subList(fromIndex, toIndex);
  }
}
