/**
 * Supplies the game as a new GameApp, typed as Game2.
 */
public final class GameFactory
{
	public static Game2 create()
	{
		return new GameApp();
	}
}
