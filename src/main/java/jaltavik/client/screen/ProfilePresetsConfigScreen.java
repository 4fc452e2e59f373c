/*
 * Provides a profile-presets screen where the user names a profile, picks which of four kinds of
 * settings to include, and saves it, or opens a list screen to load one. The name and the four
 * toggles live in static fields, so they survive closing and reopening the screen for as long as
 * the class stays loaded. The save button copies the field text into the pending name and calls
 * promptSave. That method sanitizes the name, checks the toggles and the name, and shows a message
 * screen on failure. Otherwise it opens a confirm screen whose callback calls
 * ProfileStorage.saveProfile and reports success or the error. MainScreen computes every position
 * once during setup, and both click handling and rendering read those stored fields.
 */
package jaltavik.client.screen;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import jaltavik.client.profile.ProfileStorage;

@Environment(EnvType.CLIENT)
public final class ProfilePresetsConfigScreen {
	private static final int PANEL_WIDTH = 260;
	private static final int NAME_BOX_HEIGHT = 24;
	private static final int TOGGLE_SIZE = 16;
	/**
	 * The spacing math uses count minus one gaps, dividing by 3, and the click and draw code
	 * handles exactly four boxes, so all of these must change together.
	 */
	private static final int SAVE_TOGGLE_COUNT = 4;
	/**
	 * Used only to find the widest label for spacing; the drawn labels are passed as separate
	 * literals, so both places must be edited together.
	 */
	private static final String[] SAVE_TOGGLE_LABELS = {"Configs", "Options", "Keys+Mouse", "Packs"};
	private static final int BUTTON_WIDTH = 120;
	private static final int BUTTON_HEIGHT = 20;
	private static final int SECTION_PADDING = 8;
	private static final int LOAD_SECTION_INSET = 18;
	private static final int SCREEN_FRAME_INSET = 10;
	private static final int BUTTON_FRAME_PADDING = 2;
	private static final int CHECKBOX_FILL_INSET = 3;
	private static final int WINDOW_FILL_COLOR = 0x00000000;
	private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
	private static final int SECTION_FILL_COLOR = 0x76000000;
	private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
	private static final int CONTROL_FILL_COLOR = 0x7A000000;
	private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
	private static final int BUTTON_FILL_COLOR = 0x7E000000;
	private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;

	/**
	 * Static state shared by every MainScreen instance; it keeps the user's choices between visits
	 * to the screen.
	 */
	private static String pendingProfileName = "";
	private static boolean saveModConfigs = true;
	private static boolean saveMinecraftOptions = true;
	private static boolean saveKeybinds = true;
	private static boolean saveActiveResourcePacks = true;

	private ProfilePresetsConfigScreen() {
	}

	/**
	 * Entry point that hands back the main screen with the given parent for Done and close.
	 */
	public static class_437 create(class_437 parent) {
		return new MainScreen(parent);
	}

