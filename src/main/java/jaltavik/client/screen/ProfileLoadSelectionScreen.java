package jaltavik.client.screen;

import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import jaltavik.client.profile.ProfileStorage;

/**
 * Lets the player choose which saved parts of one profile to load. Load hands this screen and the
 * chosen parts to the callback; Cancel and method_25419 return to the parent. The choices live in
 * fields set by the constructor, so they survive the screen being opened again.
 */
@Environment(EnvType.CLIENT)
public class ProfileLoadSelectionScreen extends class_437 {
	private static final int PANEL_WIDTH = 260;
	private static final int TOGGLE_SIZE = 16;
	private static final int TOGGLE_COUNT = 4;
	private static final String[] TOGGLE_LABELS = {"Configs", "Options", "Keys+Mouse", "Packs"};
	private static final int BUTTON_WIDTH = 120;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 10;
	private static final int SECTION_PADDING = 8;
	private static final int SECTION_TOP = 44;
	private static final int SCREEN_FRAME_INSET = 10;
	private static final int CHECKBOX_FILL_INSET = 3;
	private static final int WINDOW_FILL_COLOR = 0x00000000;
	private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
	private static final int SECTION_FILL_COLOR = 0x76000000;
	private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
	private static final int CONTROL_FILL_COLOR = 0x7A000000;
	private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;

	private final class_437 parent;
	private final ProfileStorage.ProfileDetails details;
	private final BiConsumer<class_437, ProfileStorage.LoadSelection> callback;
	/** Which parts the profile holds; a part it does not hold can never be turned on. */
	private final boolean[] available;
	/** The current choices, indexed like TOGGLE_LABELS. Not reset by method_25426. */
	private final boolean[] selected;
	private class_4185 loadButton;
	private class_4185 cancelButton;
	private int panelLeft;
	private int panelRight;
	private int toggleRowY;
	private int sectionBottom;

	public ProfileLoadSelectionScreen(
		class_437 parent,
		ProfileStorage.ProfileDetails details,
		BiConsumer<class_437, ProfileStorage.LoadSelection> callback
	) {
		super(class_2561.method_43470("Load Profile"));
		this.parent = parent;
		this.details = details;
		this.callback = callback;
		ProfileStorage.LoadSelection saved = ProfileStorage.loadAllSaved(details);
		this.available = new boolean[] {saved.loadConfig(), saved.loadOptions(), saved.loadKeybinds(), saved.loadResourcePacks()};
		this.selected = this.available.clone();
	}

	@Override
	protected void method_25426() {
		// On a 427 x 240 screen: panel 83..343, toggle row at y 84 with boxes at x 107, 172, 237
		// and 302, buttons at y 122 (Load at x 88, Cancel at x 218, each 120 wide).
		int panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 24);
		this.panelLeft = this.field_22789 / 2 - panelWidth / 2;
		this.panelRight = this.panelLeft + panelWidth;
		this.toggleRowY = SECTION_TOP + 40;
		int buttonY = this.toggleRowY + TOGGLE_SIZE + SECTION_PADDING * 2 + 6;
		this.sectionBottom = buttonY + BUTTON_HEIGHT + 10;

