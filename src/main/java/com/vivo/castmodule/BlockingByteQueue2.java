package com.vivo.castmodule;

import java.util.ArrayDeque;

/**
 * A FIFO of byte frames between a network thread and a codec thread. With a capacity set,
 * put() either waits for room or, in drop mode, throws out the oldest entry to make room.
 */
public class BlockingByteQueue2<E> {
    private final ArrayDeque<E> items = new ArrayDeque<>();
    private int capacity = Integer.MAX_VALUE;
    private boolean dropOldestWhenFull;

    public synchronized void setCapacity(boolean dropOldestWhenFull, int capacity) {
        this.dropOldestWhenFull = dropOldestWhenFull;
        this.capacity = capacity;
    }

    public synchronized void put(E item) throws InterruptedException {
        while (items.size() >= capacity) {
            if (dropOldestWhenFull) {
                items.pollFirst();
            } else {
                wait();
            }
        }
        items.addLast(item);
        notifyAll();
    }

    /** Adds without waiting, past the capacity if need be. */
    public synchronized void add(E item) {
        items.addLast(item);
        notifyAll();
    }

    /** Puts an item back at the head, to be taken next. */
    public synchronized void addFirst(E item) {
        items.addFirst(item);
        notifyAll();
    }

    /** Takes the head without waiting: null when empty. */
    public synchronized E poll() {
        E item = items.pollFirst();
        notifyAll();
        return item;
    }

    public synchronized E take() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        E item = items.pollFirst();
        notifyAll();
        return item;
    }

    /** Throws out up to count of the oldest entries. */
    public synchronized void dropOldest(int count) {
        for (int i = 0; i < count && !items.isEmpty(); i++) {
            items.pollFirst();
        }
        notifyAll();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
        notifyAll();
    }
}