	private static void promptSave(class_437 parent) {
		class_310 client = class_310.method_1551();
		// The sanitized name is written back so the field shows it the next time the screen is
		// built.
		String profileName = ProfileStorage.sanitizeProfileName(pendingProfileName);
		pendingProfileName = profileName;
		// The toggles are captured now, so changing them while the confirm screen is open does not
		// affect this save.
		ProfileStorage.SaveSelection selection = new ProfileStorage.SaveSelection(
			saveModConfigs,
			saveMinecraftOptions,
			saveKeybinds,
			saveActiveResourcePacks
		);
		// An empty selection is reported before an invalid name, so only the first problem is
		// shown.
		if (!selection.anyEnabled()) {
			client.method_1507(new ProfileMessageScreen(
				parent,
				class_2561.method_43470("Nothing Selected"),
				class_2561.method_43470("Enable at least one save option before saving a profile.")
			));
			return;
		}

		if (!ProfileStorage.isValidProfileName(profileName)) {
			client.method_1507(new ProfileMessageScreen(
				parent,
				class_2561.method_43470("Invalid Profile Name"),
				class_2561.method_43470("Profile name must use only letters, numbers, and spaces, and cannot be empty.")
			));
			return;
		}

		// The callback receives the user's choice; cancelling returns to the parent, and both save
		// outcomes show a message whose Done also returns there.
		client.method_1507(new ProfileConfirmScreen(
			confirmed -> {
				if (!confirmed) {
					client.method_1507(parent);
					return;
				}

				try {
					ProfileStorage.saveProfile(profileName, selection);
					client.method_1507(new ProfileMessageScreen(
						parent,
						class_2561.method_43470("Profile Saved"),
						class_2561.method_43470("Saved \"" + profileName + "\".")
					));
				} catch (IOException | IllegalArgumentException exception) {
					// Some exceptions carry no message, so a fixed text keeps the report readable.
					String reason = exception.getMessage() == null ? "Unknown error." : exception.getMessage();
					client.method_1507(new ProfileMessageScreen(
						parent,
						class_2561.method_43470("Save Failed"),
						class_2561.method_43470("Could not save profile \"" + profileName + "\". " + reason)
					));
				}
			},
			class_2561.method_43470("Confirm you want to save " + profileName),
			class_2561.method_43473(),
			class_2561.method_43470("Save As Profile"),
			class_2561.method_43470("CANCEL")
		));
	}

	@Environment(EnvType.CLIENT)
	static final class MainScreen extends class_437 {
		private final class_437 parent;
		private class_342 profileNameField;
		private class_4185 saveButton;
		private class_4185 loadProfileButton;
		private int panelWidth;
		private int panelLeft;
		private int panelRight;
		private int headerY;
		private int createSectionTop;
		private int createSectionBottom;
		private int nameBoxY;
		private int toggleRowY;
		private int saveButtonY;
		private int loadSectionTop;
		private int loadSectionBottom;
		private int loadButtonY;
		private int checkboxStartX;
		private int checkboxSpacing;

		private MainScreen(class_437 parent) {
			super(class_2561.method_43470("Profile Presets"));
			this.parent = parent;
		}

		@Override
		protected void method_25426() {
			// Layout must come first because the widgets below are positioned from the computed
			// fields.
			this.computeLayout();

			int fieldPadding = 6;
			// The field is inset 6 px from the panel and 6 px below the name box top, 16 px tall
			// inside the 24 px box.
			this.profileNameField = new class_342(
				this.field_22793,
				this.panelLeft + fieldPadding,
				this.nameBoxY + 6,
				this.panelRight - this.panelLeft - fieldPadding * 2,
				16,
				class_2561.method_43470("Profile Name")
			);
			// Restores the pending name from the static state, caps input at 48 characters, and
			// mirrors each edit back into the static state.
			this.profileNameField.method_1852(pendingProfileName);
			this.profileNameField.method_1880(48);
			this.profileNameField.method_1863(value -> pendingProfileName = value);
			this.profileNameField.method_1888(true);
			this.profileNameField.method_1858(true);
			this.profileNameField.method_25365(false);
			this.method_37063(this.profileNameField);

			this.saveButton = this.method_37063(
				class_4185.method_46430(class_2561.method_43470("Save Profile"), button -> {
					// Reads the field again so the latest text is used even if the change listener
					// was skipped.
					pendingProfileName = this.profileNameField.method_1882();
					ProfilePresetsConfigScreen.promptSave(this);
				})
					.method_46434(this.field_22789 / 2 - BUTTON_WIDTH / 2, this.saveButtonY, BUTTON_WIDTH, BUTTON_HEIGHT)
					.method_46431()
			);

			this.loadProfileButton = this.method_37063(
				class_4185.method_46430(class_2561.method_43470("Load Profile"), button -> {
					class_310 client = class_310.method_1551();
					// This screen is passed as the parent so leaving the list returns here.
					client.method_1507(new ProfileListScreen(this));
				})
					.method_46434(this.field_22789 / 2 - BUTTON_WIDTH / 2, this.loadButtonY, BUTTON_WIDTH, BUTTON_HEIGHT)
					.method_46431()
			);
		}