		int buttonWidth = Math.min(BUTTON_WIDTH, (panelWidth - BUTTON_GAP) / 2);
		int buttonLeft = this.field_22789 / 2 - (buttonWidth * 2 + BUTTON_GAP) / 2;
		this.loadButton = this.method_37063(
			class_4185.method_46430(class_2561.method_43470("Load"), button -> this.callback.accept(this, this.currentSelection()))
				.method_46434(buttonLeft, buttonY, buttonWidth, BUTTON_HEIGHT)
				.method_46431()
		);
		this.cancelButton = this.method_37063(
			class_4185.method_46430(class_2561.method_43470("Cancel"), button -> this.method_25419())
				.method_46434(buttonLeft + buttonWidth + BUTTON_GAP, buttonY, buttonWidth, BUTTON_HEIGHT)
				.method_46431()
		);
	}

	@Override
	public boolean method_25402(class_11909 click, boolean doubleClick) {
		// Only button 0 toggles. A click on a part the profile does not hold is consumed without
		// a change or a sound.
		if (click.method_74245() == 0) {
			double mouseX = click.comp_4798();
			double mouseY = click.comp_4799();
			for (int index = 0; index < TOGGLE_COUNT; index++) {
				int x = this.checkboxX(index);
				// The hit area is half-open, [x, x + 16) on both axes, matching the drawn box.
				if (mouseX >= x && mouseX < x + TOGGLE_SIZE && mouseY >= this.toggleRowY && mouseY < this.toggleRowY + TOGGLE_SIZE) {
					if (this.available[index]) {
						this.selected[index] = !this.selected[index];
						this.playCheckboxClick();
					}
					return true;
				}
			}
		}

		return super.method_25402(click, doubleClick);
	}

	@Override
	public void method_25419() {
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		ProfileMessageScreen.drawRoundedFrame(context, SCREEN_FRAME_INSET, 8, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 16, 0xFFFFFFFF);
		context.method_27534(this.field_22793, class_2561.method_43470("Choose what to load"), this.field_22789 / 2, 30, 0xFFE0E0E0);

		ProfileMessageScreen.drawRoundedFrame(context, this.panelLeft, SECTION_TOP, this.panelRight, this.sectionBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);
		context.method_27534(this.field_22793, class_2561.method_43470("Profile: " + this.details.name()), this.field_22789 / 2, SECTION_TOP + 10, 0xFFFFFFFF);
		context.method_27534(this.field_22793, class_2561.method_43470("Load Includes"), this.field_22789 / 2, this.toggleRowY - 11, 0xFFFFFFFF);
		for (int index = 0; index < TOGGLE_COUNT; index++) {
			this.drawCheckbox(context, this.checkboxX(index), this.toggleRowY, this.selected[index], this.available[index], TOGGLE_LABELS[index]);
		}

		ProfileMessageScreen.drawButtonChrome(context, this.loadButton, mouseX, mouseY);
		ProfileMessageScreen.drawButtonChrome(context, this.cancelButton, mouseX, mouseY);
		super.method_25394(context, mouseX, mouseY, delta);
	}

	private ProfileStorage.LoadSelection currentSelection() {
		return new ProfileStorage.LoadSelection(this.selected[0], this.selected[1], this.selected[2], this.selected[3]);
	}

	/**
	 * The panel is split into four equal slots and each box is centered in its slot. A 260 px
	 * panel at x 83 gives slots of 65 and boxes at 107, 172, 237 and 302.
	 */
	private int checkboxX(int index) {
		int slotWidth = (this.panelRight - this.panelLeft) / TOGGLE_COUNT;
		return this.panelLeft + slotWidth * index + slotWidth / 2 - TOGGLE_SIZE / 2;
	}

	private void drawCheckbox(class_332 context, int x, int y, boolean checked, boolean enabled, String label) {
		ProfileMessageScreen.drawRoundedFrame(context, x, y, x + TOGGLE_SIZE, y + TOGGLE_SIZE, CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);
		if (checked) {
			ProfilePresetsConfigScreen.MainScreen.drawInsetRoundedFill(
				context,
				x + CHECKBOX_FILL_INSET,
				y + CHECKBOX_FILL_INSET,
				x + TOGGLE_SIZE - CHECKBOX_FILL_INSET,
				y + TOGGLE_SIZE - CHECKBOX_FILL_INSET,
				0xFFFFFFFF
			);
		}

		// A part the profile does not hold gets a dimmer label.
		int labelColor = enabled ? 0xFFE0E0E0 : 0xFF808080;
		context.method_27534(this.field_22793, class_2561.method_43470(label), x + TOGGLE_SIZE / 2, y + TOGGLE_SIZE + SECTION_PADDING, labelColor);
	}

	private void playCheckboxClick() {
		if (this.field_22787 != null) {
			this.field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
		}
	}
}
