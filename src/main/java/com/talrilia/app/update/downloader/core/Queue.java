/*
 * Declares the queue operations on top of Collection: inserting with add or offer, and reading or
 * removing the head.
 */
package com.talrilia.app.update.downloader.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {

    public abstract boolean add(E e);

    public abstract E element();

    public abstract boolean offer(E e);

    public abstract E peek();

    public abstract E poll();

    public abstract E remove();
}
