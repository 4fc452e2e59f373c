/*
 * Lets the player rename a stored profile. Init lays out a centered panel holding a text field
 * prefilled with the current name and Rename and Cancel buttons. Render draws frames behind those
 * widgets, then lets the superclass draw the widgets. attemptRename sanitizes and validates the
 * input before asking ProfileStorage to rename. Every outcome opens a ProfileMessageScreen:
 * success returns to a fresh ProfileListScreen, while failure returns here so the user can retry.
 * Panel geometry is computed the same way in init and render, so a layout change must be made in
 * both.
 */
package jaltavik.client.screen;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import jaltavik.client.profile.ProfileStorage;

@Environment(EnvType.CLIENT)
public class ProfileRenameScreen extends class_437 {
    /**
     * The alpha byte is zero, so the outer window fill is fully transparent and only its border
     * shows.
     */
    private static final int WINDOW_FILL_COLOR = 0x00000000;
    private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
    private static final int SECTION_FILL_COLOR = 0x76000000;
    private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
    private static final int CONTROL_FILL_COLOR = 0x7A000000;
    private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
    private static final int BUTTON_FILL_COLOR = 0x7E000000;
    private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;

    /**
     * Passed to each new ProfileListScreen this screen opens on close or success.
     */
    private final class_437 listParent;
    /**
     * Source name for the rename and the "Current:" label. It never changes, so a retry after a
     * failure still renames from the same name.
     */
    private final String currentProfileName;

    private class_342 profileNameField;
    private class_4185 renameButton;
    private class_4185 cancelButton;

    /**
     * Set in init and read by render to frame the text field, so render relies on init having run.
     */
    private int inputFrameTop;
    private int inputFrameBottom;

    public ProfileRenameScreen(class_437 parent, String profileName) {
        super(class_2561.method_43470("Rename Profile"));
        this.listParent = parent;
        this.currentProfileName = profileName;
    }

    @Override
    protected void method_25426() {
        // Example at 854x480: panelWidth = min(420, 814) = 420, fieldWidth = 384, panelTop =
        // max(26, 240 - 92) = 148. These match render's panel math.
        int panelWidth = Math.min(420, this.field_22789 - 40);
        int fieldWidth = panelWidth - 36;
        int panelTop = Math.max(26, this.field_22790 / 2 - 92);
        int inputFrameHeight = 24;

        this.inputFrameTop = panelTop + 54;
        this.inputFrameBottom = inputFrameTop + inputFrameHeight;

        // The 12-pixel-tall field sits 6 pixels below the top of the 24-pixel frame. At width 854
        // its x is 427 - 192 = 235.
        this.profileNameField = new class_342(this.field_22793, this.field_22789 / 2 - fieldWidth / 2, this.inputFrameTop + 6, fieldWidth, 12, class_2561.method_43470("New Profile Name"));
        this.profileNameField.method_1852(this.currentProfileName);
        this.profileNameField.method_1880(48);
        this.profileNameField.method_1868(0xFFFFFFFF);
        this.profileNameField.method_1860(0xFFBEBEBE);
        this.method_37063(this.profileNameField);
        this.method_48265(this.profileNameField);

        // Clamped to 110..170. At width 854, (854 - 74) / 2 = 390 gives 170, so totalWidth is 350
        // and buttonLeft is 252. At width 200 the value 63 is raised to 110.
        int buttonWidth = Math.max(110, Math.min(170, (this.field_22789 - 64 - 10) / 2));
        int totalWidth = buttonWidth * 2 + 10;
        int buttonLeft = this.field_22789 / 2 - totalWidth / 2;
        // With panelTop 148 the frame spans 202..226, so the buttons sit at y 240.
        int buttonY = this.inputFrameBottom + 14;

        this.renameButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Rename"), button -> this.attemptRename())
            .method_46434(buttonLeft, buttonY, buttonWidth, 20)
            .method_46431());

