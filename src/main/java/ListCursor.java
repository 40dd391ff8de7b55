public final class ListCursor {

    public LinkedQueue list;

    public final Controller current() {
        return list.head;
    }

    public final void set(Controller action) {
        list.append(action);
    }

    public final void advance() {
        list.pop();
    }

    /**
     * Pops once before checking, so at least one pop happens even when the list is empty.
     */
    public final void skipAll() {
        do {
            list.pop();
        } while (current() != null);
    }

    public ListCursor(LinkedQueue queue) {
        list = queue;
    }
}
