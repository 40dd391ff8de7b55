/**
 * Last-in first-out chain of Controllers linked through their parent field. append locks a
 * controller and makes it the head, pointing at the previous head. pop unlinks the head, unlocks
 * it and makes its parent the new head. tail stays the earliest controller still held, and size
 * counts entries.
 */
public final class LinkedQueue {
    public Controller head;
    public Controller tail;
    public int size;

    public final void append(Controller controller) {
        controller.lock();
        if (this.tail == null) {
            this.tail = controller;
            this.head = controller;
        } else {
            controller.parent = this.head;
            this.head = controller;
        }
        
        ++size;
    }
    
    public final void pop() {
        Controller controller = head;
        if (controller != null) {
            // The last remaining entry clears both ends; pop on an empty chain does nothing.
            if (controller == tail) {
                head = null;
                tail = null;
            } else {
                head = controller.parent;
                controller.parent = null;
            }
            
            controller.unlock();
            --size;
        }
    }
}
