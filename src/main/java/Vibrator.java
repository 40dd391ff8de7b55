/*
 * Vibrates the device through the MIDP Display of the game's MIDlet, but only while vibration is
 * enabled.
 */
import javax.microedition.lcdui.Display;

public final class Vibrator
{
    public boolean vibrationEnabled;

    /**
     * Lazily creates one instance, kept on GameHolder's vibrator field.
     */
    public static Vibrator getInstance()
    {
        if (GameHolder.getInstance().vibrator == null)
        {
            GameHolder.getInstance().vibrator = new Vibrator();
        }
        return GameHolder.getInstance().vibrator;
    }

    public final void vibrate(int duration)
    {
        if (this.vibrationEnabled)
        {
            Display.getDisplay(GameHolder.getInstance().midlet).vibrate(duration);
        }
    }

    public final void stopVibration()
    {
        // In MIDP, a vibrate duration of 0 stops any running vibration.
        vibrate(0);
    }

    public final void setVibrationEnabled(boolean enabled)
    {
        // Setting the current value again does nothing.
        if (this.vibrationEnabled != enabled)
        {
            this.vibrationEnabled = enabled;
            if (!enabled)
            {
                stopVibration();
            }
        }
    }
}
