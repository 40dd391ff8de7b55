/**
 * Mode-1 controller that remaps key 25 to 0 on exitChildren and to 6 on release.
 */
public class MenuScene extends Controller {

	public MenuScene() {
		mode = 1;
	}

	public void exitChildren() {
		super.exitChildren();
		GameApp.getInstance().mapKey(25, 0);

	}

	public final void release() {
		super.release();
		GameApp.getInstance().mapKey(25, 6);
	}
}
