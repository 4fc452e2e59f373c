/*
 * Shows a full-screen countdown that cannot be dismissed, then halts the JVM with status 0 once
 * five seconds have passed since construction. The deadline fixed in the constructor is checked on
 * each tick and also drives the displayed seconds. shutdownTriggered keeps the halt from being
 * requested twice. Close does nothing, and every input handler reports the event as handled, so
 * the screen stays up until the process ends.
 */
package jaltavik.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class RestartLockScreen extends class_437 {
    private static final int COUNTDOWN_SECONDS = 5;
    private final long deadlineMs;
    private boolean shutdownTriggered;

    public RestartLockScreen() {
        super(class_2561.method_43470("Profile Loaded"));
        // The long literal keeps 5 * 1000 in long arithmetic when added to the millisecond clock.
        this.deadlineMs = class_156.method_658() + COUNTDOWN_SECONDS * 1000L;
    }

    @Override
    public void method_25393() {
        if (!shutdownTriggered && class_156.method_658() >= deadlineMs) {
            shutdownTriggered = true;
            // Runtime.halt ends the process immediately without running shutdown hooks.
            Runtime.getRuntime().halt(0);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Consume ESC and other close attempts while the restart lock is active.
    }

    /**
     * Reports every key press as handled; the other input overrides below do the same for
     * characters, clicks, releases, drags and scrolling.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return true;
    }

    public boolean charTyped(char chr, int modifiers) {
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return true;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // A near-opaque dark fill covers the whole screen behind the text.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0101010);

        int secondsLeft = remainingSeconds();
        context.method_27534(this.field_22793, class_2561.method_43470("Auto Closing Game in " + secondsLeft + "s to Apply Changes"), this.field_22789 / 2, this.field_22790 / 2 - 20, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Please wait..."), this.field_22789 / 2, this.field_22790 / 2 - 4, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Restart Minecraft after close to use the loaded profile."), this.field_22789 / 2, this.field_22790 / 2 + 16, 0xFFE0E0E0);
    }

    private int remainingSeconds() {
        // Rounds up and clamps at zero. For example, 4001 ms left shows 5, 1 ms shows 1, and any
        // time past the deadline shows 0.
        long remainingMs = Math.max(0L, deadlineMs - class_156.method_658());
        return (int) Math.ceil(remainingMs / 1000.0);
    }
}
