/*
 * Draws a loading progress bar that fills as GameMidlet.loadedCount approaches
 * GameMidlet.totalCount; creating it registers it as GameMidlet.loadingCanvas and starts a thread
 * on GameMidlet.instance, and it redraws when other code calls repaint on it, as ImageLoader does.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class LoadingCanvas extends Canvas {
    private int barWidth;

    LoadingCanvas() {
        // Registered before the thread starts so repaints from that thread reach this canvas.
        GameMidlet.loadingCanvas = this;
        // Screens narrower than 110 pixels get a 50-pixel bar, others 100.
        barWidth = getWidth() < 110 ? 50 : 100;
        GameMidlet.thread = new Thread(GameMidlet.instance);
        GameMidlet.thread.start();

        try {
            setFullScreenMode(true);
        } catch (Throwable e) {
            // Fail silently
            return;
        }
    }

    protected final void showNotify() {
    }

    protected final void paint(Graphics g) {
        g.setColor(0x32, 0x68, 0x9b);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x96, 0xc4, 0xef);
        g.drawRect(
            getWidth() / 2 - (barWidth / 2 + 2),
            getHeight() / 2,
            barWidth + 4,
            6
        );
        // Math.max keeps the divisor at least 1 before the total is known: 30 of 120 gives 25%,
        // and the fill is 30 * 100 / 120 + 1 = 26 pixels on a 100-pixel bar.
        String percentText = GameMidlet.loadedCount * 100 / Math.max(GameMidlet.totalCount, 1) + "%";
        // Right-aligned to the frame's right edge by subtracting the text width.
        GameMidlet.drawText(
            percentText,
            getWidth() / 2 + (barWidth / 2 + 2) - GameMidlet.textWidth(percentText),
            getHeight() / 2 + 9,
            g
        );
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        g.fillRect(
            getWidth() / 2 - barWidth / 2,
            getHeight() / 2 + 2,
            GameMidlet.loadedCount * barWidth / Math.max(GameMidlet.totalCount, 1) + 1,
            3
        );
        // Anchor 3 is HCENTER|VCENTER, centring the splash image horizontally on the right end of
        // the fill.
        g.drawImage(
            GameMidlet.splashImage,
            getWidth() / 2 - barWidth / 2 + GameMidlet.loadedCount * barWidth / Math.max(GameMidlet.totalCount, 1) + 1,
            getHeight() / 2,
            3
        );
    }
}
