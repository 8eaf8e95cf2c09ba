/*
 * Paints the avatar column as a 32-pixel circle on each SharedEntry row. Online users get a black
 * filled circle with two initials, and offline users get a dotted outline. The initials come from
 * the display name and fall back to the email. They end up as "NA" when owner.isReserved rejects
 * them or nothing is left.
 */
package t3.sharing.roles;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.utils.Platform2;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.ThemeState;

class AvatarLabelProvider extends DelegatingStyledCellLabelProvider {

    final ShareAccessTable owner;

    AvatarLabelProvider(ShareAccessTable owner, IStyledLabelProvider labelProvider) {
        super(labelProvider);
        this.owner = owner;
    }

    @Override
    protected void paint(Event event, Object element) {
        if(element instanceof SharedEntry user) {
            int size = 16;
            Rectangle bounds = event.getBounds();
            int x = event.x;
            // y is the row's vertical middle, and the circle's top is drawn size pixels above it.
            int y = event.y + bounds.height / 2;
            GC gc = event.gc;
            gc.setAntialias(SWT.ON);

            // Selected rows get light grey text unless the platform is Windows without a custom
            // theme; every other case uses white for online users and dark grey for offline ones.
            if((event.detail & SWT.SELECTED) != 0 && (!Platform2.isWindows() || ThemeState.instance.isCustomTheme())) {
                gc.setForeground(ColorFactory.fromRgb(193, 192, 192));
            } else {
                gc.setForeground(Display.getDefault().getSystemColor(user.isOnline() ? SWT.COLOR_WHITE : SWT.COLOR_DARK_GRAY));
            }

            if(user.isOnline()) {
                gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
                gc.fillOval(SwtUtils.scaleX(x), SwtUtils.scaleY(y - size), 2 * size, 2 * size);
                String avatarText = "";
                boolean inUse = false;

                if(!user.getDisplayName().isEmpty()) {
                    //first letters of the name's words
                    avatarText = Arrays.stream(user.getDisplayName().split("\\s"))
                            .filter(Predicate.not(String::isEmpty))
                            .map(name -> name.substring(0, 1))
                            .collect(Collectors.joining());

                    // More than two initials keep only the first and the last, so "Ana Maria
                    // Lopez" gives AML and then AL; the initials keep the case they have in the
                    // name.
                    if(avatarText.length() > 2) {
                        avatarText = String.valueOf(avatarText.charAt(0)) + avatarText.charAt(avatarText.length() - 1);
                    }

                    // A single word yields one initial, so the first two characters of the whole
                    // name are used in upper case instead, for example "ana" becomes AN.
                    if(avatarText.length() < 2) {
                        avatarText = user.getDisplayName().substring(0, Math.min(2, user.getDisplayName().length())).toUpperCase();
                    }
                    inUse = owner.isReserved(avatarText);
                }

                // The email's first two characters, upper-cased, replace the name initials when
                // those are reserved or when there is no display name.
                if(!user.getEmail().isEmpty() && (inUse || user.getDisplayName().isEmpty())) {
                    //2 initial chars from the email
                    avatarText = user.getEmail().substring(0, 2).toUpperCase();
                }

                avatarText = owner.isReserved(avatarText) || avatarText.isEmpty() ? "NA" : avatarText;
                // Centres the text horizontally on the circle by subtracting half its width from
                // the circle's middle, with a one-pixel nudge up and to the left on Linux.
                gc.drawText(avatarText, SwtUtils.scaleX(x + size - gc.stringExtent(avatarText).x / 2 - (Platform2.isLinux() ? 1 : 0)), SwtUtils.scaleY(y - size / 2 - (Platform2.isLinux() ? 1 : 0)), true);
            } else {
                gc.setLineStyle(SWT.LINE_DOT);
                gc.drawOval(SwtUtils.scaleX(x), SwtUtils.scaleY(y - size), 2 * size, 2 * size);
            }
        } else {
            super.measure(event, element);
        }
    }

    @Override
    protected StyledString getStyledText(Object element) {
        return super.getStyledText(element);
    }
}