		@Override
		public boolean method_25402(class_11909 click, boolean doubleClick) {
			// Only button 0 toggles boxes; each box is tested in turn, and the first hit consumes
			// the click.
			if (click.method_74245() == 0) {
				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), this.checkboxX(0), this.toggleRowY, () -> saveModConfigs = !saveModConfigs)) {
					return true;
				}

				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), this.checkboxX(1), this.toggleRowY, () -> saveMinecraftOptions = !saveMinecraftOptions)) {
					return true;
				}

				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), this.checkboxX(2), this.toggleRowY, () -> saveKeybinds = !saveKeybinds)) {
					return true;
				}

				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), this.checkboxX(3), this.toggleRowY, () -> saveActiveResourcePacks = !saveActiveResourcePacks)) {
					return true;
				}
			}

			// Clicks outside the boxes go to the superclass so the text field and buttons still
			// work.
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
			this.drawRoundedFrame(context, SCREEN_FRAME_INSET, 8, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);
			context.method_27534(this.field_22793, class_2561.method_43470("Profile Presets"), this.field_22789 / 2, this.headerY, 0xFFFFFFFF);
			context.method_27534(this.field_22793, class_2561.method_43470("Choose what to save, then load anytime"), this.field_22789 / 2, this.headerY + 14, 0xFFE0E0E0);

			this.drawRoundedFrame(context, this.panelLeft, this.createSectionTop, this.panelRight, this.createSectionBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);
			context.method_27535(this.field_22793, class_2561.method_43470("Create Profile"), this.panelLeft + 4, this.createSectionTop - 11, 0xFFFFFFFF);
			this.drawRoundedFrame(context, this.panelLeft + 6, this.nameBoxY, this.panelRight - 6, this.nameBoxY + NAME_BOX_HEIGHT, CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);
			// Placeholder text while the name field is empty and unfocused
			if (this.profileNameField.method_1882().isEmpty() && !this.profileNameField.method_25370()) {
				context.method_27534(this.field_22793, class_2561.method_43470("Profile Name"), this.field_22789 / 2, this.nameBoxY + 8, 0xFFE0E0E0);
			}

			context.method_27534(this.field_22793, class_2561.method_43470("Save Includes"), this.field_22789 / 2, this.toggleRowY - 11, 0xFFFFFFFF);
			this.drawCheckbox(context, this.checkboxX(0), this.toggleRowY, saveModConfigs, "Configs");
			this.drawCheckbox(context, this.checkboxX(1), this.toggleRowY, saveMinecraftOptions, "Options");
			this.drawCheckbox(context, this.checkboxX(2), this.toggleRowY, saveKeybinds, "Keys+Mouse");
			this.drawCheckbox(context, this.checkboxX(3), this.toggleRowY, saveActiveResourcePacks, "Packs");

			int loadLeft = this.panelLeft + LOAD_SECTION_INSET;
			int loadRight = this.panelRight - LOAD_SECTION_INSET;
			this.drawRoundedFrame(context, loadLeft, this.loadSectionTop, loadRight, this.loadSectionBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);
			context.method_27535(this.field_22793, class_2561.method_43470("Load Profile"), loadLeft + 4, this.loadSectionTop - 11, 0xFFFFFFFF);

			this.drawButtonChrome(context, this.saveButton, mouseX, mouseY);
			this.drawButtonChrome(context, this.loadProfileButton, mouseX, mouseY);
			super.method_25394(context, mouseX, mouseY, delta);
		}

		private void computeLayout() {
			// The panel is at most 260 px wide and keeps at least 12 px of margin on each side.
			this.panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 24);
			this.panelLeft = this.field_22789 / 2 - this.panelWidth / 2;
			this.panelRight = this.panelLeft + this.panelWidth;
			this.headerY = 16;

			// At height 240 the sections sit at 52–176 and 192–228, inside the frame bottom at
			// 232; at height 200 the overflow of 36 shifts them up by only 8, then the load
			// section is cut to 176–192.
			int startTop = 52;
			int contentHeight = 124;
			int loadHeight = SECTION_PADDING * 2 + BUTTON_HEIGHT;

			this.createSectionTop = startTop;
			this.createSectionBottom = this.createSectionTop + contentHeight;
			this.loadSectionTop = this.createSectionBottom + SECTION_PADDING * 2;
			this.loadSectionBottom = this.loadSectionTop + loadHeight;

			// Shift both sections up if they would run past the bottom frame
			int overflow = this.loadSectionBottom - (this.field_22790 - 8);
			if (overflow > 0) {
				// The shift is capped so the create section never rises above y 44, clear of the
				// header text.
				int shiftUp = Math.min(overflow, this.createSectionTop - 44);
				this.createSectionTop -= shiftUp;
				this.createSectionBottom -= shiftUp;
				this.loadSectionTop -= shiftUp;
				this.loadSectionBottom -= shiftUp;
			}

			if (this.loadSectionBottom > this.field_22790 - 8) {
				this.loadSectionBottom = this.field_22790 - 8;
				this.loadSectionTop = Math.max(this.createSectionBottom + 8, this.loadSectionBottom - loadHeight);
			}

			// Inner rows follow the shifted top: with the top at 52, the name box is at 68, the
			// toggles at 108 and the save button at 146.
			this.nameBoxY = this.createSectionTop + SECTION_PADDING * 2;
			this.toggleRowY = this.nameBoxY + NAME_BOX_HEIGHT + SECTION_PADDING * 2;
			this.saveButtonY = this.toggleRowY + TOGGLE_SIZE + SECTION_PADDING * 2 + 6;
			this.loadButtonY = this.loadSectionTop + SECTION_PADDING;

			// Spread the checkboxes so their centered labels stay inside the panel
			int maxLabelWidth = 0;
			for (String label : SAVE_TOGGLE_LABELS) {
				maxLabelWidth = Math.max(maxLabelWidth, this.field_22793.method_1727(label));
			}

			// The first and last box centres stay far enough from the panel edges for half the
			// widest label; if that label measures 60 px, a 260 px panel gives bounds 28 and 216
			// px from its left edge, spacing 46 and a start of 29.
			int maxLabelHalfWidth = (maxLabelWidth + 1) / 2;
			int minimumX = this.panelLeft + 6 + maxLabelHalfWidth - TOGGLE_SIZE / 2;
			int maximumX = this.panelRight - 6 - maxLabelHalfWidth - TOGGLE_SIZE / 2;
			int minimumRequiredSpan = TOGGLE_SIZE * Math.max(0, SAVE_TOGGLE_COUNT - 1);
			// With no room between the bounds, the boxes sit edge to edge starting half a box left
			// of the screen centre.
			if (maximumX <= minimumX) {
				this.checkboxSpacing = 0;
				this.checkboxStartX = this.field_22789 / 2 - TOGGLE_SIZE / 2;
			} else {
				int availableSpan = maximumX - minimumX;
				// With too little room for gaps, the boxes touch, and the run is centred and then
				// clamped so it starts no earlier than the lower bound.
				if (availableSpan <= minimumRequiredSpan) {
					this.checkboxSpacing = 0;
					int centeredStart = this.field_22789 / 2 - (SAVE_TOGGLE_COUNT * TOGGLE_SIZE) / 2;
					int maxStart = maximumX - (SAVE_TOGGLE_COUNT - 1) * TOGGLE_SIZE;
					this.checkboxStartX = Math.max(minimumX, Math.min(centeredStart, maxStart));
				} else {
					// Spacing is split evenly over the three gaps, and the remainder from the
					// integer division is shared out as equal margins.
					this.checkboxSpacing = (availableSpan - minimumRequiredSpan) / 3;
					int usedSpan = minimumRequiredSpan + this.checkboxSpacing * 3;
					int leftoverSpan = availableSpan - usedSpan;
					this.checkboxStartX = minimumX + leftoverSpan / 2;
				}
			}
		}

		private boolean toggleCheckbox(double mouseX, double mouseY, int x, int y, Runnable toggleAction) {
			// The hit box is the 16 px square, half-open on its right and bottom edges.
			if (mouseX < x || mouseX >= x + TOGGLE_SIZE || mouseY < y || mouseY >= y + TOGGLE_SIZE) {
				return false;
			}

			toggleAction.run();
			this.playCheckboxClick();
			return true;
		}

		private int checkboxX(int index) {
			// A box's x is the start plus index times one box width plus one gap.
			return this.checkboxStartX + index * (TOGGLE_SIZE + this.checkboxSpacing);
		}

		private void drawCheckbox(class_332 context, int x, int y, boolean checked, String label) {
			this.drawRoundedFrame(context, x, y, x + TOGGLE_SIZE, y + TOGGLE_SIZE, CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);
			if (checked) {
				drawInsetRoundedFill(
					context,
					x + CHECKBOX_FILL_INSET,
					y + CHECKBOX_FILL_INSET,
					x + TOGGLE_SIZE - CHECKBOX_FILL_INSET,
					y + TOGGLE_SIZE - CHECKBOX_FILL_INSET,
					0xFFFFFFFF
				);
			}

			// Each label is centred under its box, 8 px below it.
			context.method_27534(this.field_22793, class_2561.method_43470(label), x + TOGGLE_SIZE / 2, y + TOGGLE_SIZE + SECTION_PADDING, 0xFFE0E0E0);
		}

		private void playCheckboxClick() {
			// The click sound is skipped when no client is attached.
			if (this.field_22787 != null) {
				this.field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
			}
		}

		private void drawButtonChrome(class_332 context, class_4185 button, int mouseX, int mouseY) {
			if (button == null) {
				return;
			}

			int left = button.method_46426() - BUTTON_FRAME_PADDING;
			int top = button.method_46427() - BUTTON_FRAME_PADDING;
			int right = button.method_46426() + button.method_25368() + BUTTON_FRAME_PADDING;
			int bottom = button.method_46427() + button.method_25364() + BUTTON_FRAME_PADDING;
			boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
			int fillColor = hovered ? BUTTON_HOVER_FILL_COLOR : BUTTON_FILL_COLOR;
			this.drawRoundedFrame(context, left, top, right, bottom, fillColor, CONTROL_BORDER_COLOR);
		}

		/**
		 * Same frame drawing as the message screen's helper: rectangles 3 px or smaller are filled
		 * plainly, larger ones get a 2 px corner cut.
		 */
		private void drawRoundedFrame(class_332 context, int left, int top, int right, int bottom, int fillColor, int borderColor) {
			int width = right - left;
			int height = bottom - top;
			if (width <= 3 || height <= 3) {
				context.method_25294(left, top, right, bottom, fillColor);
				return;
			}

			context.method_25294(left + 1, top + 1, right - 1, bottom - 1, fillColor);
			context.method_25294(left + 2, top, right - 2, top + 1, borderColor);
			context.method_25294(left + 2, bottom - 1, right - 2, bottom, borderColor);
			context.method_25294(left, top + 2, left + 1, bottom - 2, borderColor);
			context.method_25294(right - 1, top + 2, right, bottom - 2, borderColor);
			context.method_25294(left + 1, top + 1, left + 2, top + 2, borderColor);
			context.method_25294(right - 2, top + 1, right - 1, top + 2, borderColor);
			context.method_25294(left + 1, bottom - 2, left + 2, bottom - 1, borderColor);
			context.method_25294(right - 2, bottom - 2, right - 1, bottom - 1, borderColor);
		}

		/**
		 * Two overlapping rectangles leave one pixel missing at each corner; the 3 px inset makes
		 * a 10 px check mark inside a 16 px box, and fills 2 px or smaller are drawn whole.
		 */
		static void drawInsetRoundedFill(class_332 context, int left, int top, int right, int bottom, int color) {
			int width = right - left;
			int height = bottom - top;
			if (width <= 2 || height <= 2) {
				context.method_25294(left, top, right, bottom, color);
				return;
			}

			context.method_25294(left + 1, top, right - 1, bottom, color);
			context.method_25294(left, top + 1, right, bottom - 1, color);
		}
	}
}
