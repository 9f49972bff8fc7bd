/*
 * Builds every UI object through static methods that read GuiMode.getMode() on each call. In SWING
 * mode a Swing implementation is tried first, and any Throwable from its construction, such as an
 * error from a missing Swing class, is caught so control falls through to the AWT implementation.
 * The AWT implementation is also what every other mode gets. Most failures are dropped silently,
 * but createConfiguredFrame and createImageButton print the stack trace before falling back.
 * Several factories also translate arguments or configure the result per toolkit: grid codes,
 * label flags, echo characters, fonts and button sizing. The class holds no state, so a change of
 * mode affects only later calls.
 */
package unnamed;

import com.zerog.ia.api.priv.ZGInstallPanelProxy;
import com.zerog.ia.installer.util.InstallFrameConfigurator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ComponentFactory implements UiComponentFactory
{

    public ComponentFactory()
    {
    }

    /**
     * Delegates with a null argument array, which reaches the chosen runner's constructor
     * unchanged.
     */
    public static ProcessRunner createProcessRunner(String s)
    {
        return createProcessRunnerWithArgs(s, (String[])null);
    }

    public static ProcessRunner createProcessRunnerWithArgs(String s, String args[])
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingProcessRunner(s, args);
            }
            catch(Throwable throwable) { }
            // Reached only when the Swing constructor threw; the Throwable is discarded and
            // leaving the switch lets the AWT runner be returned instead. Every factory below
            // repeats this pattern.
            break;
        }
        return new AwtProcessRunner(s, args);
    }

    public static TextSink createTextSink()
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingTextSink();
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtTextSink();
    }

    /**
     * Differs from createTextSink only in its fallback, which is DefaultTextSink rather than
     * AwtTextSink.
     */
    public static TextSink createDefaultTextSink()
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingTextSink();
            }
            catch(Throwable throwable) { }
            break;
        }
        return new DefaultTextSink();
    }

    public static TextBuffer createTextBuffer()
    {
        return createNamedTextBuffer("");
    }

    public static TextBuffer createNamedTextBuffer(String s)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingTextBuffer(s);
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtTextBuffer(s);
    }

    public static TableView createTableModel()
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingTableView();
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtTableView();
    }

    public static InstallFrame createConfiguredFrame(String s, InstallFrameConfigurator installframeconfigurator)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingInstallFrame(s, installframeconfigurator);
            }
            catch(Throwable throwable)
            {
                // A frame failure is printed before the AWT frame is built, unlike most factories
                // here.
                throwable.printStackTrace();
            }
            break;
        }
        return new AwtInstallFrame(s, installframeconfigurator);
    }

    /**
     * The two codes are translated separately for each toolkit: Swing receives both translated
     * values, while AWT receives a single value derived from both.
     */
    public static GridLayoutManager createGridLayout(int i, int j)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                // Swing translation: the first argument 3, 4 or 5 becomes 22, 21 or 20, and the
                // second 0, 1 or 2 becomes 32, 31 or 30; other values pass through unchanged. For
                // example, (4, 0) builds SwingGridLayout(21, 32).
                switch(i)
                {
                case 3:
                    i = 22;
                    break;

                case 4:
                    i = 21;
                    break;

                case 5:
                    i = 20;
                    break;
                }
                switch(j)
                {
                case 0:
                    j = 32;
                    break;

                case 1:
                    j = 31;
                    break;

                case 2:
                    j = 30;
                    break;
                }
                return new SwingGridLayout(i, j);
            }
            catch(Throwable throwable) { }
            break;
        }
        // The AWT path first remaps the first argument: 3 becomes 1, 4 becomes 2, 5 becomes 0, and
        // any other value is kept.
        switch(i)
        {
        case 3:
            i = 1;
            break;

        case 4:
            i = 2;
            break;

        case 5:
            i = 0;
            break;
        }
        // A value of 1 is final. Otherwise the second argument overrides it: 0 gives 1, 2 gives 0,
        // and 1 gives 2 unless the value is already 0. Traces: (4, 0) becomes 2 then 1; (3, 2)
        // becomes 1 and the second argument is ignored; (5, 1) stays 0; (7, 9) passes 7 through.
        if(i != 1)
            switch(j)
            {
            case 0:
                i = 1;
                break;

            case 1:
                if(i != 0)
                    i = 2;
                break;

            case 2:
                i = 0;
                break;
            }
        return new AwtGridLayout(i);
    }

    public static MessageBus createMessageBus()
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingMessageBus();
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtMessageBus();
    }

    public static FileBuffer createFileBuffer(String s)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingFileBuffer(s);
            }
            catch(Throwable throwable) { }
            break;
        }
        // The AWT fallback builds the same AwtTextBuffer type that createNamedTextBuffer returns.
        return new AwtTextBuffer(s);
    }

    public static BufferList createBufferList()
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingBufferList();
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtBufferList();
    }

    public static BufferList createIndexedBufferList(int i)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                // Swing gets its index through a setter after no-argument construction, while AWT
                // takes the index in its constructor.
                SwingBufferList bufferList = new SwingBufferList();
                bufferList.setIndex(i);
                return bufferList;
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtBufferList(i);
    }

    public static TextLabel createLabel(String s)
    {
        // The value is 2 in SWING mode and 0 otherwise.
        int i = mapFlagIndex(1);
        return createSizedLabel(s, i);
    }

    public static TextLabel createSizedLabel(String s, int i)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingTextLabel(s, i);
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtTextLabel(s, i);
    }

    /**
     * Maps the input 0, 1 or 2 to 0, 2 or 4 in SWING mode, and to 1, 0 or 2 otherwise. Any other
     * input gives 2 or 0, the same result as 1.
     */
    public static int mapFlagIndex(int i)
    {
        switch(i)
        {
        case 0:
            if(GuiMode.getMode() == GuiMode.SWING)
                return 0;
            return 1;

        case 1:
            if(GuiMode.getMode() == GuiMode.SWING)
                return 2;
            return 0;

        case 2:
            if(GuiMode.getMode() == GuiMode.SWING)
                return 4;
            return 2;
        }
        if(GuiMode.getMode() == GuiMode.SWING)
            return 2;
        else
            return 0;
    }

    public static ToggleGroup createToggleGroup(boolean flag)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                SwingToggleGroup toggleGroup = new SwingToggleGroup();
                // A true flag makes the Swing group non-exclusive. On AWT, true selects the
                // no-argument constructor and false the four-argument one.
                toggleGroup.setExclusive(!flag);
                return toggleGroup;
            }
            catch(Throwable throwable) { }
            break;
        }
        if(flag)
            return new AwtToggleGroup();
        else
            return new AwtToggleGroup("", 0, 0, 1);
    }

    public static ToggleGroup createDefaultToggleGroup()
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingDefaultToggleGroup();
            }
            catch(Throwable throwable) { }
            break;
        }
        // The fallback is identical to createToggleGroup(false).
        return new AwtToggleGroup("", 0, 0, 1);
    }

    public static TextInput createEmptyField()
    {
        // Both field shortcuts pass false as the flag.
        return createEditableField("", false);
    }

    public static TextInput createField(String s)
    {
        return createEditableField(s, false);
    }

    public static TextInput createEditableField(String s, boolean flag)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                SwingTextInput input = new SwingTextInput(s, flag);
                // On Unix-like systems other than Mac OS X the field font is replaced; the AWT
                // path below applies the same rule.
                if(PlatformInfo.isUnixLike && !PlatformInfo.isMacOSX)
                    input.setFont(InstallerFonts.textFieldFont);
                return input;
            }
            catch(Throwable throwable) { }
            break;
        }
        AwtTextInput awtInput = new AwtTextInput(s, flag);
        if(PlatformInfo.isUnixLike && !PlatformInfo.isMacOSX)
            awtInput.setFont(InstallerFonts.textFieldFont);
        return awtInput;
    }

    public static TextInput createMaskedField(boolean flag)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                // Only the AWT fallback sets an echo character here, '*'; the Swing class receives
                // just the flag.
                return new SwingMaskedInput(flag);
            }
            catch(Throwable throwable) { }
            break;
        }
        AwtTextInput awtInput = new AwtTextInput("", flag);
        awtInput.setEchoChar('*');
        return awtInput;
    }

    public static TextInput createMaskedFieldWithChar(char c)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                // Unlike createMaskedField, the caller's echo character is applied on both paths,
                // and the constructors take no flag.
                SwingMaskedInput input = new SwingMaskedInput();
                input.setEchoChar(c);
                return input;
            }
            catch(Throwable throwable) { }
            break;
        }
        AwtTextInput awtInput = new AwtTextInput("");
        awtInput.setEchoChar(c);
        return awtInput;
    }

    public static CheckBoxView createCheckBox()
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingCheckBox();
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtCheckBox();
    }

    public static ImageButton createImageButton(Image image)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                // The anonymous subclass reports a fixed size derived from its icon image,
                // recomputed only when the icon's Image differs by identity from the last one
                // seen.
                SwingImageButton button = new SwingImageButton(image) {

                    public Dimension getPreferredSize()
                    {
                        Image image1 = null;
                        if(getIcon() instanceof ImageIcon)
                            image1 = ((ImageIcon)getIcon()).getImage();
                        // Runs only for a new image. The margin becomes the smaller of the current
                        // top and left insets, at least 2, set on all four sides, and the size is
                        // the image size plus twice that margin. Example: a 40x24 image with top 1
                        // and left 3 gives margin 2 and size 44x28.
                        if(image1 != null && lastImage != image1)
                        {
                            lastImage = image1;
                            int i = 0;
                            Insets insets = getMargin();
                            i = Math.min(insets.top, insets.left);
                            if(i < 2)
                                i = 2;
                            setMargin(new Insets(i, i, i, i));
                            int j = lastImage.getWidth(this) + i * 2;
                            int k = lastImage.getHeight(this) + i * 2;
                            cachedSize = new Dimension(j, k);
                        } else
                        if(cachedSize == null)
                            return new Dimension(32, 32);
                        // Returns the size cached for the current image. Until an ImageIcon image
                        // has been seen, the 32x32 default above is returned and nothing is
                        // cached, so a later icon still triggers computation.
                        return cachedSize;
                    }

                    // Minimum and current size both report the preferred size, so callers see one
                    // fixed size whatever bounds were set.
                    public Dimension getMinimumSize()
                    {
                        return getPreferredSize();
                    }

                    public Dimension getSize()
                    {
                        return getPreferredSize();
                    }

                    // The image the cached size belongs to, compared with != rather than equals.
                    private Image lastImage = null;
                    private Dimension cachedSize = null;

                };
                // On Mac OS X the button takes the UI delegate of a plain JButton.
                if(PlatformInfo.isMacOSX)
                    button.setUI((new JButton()).getUI());
                button.setLayout(new BorderLayout());
                button.setFocusPainted(false);
                // 0 is SwingConstants.CENTER, so the icon is centred both ways.
                button.setHorizontalAlignment(0);
                button.setVerticalAlignment(0);
                return button;
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
            break;
        }
        AwtImageButton awtButton = new AwtImageButton(image);
        // The AWT fallback gets a border flag and none of the sizing logic above.
        awtButton.setBordered(true);
        return awtButton;
    }

    public static PanelView createPanel(ZGInstallPanelProxy zginstallpanelproxy)
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                return new SwingPanelView(zginstallpanelproxy);
            }
            catch(Throwable throwable) { }
            break;
        }
        return new AwtPanelView(zginstallpanelproxy);
    }

    public static WidgetFactory createWidgetFactory()
    {
        switch(GuiMode.getMode())
        {
        case GuiMode.SWING:
            try
            {
                // This factory uses the same fallback, written as returns in the catch and a
                // default branch instead of break.
                return new SwingWidgetFactory();
            }
            catch(Throwable throwable)
            {
                return new AwtWidgetFactory();
            }

        default:
            return new AwtWidgetFactory();
        }
    }
}
