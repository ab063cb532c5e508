// Small working replacement for the LuckyWheel library's slice model: not the original code.
// One slice of rubikstudio.library.LuckyWheelView: its colour and its icon.
package rubikstudio.library.a;

public class LuckyItem {
    /** ARGB colour of the slice. */
    public final int color;
    /** Drawable resource id of the slice's icon. */
    public final int icon;

    public LuckyItem(int color, int icon) {
        this.color = color;
        this.icon = icon;
    }
}
