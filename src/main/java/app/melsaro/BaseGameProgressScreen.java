/*
 * Abstract game screen adding a canStart() query that concrete screens must answer.
 */
package app.melsaro;

public abstract class BaseGameProgressScreen extends BaseGameScreen {
    public abstract boolean canStart();
}
