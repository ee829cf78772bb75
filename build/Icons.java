// Placeholder icons for the icon-only controls: one 56 px PNG (28dp at xhdpi) per word and state, a solid
// rounded square in the colour of the control's kind with its word on it, into src/main/res/drawable-xhdpi;
// words the code selects or disables get _n/_on/_off PNGs and a selector drawable/ic_<name>.xml over them.
// Run from the project root: java build/Icons.java
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/**
 * Each ICONS entry has three colon-separated fields, or four when it ends in "s". Its third field
 * must name a KINDS row, because draw looks the kind up there. A colon inside a word would add a
 * field, so the ratio words use U+2236 instead.
 */
public class Icons {
    // kind: fill, text
    static final String[][] KINDS = {{"nav", "1E5FD0", "FFFFFF"}, {"ok", "1E8A3E", "FFFFFF"}, {"no", "C62828", "FFFFFF"},
            {"tool", "455A64", "FFFFFF"}, {"pro", "F5B700", "202020"}, {"on", "00BCD4", "0B1F2A"}, {"off", "D5D8DC", "8C939B"}};
    // name:word:kind, then ":s" for a selector (selected and disabled looks); "Off|On" words differ when selected (also when disabled)
    static final String[] ICONS = {"back:Back:nav", "home:Home:nav", "next:Next:nav:s", "done:Done:ok:s", "add:Add:ok",
            "download:Download:ok", "cancel:Cancel:no:s", "close:Close:no", "delete:Delete:no:s", "undo:Undo:tool:s",
            "redo:Redo:tool:s", "help:Help:tool", "hint:Hint:tool", "learn:Learn:tool", "settings:Settings:tool:s",
            "compare:Compare:tool", "hide:Hide:tool:s", "erase:Erase:tool:s", "restore:Restore:tool:s",
            "invert:Invert:tool:s", "smart:Smart:tool:s", "auto:Auto:tool:s", "brush:Brush:tool:s", "quick:Quick:tool:s",
            "removal:Removal:tool:s", "clone:Clone:tool:s", "stamp:Stamp:tool:s", "black:Black:tool", "white:White:tool",
            "clear:Clear:tool", "picker:Picker:tool", "colors:Colors:tool:s", "menu:Menu:tool:s", "camera:Camera:tool",
            "search:Search:tool", "more:More:tool", "fav:Fav:tool", "reset:Reset:tool", "magic:Magic:tool",
            "face:Face:tool", "plus:+:tool", "minus:\u2212:tool", "left:Left:tool:s", "center:Center:tool:s",
            "right:Right:tool:s", "rotx:Rot X:tool", "roty:Rot Y:tool", "rotz:Rot Z:tool", "font:Font:tool:s",
            "color:Color:tool:s", "stroke:Stroke:tool:s", "shadow:Shadow:tool:s", "spacing:Spacing:tool:s",
            "bg:BG:tool:s", "alpha:Alpha:tool:s", "expand:Expand:tool:s", "store:Store:tool", "manage:Manage:tool",
            "recent:Recent:tool:s", "custom:Custom:tool:s", "switch:Off|On:tool:s", "sel:\u2713:tool:s",
            "vip:VIP:pro", "sale:Sale:pro", "gift:Gift:pro", "ad:Ad:pro", "free:Free:pro", "new:New:pro", "watermark:Watermark:pro",
            "ratio_free:Free:tool", "ratio_11:1\u22361:tool", "ratio_12:1\u22362:tool", "ratio_32:3\u22362:tool",
            "ratio_34:3\u22364:tool", "ratio_43:4\u22363:tool", "ratio_45:4\u22365:tool", "ratio_54:5\u22364:tool",
            "ratio_916:9\u223616:tool", "ratio_169:16\u22369:tool"};

    public static void main(String[] args) throws Exception {
        // Both paths are relative to the working directory, so they only land in the project when
        // run from its root; mkdirs creates any missing folders and leaves existing ones alone.
        File png = new File("src/main/res/drawable-xhdpi"), xml = new File("src/main/res/drawable");
        png.mkdirs();
        xml.mkdirs();
        for (String icon : ICONS) {
            // f.length is 3 for a plain icon and 4 for a selector, so the length test below
            // decides which files are written.
            String[] f = icon.split(":");
            // The bar is escaped because split takes a regex. word[0] is the normal and disabled
            // text, and the last element is the selected text; for "switch" that gives "Off" on _n
            // and _off and "On" on _on, while single words repeat on all three.
            String[] word = f[1].split("\\|");
            if (f.length < 4) {
                draw(new File(png, "ic_" + f[0] + ".png"), word[0], f[2]);
                continue;
            }
            draw(new File(png, "ic_" + f[0] + "_n.png"), word[0], f[2]);
            // Selected images always use the "on" colours and disabled ones the "off" colours,
            // whatever the entry's own kind.
            draw(new File(png, "ic_" + f[0] + "_on.png"), word[word.length - 1], "on");
            draw(new File(png, "ic_" + f[0] + "_off.png"), word[0], "off");
            // Android uses the first item whose states all match, so the order matters:
            // disabled-and-selected, then disabled, then selected, then the stateless default
            // last. Single-word icons skip the first item, so a disabled selected control shows
            // _off. %1$s puts f[0] into every item.
            Files.writeString(new File(xml, "ic_" + f[0] + ".xml").toPath(), String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
                    + (word.length > 1 ? "    <item android:state_enabled=\"false\" android:state_selected=\"true\" android:drawable=\"@drawable/ic_%1$s_on\"/>\n" : "")
                    + "    <item android:state_enabled=\"false\" android:drawable=\"@drawable/ic_%1$s_off\"/>\n"
                    + "    <item android:state_selected=\"true\" android:drawable=\"@drawable/ic_%1$s_on\"/>\n"
                    + "    <item android:drawable=\"@drawable/ic_%1$s_n\"/>\n</selector>\n", f[0]));
        }
    }

    static void draw(File out, String word, String kind) throws Exception {
        // An unknown kind leaves the stream empty, and get() then throws NoSuchElementException.
        String[] k = java.util.Arrays.stream(KINDS).filter(r -> r[0].equals(kind)).findFirst().get();
        // ARGB keeps the pixels outside the rounded corners transparent.
        BufferedImage img = new BufferedImage(56, 56, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Color(int) ignores the top byte, so the six-digit hex gives an opaque colour.
        g.setColor(new Color(Integer.parseInt(k[1], 16)));
        // The 16 px arc width and height give corners with an 8 px radius.
        g.fillRoundRect(0, 0, 56, 56, 16, 16);
        // The font starts at 22 and shrinks by one until the word is at most 52 px wide, leaving 2
        // px on each side. The decrement to 8 ends the loop before another setFont, so the
        // smallest size set is 9, and a word still wider than 52 px at that size is drawn anyway.
        int size = 22;
        do {
            g.setFont(new Font("DejaVu Sans Condensed", Font.BOLD, size));
        } while (g.getFontMetrics().stringWidth(word) > 52 && --size > 8);
        FontMetrics m = g.getFontMetrics();
        g.setColor(new Color(Integer.parseInt(k[2], 16)));
        // x centres the measured width. y places the baseline so the line box is centred; with
        // height 26 and ascent 20, for example, y = 15 + 20 = 35.
        g.drawString(word, (56 - m.stringWidth(word)) / 2f, (56 - m.getHeight()) / 2f + m.getAscent());
        ImageIO.write(img, "png", out);
    }
}
