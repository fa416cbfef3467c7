package com.quabevan.codybones;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * PriorityQueue whose single operations are synchronized, since the timer thread and the UI thread both use the timer queues.
 */
public class PriorityQueueSem<E> extends PriorityQueue<E> {

	/**
	 * Only the single calls below are locked. A peek followed by a poll is two steps, so another
	 * thread may act between them.
	 */
	public PriorityQueueSem(int initialCapacity, Comparator<? super E> comparator) {
		super(initialCapacity, comparator);
	}

	@Override
	public synchronized boolean add(E e) {
		return super.add(e);
	}

	@Override
	public synchronized boolean remove(Object o) {
		return super.remove(o);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized E peek() {
		return super.peek();
	}

	@Override
	public synchronized E poll() {
		return super.poll();
	}

}
