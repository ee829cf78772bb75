/*
 * First-in, first-out buffer that drops its oldest element when an add finds it at capacity.
 */
package prilaren.com.pack.helper.click;

import java.util.ArrayList;
import java.util.LinkedList;

public class FixedSizeQueue<E> {
    public FixedSizeQueue(int capacity) {
        this.capacity = capacity;
    }

    private final LinkedList<E> items = new LinkedList<>();

    private int capacity;

    /**
     * Returns a new list, so changes to it do not reach the queue.
     */
    public ArrayList<E> toList() {
        return new ArrayList<>(items);
    }

    public void add(E item) {
        // With a capacity of 0 or less, the queue still keeps one element, because poll runs
        // before offer.
        if (items.size() >= capacity) {
            items.poll();
        }
        items.offer(item);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            sb.append(items.get(i));
            sb.append(" ");
        }
        return sb.toString();
    }
}