        this.cancelButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), button -> this.method_25419())
            .method_46434(buttonLeft + buttonWidth + 10, buttonY, buttonWidth, 20)
            .method_46431());
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new ProfileListScreen(this.listParent));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Frames are drawn first and super.method_25394 last, so the widgets appear on top of
        // their backgrounds.
        drawRoundedFrame(context, 10, 8, this.field_22789 - 10, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);

        int panelWidth = Math.min(420, this.field_22789 - 40);
        int panelLeft = this.field_22789 / 2 - panelWidth / 2;
        int panelRight = panelLeft + panelWidth;
        int panelTop = Math.max(26, this.field_22790 / 2 - 92);
        // Keeps the panel at least 24 pixels above the bottom edge. At height 480: min(456, 278) =
        // 278.
        int panelBottom = Math.min(this.field_22790 - 24, panelTop + 130);
        drawRoundedFrame(context, panelLeft, panelTop, panelRight, panelBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelTop + 12, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Current: " + this.currentProfileName), this.field_22789 / 2, panelTop + 30, 0xFFE0E0E0);

        // Widens the stored frame rows by 2 pixels on every side, horizontally aligned to the
        // field.
        drawRoundedFrame(context, this.profileNameField.method_46426() - 2, this.inputFrameTop - 2, this.profileNameField.method_46426() + this.profileNameField.method_25368() + 2, this.inputFrameBottom + 2, CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);

        drawButtonChrome(context, this.renameButton, mouseX, mouseY);
        drawButtonChrome(context, this.cancelButton, mouseX, mouseY);

        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void attemptRename() {
        if (this.field_22787 == null) {
            return;
        }

        String requestedName = ProfileStorage.sanitizeProfileName(this.profileNameField.method_1882());
        // Writes the sanitized text back, so the user sees exactly what was validated, including
        // after returning from an error message.
        this.profileNameField.method_1852(requestedName);

        if (!ProfileStorage.isValidProfileName(requestedName)) {
            // Returns to this same instance, so the field keeps the entered text.
            this.field_22787.method_1507(new ProfileMessageScreen(
                this,
                class_2561.method_43470("Invalid Profile Name"),
                class_2561.method_43470("Profile name must use only letters, numbers, and spaces, and cannot be empty.")
            ));
            return;
        }

        try {
            // Only IOException and IllegalArgumentException are turned into a "Rename Failed"
            // message; other exceptions propagate.
            ProfileStorage.renameProfile(this.currentProfileName, requestedName);
            this.field_22787.method_1507(new ProfileMessageScreen(
                new ProfileListScreen(this.listParent),
                class_2561.method_43470("Profile Renamed"),
                class_2561.method_43470("Renamed \"" + this.currentProfileName + "\" to \"" + requestedName + "\".")
            ));
        } catch (IOException | IllegalArgumentException exception) {
            // Avoids appending "null" when the exception carries no message.
            String reason = exception.getMessage() == null ? "Unknown error." : exception.getMessage();
            this.field_22787.method_1507(new ProfileMessageScreen(
                this,
                class_2561.method_43470("Rename Failed"),
                class_2561.method_43470("Could not rename profile \"" + this.currentProfileName + "\". " + reason)
            ));
        }
    }

    /**
     * Returns early when the button has not been created. The hover test uses the frame enlarged
     * by 2 pixels with half-open bounds: a button at x 252 and width 170 gives a frame of
     * 250..424, so mouseX 424 is not hovered.
     */
    private void drawButtonChrome(class_332 context, class_4185 button, int mouseX, int mouseY) {
        if (button == null) {
            return;
        }

        int left = button.method_46426() - 2;
        int top = button.method_46427() - 2;
        int right = button.method_46426() + button.method_25368() + 2;
        int bottom = button.method_46427() + button.method_25364() + 2;

        boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        drawRoundedFrame(context, left, top, right, bottom, hovered ? BUTTON_HOVER_FILL_COLOR : BUTTON_FILL_COLOR, CONTROL_BORDER_COLOR);
    }

    /**
     * Fills an area inset by 1 pixel and draws 1-pixel border lines that stop 2 pixels short of
     * each corner, leaving corner pixels empty for a rounded look. For left 10 and right 20, the
     * top border runs from x 12 to 18.
     */
    private void drawRoundedFrame(class_332 context, int left, int top, int right, int bottom, int fillColor, int borderColor) {
        context.method_25294(left + 1, top + 1, right - 1, bottom - 1, fillColor);
        context.method_25294(left + 2, top, right - 2, top + 1, borderColor);
        context.method_25294(left + 2, bottom - 1, right - 2, bottom, borderColor);
        context.method_25294(left, top + 2, left + 1, bottom - 2, borderColor);
        context.method_25294(right - 1, top + 2, right, bottom - 2, borderColor);
    }
}
