public final class ListCursor {

    public LinkedQueue queue;

    public final Controller current() {
        return queue.head;
    }

    public final void append(Controller action) {
        queue.append(action);
    }

    public final void advance() {
        queue.pop();
    }

    /**
     * Pops once before checking, so at least one pop happens even when the queue is empty.
     */
    public final void skipAll() {
        do {
            queue.pop();
        } while (current() != null);
    }

    public ListCursor(LinkedQueue queue) {
        this.queue = queue;
    }
}
