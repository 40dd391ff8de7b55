/**
 * A mode-2 controller that ties a secondary sound stream to its lifetime. It acquires the stream
 * on activation unless its phase is 4, and releases it on release. It reports ready only when the
 * base controller is ready and any secondary stream held is ready.
 */
public class GameplayScreen extends Controller
{
	public GameplayScreen()
	{
		this.mode = 2;
	}
	
	public void acquireSecondaryStream()
	{
		GameApp.getInstance().soundController.sounds.acquireSecondary();
	}
	
	public void release()
	{
		super.release();
		GameApp.getInstance().soundController.sounds.releaseSecondary();
	}
	
	public boolean isReady()
	{
		boolean ready = true;
		final StreamPool pool = GameApp.getInstance().soundController.sounds;
		if (pool.hasSecondary())
		{
			ready = pool.isSecondaryReady();
		}
		return super.isReady() && ready;
	}
	
	public void activate()
	{
		super.activate();
		if (this.phase != 4)
		{
			this.acquireSecondaryStream();
		}
	}
}
