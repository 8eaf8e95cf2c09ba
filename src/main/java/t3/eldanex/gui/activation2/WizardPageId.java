/*
 * Wizard steps with their display texts; fromString maps a text back to its step by exact,
 * case-sensitive match, so "Finish" gives Finish while "finish" or null gives null.
 */
package t3.eldanex.gui.activation2;

import java.util.Arrays;
import java.util.Objects;

public enum WizardPageId {
    Eula("EULA"),
    ProductActivation("Product activation"),
    ServiceManager("Service Manager"),
    LoginPage("Login / Registration"),
    Finish("Finish");

    private final String text;

    WizardPageId(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static WizardPageId fromString(String text) {
        return Arrays.stream(values())
                .filter(s -> Objects.equals(s.text, text))
                .findFirst()
                .orElse(null);
    }
}
