public class Handler extends BaseScreen2 {
    public Controller owner;

    public Handler(Controller controller) {
        // Only stores the controller; it does not call addChild on it.
        this.owner = controller;
    }
}
